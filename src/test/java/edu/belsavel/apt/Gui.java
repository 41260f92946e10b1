/*
 * Helps the window tests drive the program inside this JVM. start sets the home folder, starts the
 * web server and calls main, answering the statistics question when the session does not remember
 * it. Swing state is read and changed through onEdt, while clicks are posted with invokeLater
 * because a modal dialog would block the caller. dialog, waitClosed and urlsSince poll with short
 * sleeps and a fixed limit. answer chains dialog, text, press and waitClosed.
 */
package edu.belsavel.apt;

import static org.junit.jupiter.api.Assertions.fail;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.model.TinaDocument;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the running program's window and dialogs, as a user would. */
final class Gui {

    /**
     * The path is relative to the working directory and holds one line per URL. urlMark counts its
     * lines, and urlsSince returns the lines added after that count.
     */
    static final Path URL_LOG = Path.of("target/opened-urls.log");

    private Gui() {
    }

    /** Starts the program in this process, with its home folder and the stub web server. */
    static AptController start(Path aHome, Path aWww, String... aArgs) throws Throwable {
        // This must be set before main, so that the program reads APT.session from aHome, the file
        // checked below.
        System.setProperty("user.home", aHome.toString());
        AptProcess.startServer(aWww);
        AptController.main(aArgs);
        // The statistics question is asked unless an earlier run's Yes is remembered.
        Path aSession = aHome.resolve("APT.session");
        // Without a remembered Yes the question is asked and answered here. If this check were
        // wrong, dialog would wait ten seconds and throw.
        if (!Files.exists(aSession) || !Files.readString(aSession).contains("rememberedDialogs=yes.")) {
            answer("Preference selection", "Yes");
        }
        return (AptController) AbstractTinaController.getController();
    }

