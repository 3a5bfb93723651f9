/*
 * Contract for geocoding an address, which never returns null, and for fetching a static map
 * image, which may return null.
 */
package net.ixrirex.geotagger.remote;

import com.google.code.geocoder.model.GeocoderResult;

import java.util.List;

import net.ixrirex.geotagger.remote.bean.MapRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GeocoderService {
    @NotNull
    List<GeocoderResult> findLocations(String addressLine);

    @Nullable
    byte[] getMapImg(MapRequest request);
}
