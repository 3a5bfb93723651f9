/*
 * Hands out the user, tagged-directory and tagged-file data-access objects.
 */
package net.ixrirex.geotagger.storage.dao;

public interface DaoFactory {

    UserDao getUserDao();

    TaggedDirDao getTaggedDirDao();

    TaggedFileDao getTaggedFileDao();

}
