/*
 * Builds and caches JDK dynamic proxies that route each interface call through a
 * TransactionInvocationHandler. A subclass supplies the plain implementation in createProxyTarget,
 * and getProxy wraps it once per interface class and returns that same proxy on later calls.
 */
package net.ixrirex.geotagger.storage.service;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class TransactionalProxyFactory {
    private static final Logger log = Logger.getLogger(TransactionalProxyFactory.class);

    private Map<Class, Object> proxyServices = new HashMap<>();

    /** Creates the target, i.e. the object for which we will create a transactional proxy wrapping it.
     * The returned object must not be transactional already. */
    abstract <T> T createProxyTarget(Class<T> clazz);

    public <T> T getProxy(Class<T> clazz) {
        // The cache is keyed by the requested class, so a second getProxy(UserService.class) on
        // the same factory returns the first proxy without building a new target.
        Object savedProxy = proxyServices.get(clazz);
        if (savedProxy != null) {
            return (T) savedProxy;
        }

        T delegate = createProxyTarget(clazz);
        T createdProxy = createProxy(clazz, delegate);
        proxyServices.put(clazz, createdProxy);
        return createdProxy;
    }

    <T> T createProxy(Class<T> clazz, T delegate) {
        TransactionInvocationHandler<T> handler = new TransactionInvocationHandler<>(delegate);
        // The JDK builds proxy classes only for interfaces, so clazz must be an interface; this
        // call sits outside the try, so its failure is not wrapped.
        Class proxyClass = Proxy.getProxyClass(clazz.getClassLoader(), clazz);
        try {
            Constructor ctor = proxyClass.getConstructor(new Class[]{InvocationHandler.class});
            // Every generated proxy class has a public constructor taking one InvocationHandler;
            // any reflective failure here becomes an IllegalStateException.
            return (T) ctor.newInstance(handler);

        } catch (Exception e) {
            String msg = "Cannot create proxy for class [" + clazz.getSimpleName() + "] with delegate [" + delegate + "]. Error: " + e;
            log.error(msg, e);
            throw new IllegalStateException(msg, e);
        }
    }
}
