/*
 * Contract for checking, creating, reading and updating a user account on the remote service, each
 * call identified by email and password.
 */
package net.ixrirex.geotagger.remote;

import net.ixrirex.geotagger.remote.bean.RestUser;

import org.jetbrains.annotations.NotNull;

public interface RemoteUserService {

    boolean existsUser(String userEmail, String userPassword);

    boolean createUser(String userEmail, String userPassword);

    @NotNull
    RestUser getUser(String userEmail, String userPassword);

    void updateUser(String email, String password, String countryCode);

}
