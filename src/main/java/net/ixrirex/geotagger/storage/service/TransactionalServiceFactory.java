/*
 * Supplies the three storage services as transactional proxies. The first request for each service
 * creates its real implementation, with the matching DAO from this factory's DaoFactoryImpl; later
 * requests get the cached proxy.
 */
package net.ixrirex.geotagger.storage.service;

import net.ixrirex.geotagger.storage.dao.DaoFactory;
import net.ixrirex.geotagger.storage.dao.DaoFactoryImpl;

import org.apache.log4j.Logger;

public class TransactionalServiceFactory extends TransactionalProxyFactory implements ServiceFactory {
    private static final Logger log = Logger.getLogger(TransactionalServiceFactory.class);

    /**
     * Shared by every implementation this factory creates.
     */
    private DaoFactory daoFactory = new DaoFactoryImpl();

    @Override
    public UserService getUserService() {
        return getProxy(UserService.class);
    }

    @Override
    public TaggedDirService getTaggedDirService() {
        return getProxy(TaggedDirService.class);
    }

    @Override
    public TaggedFileService getTaggedFileService() {
        return getProxy(TaggedFileService.class);
    }

    @Override
    <T> T createProxyTarget(Class<T> clazz) {
        // Matches the exact interface class. An unknown class ends in IllegalArgumentException,
        // and because getProxy caches only after this returns, nothing is stored for that class.
        if (UserService.class.equals(clazz)) {
            return (T) new UserServiceImpl(daoFactory.getUserDao());
        }
        if (TaggedDirService.class.equals(clazz)) {
            return (T) new TaggedDirServiceImpl(daoFactory.getTaggedDirDao());
        }
        if (TaggedFileService.class.equals(clazz)) {
            return (T) new TaggedFileServiceImpl(daoFactory.getTaggedFileDao());
        }

        String msg = "Cannot create implementation for service class [" + clazz + "]";
        log.error(msg);
        throw new IllegalArgumentException(msg);
    }

}
