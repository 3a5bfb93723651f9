/*
 * Adds lookups of a user by email and of the user flagged active.
 */
package net.ixrirex.geotagger.storage.dao;

import net.ixrirex.geotagger.storage.dao.entities.UserEntity;

import org.jetbrains.annotations.Nullable;

public interface UserDao extends BaseDao<UserEntity, Integer> {

    @Nullable
    UserEntity findByEmail(String email);

    @Nullable
    UserEntity findActive();

}
