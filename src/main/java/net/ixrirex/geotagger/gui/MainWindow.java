/*
 * Builds and shows the application's main frame, a non-resizable window of at least 600 by 400
 * that holds an AppPanel with a menu bar and an icon. When storage has no active user, or the user
 * asks for the start wizard, the panel switches to the wizard before the frame appears. The frame
 * stays hidden while it is assembled and is shown once, at the end; closing it exits the JVM.
 */
package net.ixrirex.geotagger.gui;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.gui.menu.AppMenuBar;
import net.ixrirex.geotagger.storage.service.ServiceFactoryProvider;

import org.apache.log4j.Logger;

/**
 * Stores the swing main application window
 */
public class MainWindow {

    private static final Logger log = Logger.getLogger(MainWindow.class);

    private static final Dimension FRAME_SIZE = new Dimension(600, 400);
    private static final String FRAME_TITLE = "iPictDB";
    private static final String ICON_IMAGE_FILE = "img/ipictdb-logo.png";

    public MainWindow() {
        log.debug("Initing swing window...");

        JFrame mainFrame = new JFrame(FRAME_TITLE);
        mainFrame.setVisible(false);
        mainFrame.setMinimumSize(FRAME_SIZE);
        mainFrame.setResizable(false);
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainFrame.setLocationRelativeTo(null);

        AppPanel appPanel = new AppPanel(mainFrame);

        User activeUser = ServiceFactoryProvider.getServiceFactory().getUserService().getActiveUser();
        if (activeUser == null || activeUser.isStartWizard()) {
            appPanel.showWizard();
        }

        initMenus(mainFrame, appPanel);
        initIcon(mainFrame);
        mainFrame.add(appPanel);

        mainFrame.setVisible(true);
    }

    private void initMenus(JFrame mainFrame, AppPanel appPanel) {
        AppMenuBar menuBar = new AppMenuBar(mainFrame, appPanel);
        mainFrame.setJMenuBar(menuBar.getMenuBar());
    }

    private void initIcon(JFrame mainFrame) {
        BufferedImage image;
        try {
            // Loaded from the classpath through the thread's context class loader. A read failure
            // is only logged, and the frame keeps its default icon.
            image = ImageIO.read(Thread.currentThread().getContextClassLoader()
                    .getResource(ICON_IMAGE_FILE));
            mainFrame.setIconImage(image);
        } catch (IOException e) {
            log.error("Cannot read icon image. Error: " + e, e);
        }
    }

}
