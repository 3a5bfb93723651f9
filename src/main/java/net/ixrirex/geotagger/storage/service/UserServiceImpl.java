/*
 * Stores and reads users through the user DAO, converting between User beans and user entities
 * with BeanConverter. Save and update both end by marking the affected user active, which, unless
 * that user is already active, clears the flag on every other user. Lookups return null when
 * nothing matches. Update and delete throw IllegalArgumentException for a missing user, which
 * rolls back the surrounding transaction.
 */
package net.ixrirex.geotagger.storage.service;

import java.util.ArrayList;
import java.util.List;

import net.ixrirex.geotagger.bean.BeanConverter;
import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.storage.dao.UserDao;
import net.ixrirex.geotagger.storage.dao.entities.UserEntity;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class UserServiceImpl implements UserService {
    private static final Logger log = Logger.getLogger(UserServiceImpl.class);

    private final UserDao userDao;

    public UserServiceImpl(UserDao userDao) {
        this.userDao = userDao;
    }

    @NotNull
    @Override
    public User save(User user) {
        log.info("Saving user: " + user);
        UserEntity entity = BeanConverter.convert(user);
        userDao.persist(entity);
        log.info("Generated user ID [" + entity.getId() + "]");

        // Relies on persist having assigned the ID. If the new entity is not already active, every
        // user is switched off and it alone on, e.g. with user 1 active and user 2 inactive,
        // saving user 3 leaves only user 3 active.
        markActive(entity.getId());

        return BeanConverter.convert(entity);
    }

    @NotNull
    @Override
    public User update(User user) {
        log.info("Updating user " + user);
        Integer id = user.getId();
        if (id == null) {
            String msg = "User ID can't be NULL";
            log.error(msg);
            throw new IllegalArgumentException(msg);
        }

        UserEntity entity = userDao.get(id);
        ensureUserExists(entity, id);

        // Email, password, country code and the three option flags are copied from the bean, but
        // the active flag is not; it changes only through markActive below.
        entity.setEmail(user.getEmail());
        entity.setPassword(user.getPassword());
        entity.setRecurseSubdirectories(user.isRecurseSubdirectories());
        entity.setStartWizard(user.isStartWizard());
        entity.setTagNewFilesOnly(user.isTagNewFilesOnly());
        entity.setCountryCode(user.getCountryCode());

        markActive(entity.getId());

        return BeanConverter.convert(entity);
    }

    @Override
    public User findById(int userId) {
        log.info("Finding user by ID [" + userId + "]");
        UserEntity entity = userDao.get(userId);
        if (entity == null) {
            log.info("User with ID [" + userId + "] is not found");
            return null;
        }
        User user = BeanConverter.convert(entity);
        log.info("Found user: " + user);
        return user;
    }

    @Override
    public User findByEmail(String email) {
        log.info("Finding user by email [" + email + "]");
        UserEntity entity = userDao.findByEmail(email);
        if (entity == null) {
            log.info("User with email [" + email + "] is not found");
            return null;
        }

        User user = BeanConverter.convert(entity);
        log.info("Found user: " + user);
        return user;
    }

    @Override
    public void delete(int userId) {
        log.info("Deleting user with ID [" + userId + "]");
        UserEntity entity = userDao.get(userId);
        // A missing user throws before delete, so deleting an unknown ID fails instead of silently
        // doing nothing.
        ensureUserExists(entity, userId);

        userDao.delete(entity);
    }

    @NotNull
    @Override
    public List<User> listAll() {
        log.info("Listing all users");
        List<UserEntity> userEntities = userDao.listAll();
        List<User> result = new ArrayList<>(userEntities.size());
        for (UserEntity entity : userEntities) {
            result.add(BeanConverter.convert(entity));
        }
        log.info("Found " + result.size() + " users");
        return result;
    }

    @Override
    public User getActiveUser() {
        log.info("Getting active user");

        UserEntity entity = userDao.findActive();
        if (entity == null) {
            log.info("Active user not found in database");
            return null;
        }

        User user = BeanConverter.convert(entity);
        log.info("Found user: " + user);
        return user;
    }

    /** Sets the user with given ID as active. Also sets all other users as inactive */
    private void markActive(int userId) {
        log.info("Marking user [" + userId + "] as active");

        UserEntity entity = userDao.get(userId);
        ensureUserExists(entity, userId);
        // The early return skips the listAll scan when nothing would change.
        if (entity.isActive()) {
            // User is already active. No action required
            return;
        }

        List<UserEntity> allUsers = userDao.listAll();
        for (UserEntity user : allUsers) {
            // This also switches off the target entity if it is in the list, so setting it active
            // has to come after the loop, not before.
            user.setActive(false);
        }
        log.info("DB users marked as inactive (total " + allUsers.size() + ")");

        entity.setActive(true);
    }

    /**
     * The exception passes out through the proxy, which rolls back everything the current
     * transaction did, including changes made before this check.
     */
    private static void ensureUserExists(UserEntity entity, int userId) {
        if (entity == null) {
            String msg = "User with ID [" + userId + "] does not exists";
            log.error(msg);
            throw new IllegalArgumentException(msg);
        }
    }
}
