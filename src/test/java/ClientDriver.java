import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;

/**
 * Runs the client as Main starts it, against the stand-in server of stubs/ in this JVM, and
 * uses its screens as a user would.
 */
abstract class ClientDriver {

    static final int port;
    private static int users = 0;

    static {
        try {
            port = GameServer.start(0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    Main main = null;

    @Before
    public void start() {
        main = new Main();
    }

    @After
    public void stop() {
        main.dispose();
    }

    /** The screen the main window shows; the version label while the screen changes. */
    Container screen() {
        Container cp = main.getContentPane();
        return (Container) cp.getComponent(cp.getComponentCount() - 1);
    }

    /** Waits until the main window shows a screen of the type. */
    <T> T await(Class<T> type) throws InterruptedException {
        waitFor(() -> type.isInstance(screen()));
        if (!type.isInstance(screen())) {
            fail("expected " + type.getName() + ", shown: " + screen().getClass().getName());
        }
        return type.cast(screen());
    }

    /** Waits up to 20 seconds for the condition. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Answers a modal dialog as a user would: a thread waits until the window shows, then acts on
     * it on the event thread.
     */
    static Thread answer(Predicate<Window> which, Consumer<Window> action) {
        Thread answer = new Thread(() -> {
            try {
                waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && which.test(w)));
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && which.test(w)) {
                        SwingUtilities.invokeAndWait(() -> action.accept(w));
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        answer.start();
        return answer;
    }

    static RoundButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof RoundButton && text.equals(((RoundButton) child).getText())) {
                return (RoundButton) child;
            }
            RoundButton inside = child instanceof Container ? button((Container) child, text) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    /** Clicks the button of the shown screen: calls its listeners, as the end of its click animation does. */
    void press(String text) {
        RoundButton b = button(screen(), text);
        for (ActionListener l : b.getActionListeners()) {
            l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, text));
        }
    }

    /** Whether a label or text field inside c shows the text. */
    static boolean shows(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) child).getText())
                    || child instanceof JTextComponent && text.equals(((JTextComponent) child).getText())
                    || child instanceof Container && shows((Container) child, text)) {
                return true;
            }
        }
        return false;
    }

    static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("no field " + name);
    }

    /** Fills in the login screen and presses Login. */
    void login(String user, String password, String server) {
        LoginDialog login = (LoginDialog) screen();
        ((JTextField) field(login, "username")).setText(user);
        login.password.setText(password);
        login.servers.getEditor().setItem(server);
        press("Login");
    }

    /** Logs in as a new user and returns its name. */
    String login() throws InterruptedException {
        String user = "user" + (++users) + getClass().getName();
        login(user, "secret", "localhost:" + port);
        await(MainMenu.class);
        return user;
    }

    /** Types the code into the editor of the warriors screen. */
    static void type(WarriorDialog d, String code) {
        JTextArea editor = (JTextArea) field(d, "editor");
        editor.setText(code);
        d.keyReleased(new KeyEvent(editor, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, 'a'));
    }

    /** Saves a new warrior from the warriors screen. */
    void save(String code) {
        WarriorDialog d = (WarriorDialog) screen();
        ((JTree) field(d, "tree")).setSelectionRow(0);
        type(d, code);
        press("Save");
    }

    /** Selects the tree node of the path below the root, e.g. user and warrior. */
    static void select(WarriorDialog d, String... path) {
        JTree tree = (JTree) field(d, "tree");
        for (int i = 0; i < tree.getRowCount(); i++) {
            TreePath p = tree.getPathForRow(i);
            if (p.getPathCount() == path.length + 1 && p.toString().endsWith(", " + String.join(", ", path) + "]")) {
                tree.setSelectionPath(p);
                return;
            }
        }
        fail("no node " + String.join("/", path));
    }

    /** From the main menu: saves the warriors, then goes back to the main menu. */
    void store(String... code) throws InterruptedException {
        press("Edit");
        await(WarriorDialog.class);
        for (String c : code) {
            save(c);
        }
        press("Back");
    }

    /** From the main menu: sets up a fight of the warriors ("user@warrior") and presses Fight. */
    SimulationDialog fight(int distance, int size, String... warriors) throws InterruptedException {
        press("Fight");
        SimulationDialog s = await(SimulationDialog.class);
        ((JSpinner) field(s, "warriors")).setValue(warriors.length);
        for (int i = 0; i < warriors.length; i++) {
            ((JComboBox) ((Object[]) field(s, "warrior"))[i]).setSelectedItem(warriors[i]);
        }
        ((JSpinner) field(s, "distance")).setValue(distance);
        ((JSpinner) field(s, "size")).setValue(size);
        press("Fight");
        return s;
    }

    /** Fights and waits until the replay plays. */
    Replay replay(int distance, int size, String... warriors) throws InterruptedException {
        fight(distance, size, warriors);
        Replay r = await(Replay.class);
        waitFor(() -> r.getSpeed() != 0);
        return r;
    }

    /**
     * Opens the replay's menu and clicks at x and at y pixels above its bottom, once the menu is
     * painted, as a user sees it: painting sets which of its buttons are enabled.
     */
    static void menu(Replay r, int x, int y) {
        int height = r.getHeight();
        r.mouseMoved(new MouseEvent(r, MouseEvent.MOUSE_MOVED, 0, 0, 20, height - 12, 0, false));
        r.paint(r.getGraphics());
        r.mouseClicked(new MouseEvent(r, MouseEvent.MOUSE_CLICKED, 0, 0, x, height - y, 1, false, MouseEvent.BUTTON1));
    }

    static String text(Object o, String field) {
        Object f = field(o, field);
        return f instanceof JTextComponent ? ((JTextComponent) f).getText() : ((javax.swing.JLabel) f).getText();
    }
}
