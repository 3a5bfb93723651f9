/*
 * Remote country lookup for a user, declared never to return null and to throw
 * RemoteServiceException on failure.
 */
package net.ixrirex.geotagger.remote;

import java.util.List;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.remote.bean.RestCountry;

import org.jetbrains.annotations.NotNull;

public interface CountryService {
    @NotNull
    List<RestCountry> listAll(User user) throws RemoteServiceException;
}
