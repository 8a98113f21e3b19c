/*
 * Builds a single FrameMain for the whole run and lets the test classes act on it from the test
 * thread. start resets the token with a script, copies the card and settings files into target and
 * points InitializationFile at the settings copy. It then builds the window on the event thread
 * and waits until both readers are listed. act is the core: it queues an action on the event
 * thread and answers, from the test thread, each dialog the action blocks on. click, pick, login
 * and logout all go through it. get reads private fields by reflection.
 */
package GUILayer;

import BusinessLayer.InitializationFile;

import DataLayer.AkisCard;
import DataLayer.CardReaderList;

import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Starts the program once per test run, on a fresh token, card file and settings file, and
 * drives it as a user does: buttons, tree picks and the dialogs they open.
 */
class TestSupport {

    /**
     * The working copy of the card file that start puts in place; cardFile reads it back so tests
     * can see what the card stored.
     */
    static final Path CARD_FILE = Paths.get("target/test-card.txt");
    /**
     * Set once by start and then shared by every test class; null means the program has not been
     * started in this JVM.
     */
    static FrameMain frame;

    /**
     * The method is synchronized so that the null check and the start happen once even if test
     * classes start at the same time. Later calls just return the same frame.
     */
    static synchronized FrameMain start() throws Exception {
        if (frame == null) {
            run("bash", "stubs/softhsm-token.sh", "--reset");
            Files.copy(Paths.get("stubs/card.txt"), CARD_FILE, StandardCopyOption.REPLACE_EXISTING);
            Files.copy(Paths.get("Security.ini"), Paths.get("target/test-Security.ini"), StandardCopyOption.REPLACE_EXISTING);
            // Set before the window is created, so every settings read and write from then on uses
            // the copy in target.
            InitializationFile.path = "target/test-Security.ini";
            SwingUtilities.invokeAndWait(() -> {
                frame = new FrameMain();
                frame.setVisible(true);
            });
            // Start counts as done only when two readers are listed, the cards button is enabled
            // and no wait icon shows. The extra second then lets events still queued after that
            // run.
            waitFor(() -> CardReaderList.readers.size() == 2 && ((AbstractButton) get(frame.leftMenu, "Button1_Kartlar")).isEnabled()
                    && !CommonGUIParameters.getInstance().showWaitIcon);
            Thread.sleep(1000);
        }
        return frame;
    }

    static PanelMain mainPanel() {
        return frame.mainPanel;
    }

    static AkisCard card() {
        return CardReaderList.readers.get(0).card;
    }

    /**
     * Finds only fields declared by the owner's own class, not inherited ones, and ignores their
     * access. A missing field fails the test with the reflection error as the cause. The result is
     * cast, unchecked, to whatever type the caller assigns.
     */
    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Works for text components, buttons and labels; any other field type fails with a
     * ClassCastException.
     */
    static String text(Object owner, String name) {
        Object c = get(owner, name);
        return c instanceof JTextComponent ? ((JTextComponent) c).getText()
                : c instanceof AbstractButton ? ((AbstractButton) c).getText() : ((javax.swing.JLabel) c).getText();
    }

