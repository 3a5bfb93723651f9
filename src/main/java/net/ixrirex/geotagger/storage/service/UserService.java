/*
 * Declares user storage operations: save, update, delete by ID, listing, lookups by ID or email
 * that may return null, and fetching the active user, which may also be null.
 */
package net.ixrirex.geotagger.storage.service;

import java.util.List;

import net.ixrirex.geotagger.bean.User;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UserService {
    @NotNull
    User save(User user);

    @NotNull
    User update(User user);

    @Nullable
    User findById(int userId);

    @Nullable
    User findByEmail(String email);

    void delete(int userId);

    @NotNull
    List<User> listAll();

    @Nullable
    User getActiveUser();

}
