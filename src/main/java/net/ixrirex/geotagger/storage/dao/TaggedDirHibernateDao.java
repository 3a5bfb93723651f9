/*
 * Removes directory rows with HQL bulk deletes on the current session and returns executeUpdate's
 * count of affected rows. Bulk deletes do not update entities already loaded in the session.
 */
package net.ixrirex.geotagger.storage.dao;

import net.ixrirex.geotagger.storage.dao.entities.TaggedDirEntity;

class TaggedDirHibernateDao extends BaseHibernateDao<TaggedDirEntity, Integer> implements TaggedDirDao {

    @Override
    public int remove(String dir) {
        String hql = "delete from TaggedDirEntity where absolutePath=:dir";
        // Exact match on absolutePath; a path with no row returns 0.
        return sessionFactory.getCurrentSession().createQuery(hql).setString("dir", dir).executeUpdate();
    }

    @Override
    public int removeAll() {
        String hql = "delete from TaggedDirEntity";
        return sessionFactory.getCurrentSession().createQuery(hql).executeUpdate();
    }

}
