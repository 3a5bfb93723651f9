/*
 * Builds one Hibernate SessionFactory on first use and hands out the same one afterwards. The
 * constructor parses hibernate-config.xml from the context class loader with external entities and
 * DTD loading turned off, and passes the parsed document to a Configuration. It then sets the
 * settings from hibernate.properties and the naming strategy, and builds the factory through a
 * ServiceRegistry. When hbm2ddl.auto is "validate", it first checks that the database file named
 * by db.file.path exists. Any setup failure is logged and rethrown as IllegalStateException.
 */
package net.ixrirex.geotagger.storage.dao;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.ImprovedNamingStrategy;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.service.ServiceRegistryBuilder;
import org.w3c.dom.Document;

public class SessionFactoryHolder {

    private static final Logger log = Logger.getLogger(SessionFactoryHolder.class);
    private static final String APPLICATION_BUNDLE_NAME = "application";

    /**
     * Created on the first getSessionFactory call and kept from then on.
     */
    private static SessionFactoryHolder instance;

    private final SessionFactory sessionFactory;

    private SessionFactoryHolder() {
        // Either stream is null if its resource is missing; parse or load then throws, and the
        // catch turns that into IllegalStateException.
        InputStream xmlStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("hibernate-config.xml");
        InputStream propertiesStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("hibernate.properties");
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs while parsing the configuration
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilderFactory.setExpandEntityReferences(false);
            Document document = documentBuilderFactory.newDocumentBuilder().parse(xmlStream);
            Configuration configuration = new Configuration();
            configuration.configure(document);
            Properties fileProps = new Properties();
            fileProps.load(propertiesStream);
            // equalsIgnoreCase with a missing property returns false, so the file check runs only
            // in validate mode.
            if ("validate".equalsIgnoreCase(fileProps.getProperty("hibernate.hbm2ddl.auto"))) {
                ensureDBFileExists();
            }
            configuration.setProperties(fileProps);
            // Maps camelCase property names to underscored names, e.g. absolutePath to
            // absolute_path.
            configuration.setNamingStrategy(new ImprovedNamingStrategy());
            Properties properties = configuration.getProperties();
            ServiceRegistry serviceRegistry = new ServiceRegistryBuilder().applySettings(properties).buildServiceRegistry();
            sessionFactory = configuration.buildSessionFactory(serviceRegistry);
        } catch (Exception e) {
            String msg = "Failed to create session factory. Error: " + e;
            log.error(msg, e);
            // Because instance is assigned only after the constructor succeeds, it stays null
            // after this failure, and a later call repeats the whole setup.
            throw new IllegalStateException(msg, e);
        } finally {
            IOUtils.closeQuietly(xmlStream);
            IOUtils.closeQuietly(propertiesStream);
        }
    }

    public static SessionFactory getSessionFactory() {
        if (instance == null) {
            instance = new SessionFactoryHolder();
        }
        return instance.sessionFactory;
    }

    /**
     * Reads db.file.path from the "application" resource bundle. A missing bundle or key is
     * wrapped as IllegalStateException, and so is a path that is absent or names a directory.
     */
    private void ensureDBFileExists() {
        File file;
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(APPLICATION_BUNDLE_NAME);
            String fileName = bundle.getString("db.file.path");
            file = new File(fileName);
        } catch (Exception e) {
            String msg = "Cannot check database file. Error: " + e;
            log.error(msg, e);
            throw new IllegalStateException(msg, e);
        }
        if (!file.exists() || !file.isFile()) {
            String msg = "Database file [" + file.getAbsolutePath() + "] does not exist";
            log.error(msg);
            throw new IllegalStateException(msg);
        }
    }

}
