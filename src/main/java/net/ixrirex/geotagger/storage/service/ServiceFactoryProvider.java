/*
 * Holds one transactional service factory, created when the class loads, so every caller shares
 * the same factory and its cached service proxies.
 */
package net.ixrirex.geotagger.storage.service;

public final class ServiceFactoryProvider {
    private ServiceFactoryProvider() { }

    private static final ServiceFactory serviceFactory = new TransactionalServiceFactory();

    public static ServiceFactory getServiceFactory() {
        return serviceFactory;
    }
}
