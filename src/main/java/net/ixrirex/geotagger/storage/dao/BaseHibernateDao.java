/*
 * Implements the generic data access calls on Hibernate: each method takes the current session and
 * hands it the entity or a Criteria query. No method opens, commits or closes a session, so every
 * call must run inside one.
 */
package net.ixrirex.geotagger.storage.dao;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.hibernate.LockOptions;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * BaseDao over the session bound to the current thread, which the transactional service proxy
 * opens. The entity class is the first type argument of the subclass.
 */
abstract class BaseHibernateDao<T, PK extends Serializable> implements BaseDao<T, PK> {

    protected final SessionFactory sessionFactory = SessionFactoryHolder.getSessionFactory();

    /**
     * Read once per instance from the subclass declaration. A subclass must extend this class
     * directly with a concrete first type argument, or the cast fails at construction.
     */
    @SuppressWarnings("unchecked")
    private final Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
            .getActualTypeArguments()[0];

    @Override
    public void persist(T entity) {
        sessionFactory.getCurrentSession().persist(entity);
    }

    @Override
    @SuppressWarnings("unchecked")
    public PK save(T entity) {
        // Returns the identifier Hibernate assigns, unlike persist, which returns nothing.
        return (PK) sessionFactory.getCurrentSession().save(entity);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(PK id) {
        // Null when no row has that id.
        return (T) sessionFactory.getCurrentSession().get(entityClass, id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getLocked(PK id) {
        // UPGRADE takes a database row lock that is held until the transaction ends.
        return (T) sessionFactory.getCurrentSession().get(entityClass, id, LockOptions.UPGRADE);
    }

    @Override
    public T getDetailed(PK id) {
        return get(id);
    }

    @Override
    public void delete(T entity) {
        sessionFactory.getCurrentSession().delete(entity);
    }

    @Override
    public void update(T entity) {
        sessionFactory.getCurrentSession().update(entity);
    }

    @Override
    public void merge(T entity) {
        // The managed copy that merge returns is not passed back; the argument itself stays
        // detached.
        sessionFactory.getCurrentSession().merge(entity);
    }

    @Override
    public long countAll() {
        return (Long) sessionFactory.getCurrentSession().createCriteria(entityClass)
                .setProjection(Projections.rowCount()).uniqueResult();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> listAll() {
        return sessionFactory.getCurrentSession().createCriteria(entityClass).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> list(int firstResult, int maxResults) {
        // No order is set, so pages may differ between calls; list(20, 10) asks for the 21st to
        // 30th rows.
        return sessionFactory.getCurrentSession().createCriteria(entityClass)
                .setFirstResult(firstResult).setMaxResults(maxResults).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> list(List<PK> ids) {
        return sessionFactory.getCurrentSession().createCriteria(entityClass)
                .add(Restrictions.in("id", ids)).list();
    }

    @Override
    public void flush() {
        sessionFactory.getCurrentSession().flush();
    }
}
