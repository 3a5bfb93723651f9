/*
 * Answers user lookups with Criteria queries on the current session, and overrides listAll to sort
 * by descending id.
 */
package net.ixrirex.geotagger.storage.dao;

import java.util.List;

import net.ixrirex.geotagger.storage.dao.entities.UserEntity;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;

class UserHibernateDao extends BaseHibernateDao<UserEntity, Integer> implements UserDao {

    @Override
    public UserEntity findByEmail(String email) {
        // uniqueResult gives null when no row matches and throws NonUniqueResultException when two
        // rows share the email.
        return (UserEntity) sessionFactory.getCurrentSession().createCriteria(UserEntity.class)
                .add(Restrictions.eq("email", email)).uniqueResult();
    }

    @Override
    public UserEntity findActive() {
        // Expects at most one user with active set to true; with none it returns null, and with
        // two it throws.
        return (UserEntity) sessionFactory.getCurrentSession().createCriteria(UserEntity.class)
                .add(Restrictions.eq("active", true)).uniqueResult();
    }

    @Override
    @NotNull
    public List<UserEntity> listAll() {
        // Criteria.list returns a raw List, which is why the unchecked assignment is suppressed on
        // this local.
        @SuppressWarnings("unchecked")
        List<UserEntity> list = sessionFactory.getCurrentSession().createCriteria(UserEntity.class)
                .addOrder(Order.desc("id")).list();
        return list;
    }

}