    static <T> T onEdt(Callable<T> aCall) throws Exception {
        // The result and any exception cross from the event thread through these references. An
        // Exception thrown by aCall, checked or not, is rethrown as itself on the caller's thread.
        AtomicReference<T> aResult = new AtomicReference<>();
        AtomicReference<Exception> aError = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                aResult.set(aCall.call());
            } catch (Exception e) {
                aError.set(e);
            }
        });
        if (aError.get() != null) {
            throw aError.get();
        }
        return aResult.get();
    }

    /** Clicks without waiting, since the click may open a modal dialog. */
    static void click(AbstractButton aButton) {
        SwingUtilities.invokeLater(aButton::doClick);
    }

    /**
     * Walks the path one text per level: the menu bar's components first, then each menu's menu
     * components. If several items at a level share the text, the last one wins, and a missing
     * text fails the test.
     */
    static JMenuItem menuItem(AptController aController, String... aPath) throws Exception {
        return onEdt(() -> {
            Container aLevel = aController.getTinaBrowser().getJMenuBar();
            JMenuItem aItem = null;
            for (String aText : aPath) {
                aItem = null;
                for (Component aChild : aLevel instanceof JMenu aMenu ? aMenu.getMenuComponents() : aLevel.getComponents()) {
                    if (aChild instanceof JMenuItem aCandidate && aText.equals(aCandidate.getText())) {
                        aItem = aCandidate;
                    }
                }
                if (aItem == null) {
                    fail("No menu item " + aText + " in " + List.of(aPath));
                }
                aLevel = aItem;
            }
            return aItem;
        });
    }

    static List<String> menuTexts(AptController aController, String... aPath) throws Exception {
        JMenu aMenu = (JMenu) menuItem(aController, aPath);
        return onEdt(() -> {
            List<String> aTexts = new ArrayList<>();
            for (Component aChild : aMenu.getMenuComponents()) {
                // Any child that is not a menu item, such as a separator, is shown as -.
                aTexts.add(aChild instanceof JMenuItem aItem ? aItem.getText() : "-");
            }
            return aTexts;
        });
    }

    static List<String> toolBarTexts(AptController aController) throws Exception {
        return onEdt(() -> {
            // The first toolbar found depth-first is used, and its buttons' texts are returned in
            // component order.
            JToolBar aBar = find(aController.getTinaBrowser(), JToolBar.class).getFirst();
            return find(aBar, AbstractButton.class).stream().map(AbstractButton::getText).toList();
        });
    }

    /**
     * A depth-first pre-order search that includes the root itself, so a matching root comes
     * first.
     */
    static <T extends Component> List<T> find(Component aRoot, Class<T> aType) {
        List<T> aFound = new ArrayList<>();
        if (aType.isInstance(aRoot)) {
            aFound.add(aType.cast(aRoot));
        }
        if (aRoot instanceof Container aContainer) {
            for (Component aChild : aContainer.getComponents()) {
                aFound.addAll(find(aChild, aType));
            }
        }
        return aFound;
    }

    /** Waits for a showing dialog with the title. */
    static JDialog dialog(String aTitle) throws Exception {
        // 200 polls of 50 ms give about ten seconds before the AssertionError.
        for (int i = 0; i < 200; i++) {
            for (Window aWindow : Window.getWindows()) {
                if (aWindow instanceof JDialog aDialog && aDialog.isShowing() && aTitle.equals(aDialog.getTitle())) {
                    return aDialog;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog " + aTitle);
    }

    /** The texts the dialog shows. */
    static String text(JDialog aDialog) throws Exception {
        return onEdt(() -> {
            StringBuilder aText = new StringBuilder();
            // Texts are collected in order: option pane messages, then labels, then text
            // components, one per line. A message is appended through its toString.
            find(aDialog, JOptionPane.class).forEach(p -> aText.append(p.getMessage()).append('\n'));
            find(aDialog, JLabel.class).forEach(l -> aText.append(l.getText()).append('\n'));
            find(aDialog, JTextComponent.class).forEach(t -> aText.append(t.getText()).append('\n'));
            return aText.toString();
        });
    }

    static void press(JDialog aDialog, String aButton) throws Exception {
        // The button is found on the event thread by exact text, taking the first match. The click
        // is only posted, so a dialog it opens does not block this call.
        click(onEdt(() -> find(aDialog, AbstractButton.class).stream().filter(b -> aButton.equals(b.getText()))
                .findFirst().orElseThrow(() -> new AssertionError("No button " + aButton))));
    }

    /** Waits for the dialog, then presses one of its buttons; returns what it showed. */
    static String answer(String aTitle, String aButton) throws Exception {
        JDialog aDialog = dialog(aTitle);
        String aText = text(aDialog);
        press(aDialog, aButton);
        waitClosed(aDialog);
        return aText;
    }

    /** Types into the dialog's first text field, then presses OK. */
    static void type(String aTitle, String aInput) throws Exception {
        JDialog aDialog = dialog(aTitle);
        onEdt(() -> {
            // Only the first JTextField found depth-first is filled.
            find(aDialog, javax.swing.JTextField.class).getFirst().setText(aInput);
            return null;
        });
        press(aDialog, "OK");
        waitClosed(aDialog);
    }

    static void waitClosed(Window aWindow) throws InterruptedException {
        // Waits up to about ten seconds and then returns quietly, even if the window still shows.
        for (int i = 0; i < 200 && aWindow.isShowing(); i++) {
            Thread.sleep(50);
        }
    }

    /** Runs the event queue dry, so what a click started has happened. */
    static void settle() throws Exception {
        // Each round waits for the events queued before it, then sleeps 100 ms, so work started by
        // those events gets three chances to finish.
        for (int i = 0; i < 3; i++) {
            onEdt(() -> null);
            Thread.sleep(100);
        }
    }

    static int urlMark() throws Exception {
        // If no URL has been logged yet, the mark is 0.
        return Files.exists(URL_LOG) ? Files.readAllLines(URL_LOG).size() : 0;
    }

    /** The URLs handed to the browser stand-in since the mark. */
    static List<String> urlsSince(int aMark) throws Exception {
        // Polls for up to about five seconds. Once new lines appear, it waits 200 ms and reads
        // again, so URLs logged together come back together. If nothing appears in time, it
        // returns an empty list.
        for (int i = 0; i < 100; i++) {
            List<String> aLines = Files.exists(URL_LOG) ? Files.readAllLines(URL_LOG) : List.of();
            if (aLines.size() > aMark) {
                Thread.sleep(200);
                aLines = Files.readAllLines(URL_LOG);
                return aLines.subList(aMark, aLines.size());
            }
            Thread.sleep(50);
        }
        return List.of();
    }

    static TinaDocument current(AptController aController) {
        return aController.getContext().getCurrentDocument();
    }

    static void closeAll(AptController aController) throws Exception {
        onEdt(() -> {
            // Closes each open document on the event thread, passing false to closeDocument.
            aController.getContext().getDocuments().forEach(d -> aController.closeDocument(d, false));
            return null;
        });
    }
}
