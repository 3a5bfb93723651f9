package net.ixrirex.geotagger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import javax.swing.text.JTextComponent;

import com.sun.net.httpserver.HttpServer;
import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.gui.AppPanel;
import net.ixrirex.geotagger.gui.MainWindow;
import net.ixrirex.geotagger.gui.wizard.BaseCard;
import net.ixrirex.geotagger.gui.wizard.WizardCard;
import net.ixrirex.geotagger.remote.RemoteServiceProvider;
import net.ixrirex.geotagger.storage.service.ServiceFactoryProvider;
import net.ixrirex.geotagger.storage.dao.SessionFactoryHolder;
import org.hibernate.Session;
import standin.RemoteServicesStandIn;

/**
 * What the tests share: the stand-in services, an empty database, the Swing event thread, and a
 * watcher that answers message boxes (recording their text) and file choosers as a user would.
 */
public final class TestSupport {

    /** Text of every message box the watcher answered, oldest first. */
    public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());
    /** The answer the watcher gives to confirmation boxes. */
    public static volatile int confirmAnswer = JOptionPane.YES_OPTION;
    /** The folder the watcher picks in the next file chooser. */
    public static volatile File chosenFile;
    /** Whether the watcher cancels file choosers, with chosenFile highlighted, instead. */
    public static volatile boolean cancelChooser;

    private static HttpServer standIn;
    /** Dialogs seen showing in an earlier pass; a modal dialog shown off the event thread is only
     *  answered then, because hiding it before its modal loop starts leaves the caller waiting. */
    private static final Map<Window, Boolean> SEEN = new WeakHashMap<Window, Boolean>();

    static {
        Thread watcher = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(30);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                answerDialogs();
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            }
        }, "dialog-watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    private TestSupport() {
    }

    private static void answerDialogs() {
        for (Window window : Window.getWindows()) {
            if (!(window instanceof JDialog) || !window.isShowing() || SEEN.put(window, true) == null) {
                continue;
            }
            JOptionPane pane = find((JDialog) window, JOptionPane.class);
            JFileChooser chooser = find((JDialog) window, JFileChooser.class);
            if (pane != null) {
                MESSAGES.add(String.valueOf(pane.getMessage()));
                pane.setValue(pane.getOptionType() == JOptionPane.DEFAULT_OPTION ? JOptionPane.OK_OPTION : confirmAnswer);
            } else if (chooser != null) {
                chooser.setSelectedFile(chosenFile);
                if (cancelChooser) {
                    chooser.cancelSelection();
                } else {
                    chooser.approveSelection();
                }
            }
        }
    }

    public static synchronized void startStandIn() throws Exception {
        if (standIn == null) {
            standIn = RemoteServicesStandIn.start();
        }
    }

    public static synchronized void stopStandIn() {
        if (standIn != null) {
            standIn.stop(0);
            standIn = null;
        }
    }

    /** Deletes every stored user, folder and tagged file, and every message recorded so far. */
    public static void clearDatabase() {
        Session session = SessionFactoryHolder.getSessionFactory().openSession();
        session.beginTransaction();
        for (String entity : new String[]{"UserEntity", "TaggedDirEntity", "TaggedFileEntity"}) {
            session.createQuery("delete from " + entity).executeUpdate();
        }
        session.getTransaction().commit();
        session.close();
        MESSAGES.clear();
    }

    /** Runs the action on the event thread, then lets the events it posted run too. */
    public static void edt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void click(Container root, String text) throws Exception {
        final AbstractButton button = find(root, AbstractButton.class, text);
        edt(new Runnable() {
            @Override
            public void run() {
                button.doClick();
            }
        });
    }

    /** Opens the main window as the program does and returns its panel. */
    public static AppPanel openMainWindow() throws Exception {
        closeWindows();
        edt(new Runnable() {
            @Override
            public void run() {
                new MainWindow();
            }
        });
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && "iPictDB".equals(frame.getTitle())) {
                return find(((JFrame) frame).getContentPane(), AppPanel.class);
            }
        }
        throw new AssertionError("The main window is not open");
    }

    public static void closeWindows() throws Exception {
        edt(new Runnable() {
            @Override
            public void run() {
                for (Window window : Window.getWindows()) {
                    window.dispose();
                }
            }
        });
    }

    /** Clicks a button that opens a modal dialog, and returns the dialog once it shows. */
    public static JDialog clickForDialog(final AbstractButton button, String title) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                button.doClick();
            }
        });
        JDialog dialog = (JDialog) waitForWindow(title);
        edt(new Runnable() {
            @Override
            public void run() {
            }
        });
        return dialog;
    }

    /** Waits up to ten seconds for a showing window with this title. */
    public static Window waitForWindow(String title) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (Window window : Window.getWindows()) {
                String windowTitle = window instanceof Frame ? ((Frame) window).getTitle() : ((java.awt.Dialog) window).getTitle();
                if (window.isShowing() && title.equals(windowTitle)) {
                    return window;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("No window [" + title + "]");
    }

    public static <T extends Component> T find(Container root, Class<T> type) {
        return find(root, type, null);
    }

    /**
     * The first component of the type inside root (depth first), with this text or tool tip when
     * text is given.
     */
    public static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())
                    || text.equals(((AbstractButton) child).getToolTipText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The wizard card of the main window's wizard. */
    public static BaseCard card(AppPanel appPanel, WizardCard name) throws Exception {
        Map<WizardCard, BaseCard> cards = field(field(appPanel, "wizard"), "wizardCards");
        return cards.get(name);
    }

    /** Types the text into the text field held by the owner's private field. */
    public static void type(Object owner, String fieldName, final String text) throws Exception {
        final JTextComponent textField = field(owner, fieldName);
        edt(new Runnable() {
            @Override
            public void run() {
                textField.setText(text);
            }
        });
    }

    /** Creates the account on the stand-in unless it is there, and stores it as the local active user. */
    public static User registerActiveUser(String email, String password) {
        if (!RemoteServiceProvider.getUserService().existsUser(email, password)) {
            RemoteServiceProvider.getUserService().createUser(email, password);
        }
        return ServiceFactoryProvider.getServiceFactory().getUserService().save(new User(email, password, false, false, false));
    }

    /** Reads a private field, as the tests reach into the program's own panels. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
