/*
 * Each getter builds a new Hibernate-backed DAO on every call rather than caching one.
 */
package net.ixrirex.geotagger.storage.dao;

public class DaoFactoryImpl implements DaoFactory {

    @Override
    public UserDao getUserDao() {
        return new UserHibernateDao();
    }

    @Override
    public TaggedDirDao getTaggedDirDao() {
        return new TaggedDirHibernateDao();
    }

    @Override
    public TaggedFileDao getTaggedFileDao() {
        return new TaggedFileHibernateDao();
    }

}
