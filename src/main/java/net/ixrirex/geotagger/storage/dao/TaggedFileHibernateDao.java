/*
 * Looks up a file entity by exact absolutePath with a Criteria query on the current session.
 */
package net.ixrirex.geotagger.storage.dao;

import net.ixrirex.geotagger.storage.dao.entities.TaggedFileEntity;

import org.hibernate.criterion.Restrictions;

public class TaggedFileHibernateDao extends BaseHibernateDao<TaggedFileEntity, Integer> implements TaggedFileDao {

    @Override
    public TaggedFileEntity findByAbsolutePath(String absolutePath) {
        // uniqueResult gives null for no match and throws if more than one row matches.
        return (TaggedFileEntity) sessionFactory.getCurrentSession().createCriteria(TaggedFileEntity.class)
                .add(Restrictions.eq("absolutePath", absolutePath)).uniqueResult();
    }

}
