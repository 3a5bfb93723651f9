/*
 * Runs every call on a service proxy inside a Hibernate transaction bound to the calling thread.
 * The outermost call opens a session, begins a transaction, binds the session, invokes the real
 * service, then commits or rolls back and closes the session. Calls made while that transaction is
 * active reuse it unchanged.
 */
package net.ixrirex.geotagger.storage.service;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.ixrirex.geotagger.storage.dao.SessionFactoryHolder;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.context.internal.ThreadLocalSessionContext;

class TransactionInvocationHandler<T> implements InvocationHandler {
    private static final Logger log = Logger.getLogger(TransactionInvocationHandler.class);

    private final SessionFactory sessionFactory;
    private final T delegate;

    public TransactionInvocationHandler(T delegate) {
        // The session factory is read once here, so it must already be available when a proxy is
        // first built.
        this.sessionFactory = SessionFactoryHolder.getSessionFactory();
        this.delegate = delegate;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Session currentSession = sessionFactory.getCurrentSession();
        if (currentSession != null) {
            if (currentSession.getTransaction() != null && currentSession.getTransaction().isActive()) {
                // We allow only one active transaction. Here it is. Propagate it to delegate
                return invokeWithPropagatedTransaction(method, args);
            } else {
                // Sanity check. There shouldn't be an active transaction. getCurrentSession may
                // have opened this session just now, so it is closed as well as unbound.
                ThreadLocalSessionContext.unbind(sessionFactory);
                currentSession.close();
            }
        }

        Session session = sessionFactory.openSession();
        session.beginTransaction();
        // Binding makes later getCurrentSession calls on this thread return this session, which is
        // how nested service calls find the active transaction and join it instead of committing
        // on their own.
        ThreadLocalSessionContext.bind(session);
        try {
            Object result = method.invoke(delegate, args);
            session.getTransaction().commit();
            return result;
        } catch (InvocationTargetException e) {
            log.warn("Rollback transaction. Error: " + e, e);
            session.getTransaction().rollback();
            // Unwrap the exception and throw it further
            throw e.getTargetException();

        } catch (Exception e) {
            // Reached when the reflective call itself fails or when commit throws; the transaction
            // is rolled back and the same exception is rethrown.
            log.warn("Rollback transaction. Error: " + e, e);
            session.getTransaction().rollback();
            throw e;

        } finally {
            // Runs on success and failure alike, so the thread is left with no bound session and
            // the next outermost call starts afresh.
            session.close();
            ThreadLocalSessionContext.unbind(sessionFactory);
        }
    }

    /**
     * Calls the delegate directly with no commit or rollback, leaving both to the outermost call
     * that opened the transaction.
     */
    private Object invokeWithPropagatedTransaction(Method method, Object[] args) throws InvocationTargetException, IllegalAccessException {
        return method.invoke(delegate, args);
    }
}
