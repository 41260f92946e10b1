/*
 * Starts the program once in this JVM for all tests, in BelsaVel mode with -Tools and a session
 * file that looks like an earlier run's. All tests then drive the shared controller sApt through
 * Gui. The tests share its open documents and menus, and no test order is set, so each test must
 * set up the current document it needs, as the phase override test does with select.
 */
package edu.belsavel.apt;

import static edu.belsavel.apt.Gui.answer;
import static edu.belsavel.apt.Gui.click;
import static edu.belsavel.apt.Gui.current;
import static edu.belsavel.apt.Gui.menuItem;
import static edu.belsavel.apt.Gui.onEdt;
import static edu.belsavel.apt.Gui.settle;
import static edu.belsavel.apt.Gui.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.controller.AptController;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A restart in BelsaVel mode with -Tools: the tools it names, the recent
 * retrieval of an earlier run, the phase override and the BelsaVel menus. */
class BelsaVelWindowTest {

    @TempDir
    static Path sHome;

    static AptController sApt;

    /**
     * This is read once at start-up, so it keeps the item the menu had then, whatever later tests
     * retrieve.
     */
    static JMenuItem sNewestAtStart;

    /**
     * Because the session file holds a remembered Yes, Gui.start skips answering the statistics
     * question, which would otherwise wait for its dialog.
     */
    @BeforeAll
    static void start() throws Throwable {
        // What an earlier run stored: one recent retrieval, and statistics turned off in Preferences
        // after the statistics question was answered Yes.
        Files.writeString(sHome.resolve("APT.session"), "recentProgramIds=1234 (JWST) Hopper - Deep Field Ima...\n"
                + "rememberedDialogs=yes.21.1\nenableStatistics=false\n");
        // The tool names are given in mixed case. The toolbar test shows that they still match
        // Orbit Planner and Visit Planner.
        sApt = Gui.start(sHome, AptProcess.WWW, "-mode", "BelsaVel", "-debug", "ALL", "-Tools", "orbit planner,VISIT PLANNER");
        javax.swing.JMenu aRetrieve = (javax.swing.JMenu) menuItem(sApt, "File", "Retrieve from Observatory");
        // Index 1 is the item after the menu's first entry. It is read on the event thread, like
        // every Swing access here.
        sNewestAtStart = onEdt(() -> (JMenuItem) aRetrieve.getMenuComponent(1));
    }

    @Test
    void statisticsTurnedOffInPreferencesStayOff() throws Exception {
        // settle lets pending start-up events run before the preference is read.
        settle();
        assertFalse(sApt.getTinaPreferences().getEnableStatistics());
    }

    @Test
    void onlyTheToolsNamedByToolsAreLoaded() throws Exception {
        // The toolbar keeps the fixed buttons and only the two named tools; no other tool is
        // loaded.
        assertEquals(List.of("Batch", "Stop", "Proposal", "Orbit Planner", "Visit Planner", "What's New", "Roadmap", "Feedback"),
                Gui.toolBarTexts(sApt));
    }

    @Test
    void theRecentRetrievalOfAnEarlierRunRetrievesAgain() throws Exception {
        JMenuItem aRecent = sNewestAtStart;
        assertEquals("1234 (JWST) Hopper - Deep Field Ima...", aRecent.getText());
        // The recent item's accelerator is R with the platform action mask plus Shift and Alt.
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_R, edu.belsavel.tina.TinaViewConstants.ACTIONKEYMASK
                | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), aRecent.getAccelerator());
        // click returns at once, so settle waits for the retrieval to finish before the current
        // document is checked; the retrieved document is named after program id 1234 with the
        // .aptx suffix.
        click(aRecent);
        settle();
        assertEquals("1234.aptx", current(sApt).getName());
    }

    @Test
    void cosiDebugListsTheConstraints() throws Exception {
        click(menuItem(sApt, "Roman Help", "Cosi Debug"));
        // answer returns the dialog's text, read before OK is pressed.
        assertTrue(answer("Cosi Constraints", "OK").contains("AptController.enableJwstPhaseOverride (priority 40)"));
    }

    @Test
    void aRestrictedProgramNamesItsCoordinator() throws Exception {
        click(menuItem(sApt, "File", "Retrieve from Observatory", "Retrieve using Program ID..."));
        // type enters program id 3456 in the Retrieve Program dialog and presses OK. The Access
        // Restricted dialog then names the coordinator.
        type("Retrieve Program", "3456");
        assertTrue(answer("Access Restricted", "OK").contains("program coordinator (pc.hst@observatory.example)"));
    }

    /** Selects the document in the tree, as a click on it does. */
    private static void select(String aName) throws Exception {
        // The tree is searched row by row. If several rows match, the last stays selected; if none
        // matches, the selection is unchanged.
        onEdt(() -> {
            javax.swing.JTree aTree = Gui.find(sApt.getTinaBrowser(), javax.swing.JTree.class).getFirst();
            for (int i = 0; i < aTree.getRowCount(); i++) {
                if (aName.equals(aTree.getPathForRow(i).getLastPathComponent().toString())) {
                    aTree.setSelectionRow(i);
                }
            }
            return null;
        });
        settle();
    }

    @Test
    void phaseOverrideFollowsTheCurrentProposalAndSetsThePhase() throws Exception {
        JMenuItem aOverride = menuItem(sApt, "JWST Help", "Override Phase...");
        onEdt(() -> {
            // The proposal is opened on the event thread. With HST current, the JWST override item
            // must be disabled.
            sApt.openFile(AptProcess.proposal(sHome.resolve("h.apt"), "HSTProposal", null, "Hst", "Leavitt").toFile());
            return null;
        });
        assertFalse(aOverride.isEnabled());
        onEdt(() -> {
            sApt.openFile(AptProcess.proposal(sHome.resolve("j.aptx"), "JwstProposal", null, "Jwst", "Seager").toFile());
            return null;
        });
        // Enabling the item follows the change of current document, so pending events are settled
        // before it is checked.
        settle();
        assertTrue(aOverride.isEnabled());
        select("h.apt");
        assertEquals("h.apt", current(sApt).getName());
        assertFalse(aOverride.isEnabled());
        select("j.aptx");
        // With j.aptx selected, the item is enabled and opens the Override Phase dialog.
        click(aOverride);
        JDialog aDialog = Gui.dialog("Override Phase");
        onEdt(() -> {
            // Only the first combo box in the dialog is used; it is set to approved.
            Gui.find(aDialog, JComboBox.class).getFirst().setSelectedItem("approved");
            return null;
        });
        Gui.press(aDialog, "OK");
        Gui.waitClosed(aDialog);
        // The dialog's choice ends up in the system property jwst.overridephase, which is read
        // after the dialog closes.
        assertEquals("approved", System.getProperty("jwst.overridephase"));
    }
}