    /**
     * Runs the action on the event thread and answers the dialogs it opens, in order: an Integer
     * is the option given to a JOptionPane, a Consumer handles any other dialog (on the event
     * thread). Returns what the dialogs said (a JOptionPane's message, another dialog's title).
     */
    @SuppressWarnings("unchecked")
    static List<String> act(Runnable action, Object... answers) throws Exception {
        // These carry the action's end and any exception from the event thread back to this
        // thread.
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        // invokeLater is used instead of invokeAndWait because the action may block in a modal
        // dialog, and this thread must stay free to answer it.
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                error.set(t);
            } finally {
                done.set(true);
            }
        });
        List<String> said = new ArrayList<String>();
        Set<Window> seen = new HashSet<Window>();
        long end = System.currentTimeMillis() + 30000;
        // Every 20 ms the loop scans all windows, and seen makes each dialog be handled once. A
        // dialog's answer is chosen by how many dialogs came before it, with option 0 once the
        // answers run out. For example, click(b, "x", 1) declines the first dialog and accepts a
        // second one.
        while (!done.get()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the action did not end; dialogs: " + said);
            }
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && seen.add(w)) {
                    Object answer = said.size() < answers.length ? answers[said.size()] : Integer.valueOf(0);
                    // A dialog counts as an option pane when a JOptionPane is a direct child of
                    // its content pane. Setting its value closes the dialog with that option, and
                    // the call is queued to the event thread.
                    JOptionPane pane = w.getComponentCount() > 0 ? find(((JDialog) w).getContentPane()) : null;
                    if (pane != null) {
                        said.add(String.valueOf(pane.getMessage()));
                        SwingUtilities.invokeLater(() -> pane.setValue(answer));
                    } else {
                        said.add(((JDialog) w).getTitle());
                        // Any other dialog needs a Consumer<Window> as its answer; any other
                        // answer fails the cast on the event thread.
                        SwingUtilities.invokeLater(() -> ((Consumer<Window>) answer).accept(w));
                    }
                }
            }
            Thread.sleep(20);
        }
        // An exception from the action comes back as an AssertionError whose cause is the
        // original. FrameMainTest relies on this to read the exit status.
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return said;
    }

    /**
     * Looks only at the direct children of the container, not deeper.
     */
    private static JOptionPane find(java.awt.Container c) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JOptionPane) {
                return (JOptionPane) child;
            }
        }
        return null;
    }

    /**
     * doClick runs the button's listeners on the event thread inside act, so the dialogs they open
     * are answered there.
     */
    static List<String> click(Object owner, String button, Object... answers) throws Exception {
        return act(() -> ((AbstractButton) get(owner, button)).doClick(), answers);
    }

    /**
     * Reads the program's own language bundle, so expected texts follow whatever language the
     * program uses.
     */
    static String message(String key) {
        return CommonGUIParameters.languages.getString(key);
    }

    /** Picks the node whose text starts with text, anywhere in the tree. */
    static void pick(JTree tree, String text) throws Exception {
        TreePath path = find(tree, new TreePath(tree.getModel().getRoot()), text);
        if (path == null) {
            throw new AssertionError(text + " is not in the tree");
        }
        act(() -> tree.setSelectionPath(path));
    }

    static boolean has(JTree tree, String text) {
        return find(tree, new TreePath(tree.getModel().getRoot()), text) != null;
    }

    /**
     * Searches depth first in child order and returns the first match. With the added spaces,
     * "0001" matches "0001 - VERI" but not "00011 - X". The search also starts at the root, so the
     * root's own label can match.
     */
    private static TreePath find(JTree tree, TreePath path, String text) {
        TreeNode node = (TreeNode) path.getLastPathComponent();
        if ((node + " ").startsWith(text + " ")) {  // the whole label, or its start up to a space
            return path;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            TreePath found = find(tree, path.pathByAddingChild(node.getChildAt(i)), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void pickReader(int index) throws Exception {
        // Picks the node labelled with that reader's slot description; the index follows the order
        // of CardReaderList.readers.
        pick(mainPanel().pcv.tree, CardReaderList.readers.get(index).getSlotDescription());
    }

    static List<String> login(String pin) throws Exception {
        pickReader(0);
        // The PIN is typed on the event thread before the click. login always picks reader 0
        // first, so it ignores any reader picked earlier.
        act(() -> ((javax.swing.JPasswordField) get(mainPanel(), "Text_Pin")).setText(pin));
        return click(mainPanel(), "Button_KartaGir");
    }

    static void logout() throws Exception {
        // The same button logs in when the card is not logged in, so it is pressed only when the
        // card reports a login.
        if (card().isLogin) {
            click(mainPanel(), "Button_KartaGir");
        }
    }

    /**
     * Checks every 50 ms and fails the test after 30 s.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    static String cardFile() throws Exception {
        return new String(Files.readAllBytes(CARD_FILE), StandardCharsets.UTF_8);
    }

    /**
     * Standard error is merged into standard output, and all output is read before waiting. A
     * non-zero exit fails the test with the command and its output.
     */
    static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new AssertionError(String.join(" ", command) + ": " + out);
        }
        return out;
    }
}
