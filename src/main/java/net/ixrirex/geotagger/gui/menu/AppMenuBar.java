/*
 * Builds the application's menu bar, with a File menu and a Help menu, and wires each item to a
 * dialog or to a view of the shared AppPanel. The constructor creates the settings, event-log and
 * help dialogs once, parented to the main frame, and every later click shows that same instance
 * again. The About dialog is the exception: a new one is built on each click. Callers take the
 * finished bar from getMenuBar and install it on the frame themselves.
 */
package net.ixrirex.geotagger.gui.menu;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import net.ixrirex.geotagger.Settings;
import net.ixrirex.geotagger.gui.AppPanel;
import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;

import org.apache.log4j.Logger;

public class AppMenuBar {

    /**
     * Shared log4j logger; the menu actions record each choice at debug level.
     */
    private static final Logger log = Logger.getLogger(AppMenuBar.class);

    private final JMenuBar menuBar;
    
    private final JFrame mainFrame;
    
    private final SettingsDialog settingsDialog;
    
    private final EventLogDialog eventLogDialog;

    private final HelpDialog helpDialog;

    private final AppPanel appPanel;
    
    /**
     * The dialogs are assigned before initMenuBar runs because the listeners built there reach
     * these fields through the enclosing instance. All three dialogs exist, hidden, from here on,
     * even if they are never opened.
     */
    public AppMenuBar(JFrame mainFrame, AppPanel appPanel){
        this.mainFrame = mainFrame;
        this.appPanel = appPanel;
        
        this.menuBar = new JMenuBar();

        this.settingsDialog = new SettingsDialog(mainFrame);
        this.eventLogDialog = new EventLogDialog(mainFrame);
        this.helpDialog = new HelpDialog(mainFrame);

        initMenuBar();
    }

    /**
     * @return the menuBar
     */
    public JMenuBar getMenuBar() {
        return menuBar;
    }
    
    /**
     * Initialize menu Bar with items
     */
    private void initMenuBar(){
        // Menus appear left to right in the order they are added, so File comes before Help.
        menuBar.add(getFileMenu());
        menuBar.add(getHelpMenu());
    }
    
    private JMenu getFileMenu(){
        JMenu fileMenu = new JMenu("File");

        JMenuItem exitMenuItem = new JMenuItem("Exit");
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                log.debug("Exiting app...");
                // Only the main frame is disposed here; the rest of the shutdown is left to the
                // normal AWT rules for when the last window goes.
                mainFrame.dispose();
            }
        });

        JMenuItem settingsMenuItem = new JMenuItem("Settings");
        settingsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                log.debug("Show settings.");
                // The dialog made in the constructor is shown again rather than rebuilt.
                settingsDialog.setVisible(true);
            }
        });

        JMenuItem showLogMenuItem = new JMenuItem("Show log");
        showLogMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                log.debug("Show log frame.");
                eventLogDialog.setVisible(true);
            }
        });

        JMenuItem wizardMenuItem = new JMenuItem("Wizard");
        wizardMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                log.debug("Show wizard panel.");
                appPanel.showWizard();
            }
        });

        // Items appear top to bottom in add order, and the separator sets Exit apart from the
        // other three.
        fileMenu.add(settingsMenuItem);
        fileMenu.add(showLogMenuItem);
        fileMenu.add(wizardMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(exitMenuItem);

        return fileMenu;
    }
    
    private JMenu getHelpMenu(){
        JMenu helpMenu = new JMenu("Help");

        JMenuItem aboutMenuItem = new JMenuItem("About...");
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Each click builds a new About dialog, and it disposes itself on close, so closed
                // instances do not pile up.
                JDialog aboutDialog = getAboutDialog();
                aboutDialog.setVisible(true);
            }
        });

        JMenuItem helpMenuItem = new JMenuItem("Help");
        helpMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                helpDialog.setVisible(true);
            }
        });

        helpMenu.add(aboutMenuItem);
        helpMenu.add(helpMenuItem);

        return helpMenu;
    }
    
    private JDialog getAboutDialog(){
        // Modal, so setVisible(true) in the caller blocks until Close or the window's close
        // control disposes it.
        final JDialog aboutDialog = new JDialog(this.mainFrame, "About...", true);
        // The dialog stays hidden while its content is assembled; the caller shows it only after
        // this method returns.
        aboutDialog.setVisible(false);
        // Closing by the title-bar control disposes the dialog, which is the same effect as the
        // Close button below.
        aboutDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        aboutDialog.setSize(300, 200);
        // The size is set first so that centring over the main frame uses the final 300x200
        // bounds.
        aboutDialog.setLocationRelativeTo(mainFrame);
        
        JPanel mainPanel = new JPanel(new BorderLayout());

        JButton closeBtn = new JButton("Close");
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                aboutDialog.dispose();
            }
        });

        JPanel btnsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btnsPanel.add(closeBtn);
        
        JLabel aboutInfo = new JLabel("iPictDB client. Version: " + Settings.APP_VERSION);

        JPanel textPanel = BoxLayoutUtils.createHorizontalPanel();
        // Glue on both sides of the label in the horizontal box splits the spare width evenly,
        // which centres the text.
        textPanel.add(Box.createHorizontalGlue());
        textPanel.add(aboutInfo);
        textPanel.add(Box.createHorizontalGlue());

        mainPanel.add(textPanel, BorderLayout.CENTER);
        mainPanel.add(btnsPanel, BorderLayout.SOUTH);

        aboutDialog.add(mainPanel);
        
        return aboutDialog;
    }    
}
