/*
 * Starts the program once with -noserver and the JWST and HST features turned off, against a local
 * folder whose APT.version matches the program's version. The tests share the controller and check
 * that the menus and toolbar keep only Roman entries, that JWST files are refused, that feedback
 * is disabled with an offline tip, and that neither a not-found error nor an update or message
 * appears.
 */
package edu.belsavel.apt;

import static edu.belsavel.apt.Gui.answer;
import static edu.belsavel.apt.Gui.menuItem;
import static edu.belsavel.apt.Gui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.tina.controller.OSIntegration;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Only Roman, offline, against a server of the same version with no messages: menus,
 * tools, refused JWST files, offline feedback and no update. */
class MissionsOffWindowTest {

    @TempDir
    static Path sHome;

    static AptController sApt;

    @BeforeAll
    static void start() throws Throwable {
        // The version file sits under www/installers and holds the program's own version, so there
        // is nothing newer to offer.
        Path aWww = Files.createDirectories(sHome.resolve("www/installers"));
        Files.writeString(aWww.resolve("APT.version"), "21.1.1\n");
        sApt = Gui.start(sHome, sHome.resolve("www"), "-noserver", "-Property", "apt.feature.jwst=false",
                "-Property", "apt.feature.hst=false");
    }

    @Test
    void offlineFeedbackIsDisabledWithTheOfflineTip() {
        // Feedback needs the server, and -noserver leaves the action disabled.
        assertFalse(sApt.FeedbackAction.isEnabled());
        assertTrue(String.valueOf(sApt.FeedbackAction.getValue(Action.SHORT_DESCRIPTION)).contains("Unable to contact the Observatory server"));
    }

    @Test
    void aJwstFileIsRefusedWhileJwstIsOff() throws Exception {
        Path aJwst = AptProcess.proposal(sHome.resolve("j.aptx"), "JwstProposal", null, "Jwst", "Seager");
        // openFile shows a modal error, so it is posted with invokeLater; invokeAndWait would
        // block until the dialog closed.
        javax.swing.SwingUtilities.invokeLater(() -> sApt.openFile(aJwst.toFile()));
        assertTrue(answer("Open Error", "OK").contains("This version of APT does not support the JWST mission"));
    }

    @Test
    void onlyRomanMenusAndToolsAreShown() throws Exception {
        // Every menu bar component is cast to JMenu, and their texts are collected in order.
        List<String> aMenus = onEdt(() -> Arrays.stream(sApt.getTinaBrowser().getJMenuBar().getComponents())
                .map(c -> ((JMenu) c).getText()).toList());
        assertEquals(List.of("File", "Edit", "Roman Help"), aMenus);
        assertEquals(List.of("Batch", "Stop", "Proposal", "Visit Planner", "Aladin", "Target Confirmation", "PDF", "Submission",
                "What's New", "Roadmap", "Feedback"), Gui.toolBarTexts(sApt));
    }

    @Test
    void retrievalWithoutAServerIsNotReportedAsNotFound() throws Exception {
        Gui.click(menuItem(sApt, "File", "Retrieve from Observatory", "Retrieve using Program ID..."));
        Gui.type("Retrieve Program", "1234");
        // Waits one second to give any dialog time to appear, then checks that no showing dialog
        // is titled Proposal not found.
        Thread.sleep(1000);
        assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof JDialog aDialog
                && "Proposal not found".equals(aDialog.getTitle())));
    }

    @Test
    void noUpdateAndNoMessageWithoutANewerVersion() throws Exception {
        // Gives the work started at launch two seconds before checking. The download item's text
        // includes the CPU architecture.
        Thread.sleep(2000);
        assertFalse(menuItem(sApt, "Roman Help", "Download APT 21.1.1 (" + OSIntegration.getCPUArchitecture() + ")").isEnabled());
        assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof JDialog aDialog
                && "APT Message".equals(aDialog.getTitle())));
    }
}
