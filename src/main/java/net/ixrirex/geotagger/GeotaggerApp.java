/*
 * Starts the application in three steps. It first obtains the shared Hibernate session factory
 * from SessionFactoryHolder, logging any failure and carrying on. It then picks the Nimbus look
 * and feel if one is installed. Last, it builds MainWindow on the Swing event dispatch thread. The
 * look and feel is set before the window is queued, so the window is created with it.
 */
package net.ixrirex.geotagger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.ixrirex.geotagger.gui.MainWindow;
import net.ixrirex.geotagger.storage.dao.SessionFactoryHolder;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;

public class GeotaggerApp {

    private static final Logger log = Logger.getLogger(GeotaggerApp.class);

    public static void main(String[] args) throws
            ClassNotFoundException,
            UnsupportedLookAndFeelException,
            IllegalAccessException,
            InstantiationException {
        
        log.debug("App started...");
        try {
            SessionFactory sessionFactory = SessionFactoryHolder.getSessionFactory();
            log.info("Session factory initialized: " + sessionFactory);
        } catch (Exception e) {
            String msg = "Initialization exception: " + e;
            log.error(msg, e);
        }

        log.debug("Init and show main window");
        // Without a Nimbus entry the loop ends and the default look and feel stays in place.
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            if ("Nimbus".equals(info.getName())) {
                UIManager.setLookAndFeel(info.getClassName());
                break;
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                log.debug("Starting new thread");
                new MainWindow();
            }
        });
    }

}
