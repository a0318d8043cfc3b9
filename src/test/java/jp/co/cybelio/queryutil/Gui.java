package jp.co.cybelio.queryutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Drives the program's Swing windows from a test as a user would: finds windows and components,
 * clicks buttons on the event thread and answers the modal dialogs that the program opens.
 */
public final class Gui {

    static final long TIMEOUT = 15000;

    /** Status of the last System.exit the program asked for, or null. */
    public static volatile Integer exitStatus;

    static {
        // Closing QueryUtilFrame ends the JVM; here the program's request is recorded instead.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                // Only the program's exit on the event thread; JFrame asks too when it is set up.
                if (!SwingUtilities.isEventDispatchThread() || StackWalker.getInstance()
                        .walk(s -> s.noneMatch(f -> f.getMethodName().equals("exit")))) {
                    return;
                }
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
    }

    private Gui() {
    }

    public static <T> T edt(Callable<T> c) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(c.call());
                } catch (Exception e) {
                    error.set(e);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (error.get() != null) {
            throw new IllegalStateException(error.get());
        }
        return result.get();
    }

    public static void edt(Runnable r) {
        edt(() -> {
            r.run();
            return null;
        });
    }

    /** Runs r later on the event thread: for actions that open a modal dialog. */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!edt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for a showing window that matches. */
    public static Window window(Predicate<Window> p) {
        AtomicReference<Window> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && p.test(w)) {
                    found.set(w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Waits for a showing dialog or frame whose title contains text. */
    public static Window window(String text) {
        return window(w -> title(w).contains(text));
    }

    public static String title(Window w) {
        String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
        return t == null ? "" : t;
    }

    /** Waits for a showing component of the type under root that matches. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> {
            found.set(search(root, type, p));
            return found.get() != null;
        });
        return found.get();
    }

    private static <T extends Component> T search(Container root, Class<T> type, Predicate<T> p) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && c.isShowing() && p.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T t = search((Container) c, type, p);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A showing button whose name is text or whose label starts with text. */
    public static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class,
                b -> text.equals(b.getName()) || (b.getText() != null && b.getText().startsWith(text)));
    }

    /** Clicks the button later, so that a modal dialog it opens does not block the test. */
    public static void click(Container root, String text) {
        AbstractButton b = button(root, text);
        waitFor(b::isEnabled);
        later(b::doClick);
    }

    /** Answers the next option pane with JOptionPane.YES_OPTION, NO_OPTION, CANCEL_OPTION or OK_OPTION. */
    public static String answer(int option) {
        Window w = window(x -> x instanceof Dialog && search(x, JOptionPane.class, p -> true) != null);
        JOptionPane pane = search(w, JOptionPane.class, p -> true);
        String message = String.valueOf(pane.getMessage());
        edt(() -> pane.setValue(option));
        return message;
    }

    /** Chooses file in the next file chooser the program opens. */
    public static void choose(File file) {
        Window w = window(x -> search(x, JFileChooser.class, p -> true) != null);
        JFileChooser chooser = search(w, JFileChooser.class, p -> true);
        edt(() -> {
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(new File[] {file});
            } else {
                chooser.setSelectedFile(file);
            }
            chooser.approveSelection();
        });
    }

    /** Disposes every window the test left open, so that the next test starts clean. */
    public static void disposeAll() {
        edt(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            QueryUtilConfiguration.getInstance().setMainPanel(null);
        });
    }
}
