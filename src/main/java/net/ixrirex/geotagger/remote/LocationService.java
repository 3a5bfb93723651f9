/*
 * Contract for listing, creating and deleting a user's private location rectangles on the remote
 * service.
 */
package net.ixrirex.geotagger.remote;

import java.util.List;

import net.ixrirex.geotagger.bean.LocationArea;
import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.remote.bean.RestLocation;

import org.jetbrains.annotations.NotNull;

public interface LocationService {

    @NotNull
    List<RestLocation> listLocations(User user);

    @NotNull
    RestLocation addLocation(User user, LocationArea rectangle);

    void deleteLocation(User user, long id);
}
