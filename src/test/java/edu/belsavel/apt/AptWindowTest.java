package edu.belsavel.apt;

import static edu.belsavel.apt.Gui.answer;
import static edu.belsavel.apt.Gui.click;
import static edu.belsavel.apt.Gui.current;
import static edu.belsavel.apt.Gui.dialog;
import static edu.belsavel.apt.Gui.find;
import static edu.belsavel.apt.Gui.menuItem;
import static edu.belsavel.apt.Gui.menuTexts;
import static edu.belsavel.apt.Gui.onEdt;
import static edu.belsavel.apt.Gui.settle;
import static edu.belsavel.apt.Gui.type;
import static edu.belsavel.apt.Gui.urlMark;
import static edu.belsavel.apt.Gui.urlsSince;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.apt.model.AptDocument;
import edu.belsavel.jwst.apt.model.JwstProposalSpecification;
import edu.belsavel.tina.controller.AptPreferences;
import edu.belsavel.tina.model.TinaDocument;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main window with every mission on, driven as a user would (menus, documents, retrieval, help, feedback,
 * about, updates, preferences and tools). */
class AptWindowTest {

    @TempDir
    static Path sHome;

    /**
     * One controller is shared by every test, so state left by one test can be seen by the next.
     */
    static AptController sApt;

    static List<String> sOpenAtStart;

    @BeforeAll
    static void start() throws Throwable {
        // A null ID writes no ProgramID attribute.
        Path aCommandLineFile = AptProcess.proposal(sHome.resolve("start.apt"), "HSTProposal", null, "Start", "Hubble");
        sApt = Gui.start(sHome, AptProcess.WWW, aCommandLineFile.toString());
        sOpenAtStart = sApt.getContext().getDocuments().stream().map(TinaDocument::getName).toList();
    }

    @AfterEach
    void closeDocuments() throws Exception {
        // Every test starts with an empty document list; the start check uses sOpenAtStart for
        // that reason.
        Gui.closeAll(sApt);
    }

    /**
     * Opens on the event thread, then returns whatever document is now current.
     */
    private static TinaDocument open(Path aFile) throws Exception {
        onEdt(() -> {
            sApt.openFile(aFile.toFile());
            return null;
        });
        return current(sApt);
    }

    private static void choose(String aTitle, File aFile) throws Exception {
        // getFirst throws if the dialog holds no chooser, which fails the test at once.
        JFileChooser aChooser = find(dialog(aTitle), JFileChooser.class).getFirst();
        onEdt(() -> {
            aChooser.setSelectedFile(aFile);
            // approveSelection acts as the user pressing the approve button, so the same open or
            // save path runs.
            aChooser.approveSelection();
            return null;
        });
        // settle runs before any check reads the result of the chosen file.
        settle();
    }

    private static String log() throws Exception {
        try (Stream<Path> aLogs = Files.list(sHome.resolve(".APTLogs"))) {
            // Reads the first file listed in the log folder; when several log files exist, which
            // one comes first follows Files.list order, which is not specified.
            return Files.readString(aLogs.findFirst().orElseThrow());
        }
    }

    @Test
    void startShowsTheTitleMenusToolBarAndCommandLineFile() throws Exception {
        // Only the start of the title is fixed; anything after the version may vary.
        assertTrue(sApt.getTinaBrowser().getTitle().startsWith("Astronomer's Proposal Tools Version 21.1.1"));
        assertEquals(List.of("New", "Open...", "Open Recent", "Retrieve from Observatory", "JWST Demonstration Proposals",
                "JWST Example Science Proposals", "Roman Demonstration Programs", "Close", "Save", "Save As...", "Export",
                "Import", "-", "Quit"), menuTexts(sApt, "File"));
        assertEquals("Retrieve using Program ID...", menuTexts(sApt, "File", "Retrieve from Observatory").getFirst());
        assertEquals(List.of("MIRI", "NIRCam", "NIRISS", "NIRSpec", "Multi-Inst"), menuTexts(sApt, "File", "JWST Example Science Proposals"));
        assertEquals(List.of("-", "Group", "Ungroup", "Preferences..."), menuTexts(sApt, "Edit"));
        // The check fails if either Group or Ungroup is enabled, so both must be off.
        assertFalse(menuItem(sApt, "Edit", "Ungroup").isEnabled() || menuItem(sApt, "Edit", "Group").isEnabled());
        assertEquals(List.of("JWST XML...", "RPS2 Proposal...", "Roman Programmatic Information..."), menuTexts(sApt, "File", "Import"));
        // The download label includes the machine's CPU architecture, so the expected text is
        // built at run time; subList(0, 7) checks only the first seven entries.
        assertEquals(List.of("About...", "Download APT 21.2.0 (" + edu.belsavel.tina.controller.OSIntegration.getCPUArchitecture() + ")",
                "-", "What's New", "Roadmap", "Feedback", "FAQ and Knowledge Base"), menuTexts(sApt, "HST Help").subList(0, 7));
        assertTrue(menuTexts(sApt, "JWST Help").contains("JWST What's New"));
        assertTrue(menuTexts(sApt, "Roman Help").contains("WFI Data Handbook"));
        assertEquals(List.of("Batch", "Stop", "Proposal", "MSA Planning", "Orbit Planner", "Visit Planner", "Visit Timeline",
                "Aladin", "BOT", "Target Confirmation", "PDF", "Submission", "What's New", "Roadmap", "Feedback"), Gui.toolBarTexts(sApt));
        // Each tool bar button must end inside its parent's width; for example, x 900 plus width
        // 80 passes in a 1000 pixel bar, but width 120 fails.
        assertTrue(onEdt(() -> find(find(sApt.getTinaBrowser(), javax.swing.JToolBar.class).getFirst(), AbstractButton.class)
                .stream().allMatch(b -> b.getX() + b.getWidth() <= b.getParent().getWidth())));
        // The statistics question was answered Yes at start.
        assertTrue(sApt.getTinaPreferences().getEnableStatistics());
        // The command-line file must be the only document open at start.
        assertEquals(List.of("start.apt"), sOpenAtStart);
    }

    @Test
    void newProposalIsSavedAndFilesOpenShowSaveWithBackupAndReopen() throws Exception {
        click(menuItem(sApt, "File", "New", "JWST Proposal"));
        settle();
        assertInstanceOf(JwstProposalSpecification.class, current(sApt));
        click(menuItem(sApt, "File", "Close"));
        // Cancel leaves the unsaved proposal open, so the Save that follows still applies to it.
        assertTrue(answer("Close", "Cancel").contains("Save changes to Untitled JWST Proposal?"));
        click(menuItem(sApt, "File", "Save"));
        // The name is given without an extension; the next check expects the .aptx extension to be
        // added.
        choose("Save", sHome.resolve("a").toFile());
        assertTrue(Files.readString(sHome.resolve("a.aptx")).contains("<JwstProposal>"));

        Path aHst = AptProcess.proposal(sHome.resolve("h.apt"), "HSTProposal", null, "Hst title", "Leavitt");
        Path aRoman = AptProcess.proposal(sHome.resolve("r.apt"), "RomanProgram", null, "Roman title", "Gould");
        click(menuItem(sApt, "File", "Open..."));
        choose("Open", aHst.toFile());
        assertEquals("Hst title", ((AptDocument) current(sApt)).getTitle());
        open(AptProcess.proposal(sHome.resolve("j.aptx"), "JwstProposal", null, "Jwst title", "Seager"));
        open(aRoman);
        // The most recently opened file heads the recent list.
        assertEquals(aRoman.toString(), menuTexts(sApt, "File", "Open Recent").getFirst());
        // a.aptx is still open because its close was cancelled; the list follows opening order.
        assertEquals(List.of("a.aptx", "h.apt", "j.aptx", "r.apt"),
                sApt.getContext().getDocuments().stream().map(TinaDocument::getName).toList());
        // The text area is read on the event thread and must show the current Roman file's XML.
        String aView = onEdt(() -> find(sApt.getTinaBrowser(), JTextArea.class).getFirst().getText());
        assertTrue(aView.contains("<RomanProgram>") && aView.contains("Roman title"));

        // Saving r.apt, which already exists on disk, must leave a .aptbackup copy next to it.
        click(menuItem(sApt, "File", "Save"));
        settle();
        assertTrue(Files.exists(sHome.resolve("r.aptbackup")));

        Gui.closeAll(sApt);
        JMenu aRecent = (JMenu) menuItem(sApt, "File", "Open Recent");
        // The menu's first entry is the most recent file, r.apt; it is read on the event thread.
        click(onEdt(() -> (JMenuItem) aRecent.getMenuComponent(0)));
        settle();
        // Absolute paths are compared so a relative and an absolute form of the same file still
        // match.
        assertEquals(aRoman.toFile().getAbsoluteFile(), current(sApt).getFile().getAbsoluteFile());
    }

    @Test
    void fileExportWritesTheOtherMission() throws Exception {
        open(AptProcess.proposal(sHome.resolve("e.apt"), "HSTProposal", null, "Exported", "Leavitt"));
        // An HST proposal is exported as a JWST file, and the title must carry over.
        click(menuItem(sApt, "File", "Export", "Proposal Information As JWST .aptx File"));
        choose("Save", sHome.resolve("e.aptx").toFile());
        assertTrue(answer("Export", "OK").contains("Exported to"));
        assertTrue(Files.readString(sHome.resolve("e.aptx")).contains("<Title>Exported</Title>"));
    }

    @Test
    void aFileThatIsNoProposalIsReported() throws Exception {
        Path aPlain = sHome.resolve("plain.xml");
        // Well-formed XML with an unknown root is not a proposal.
        Files.writeString(aPlain, "<Something/>");
        click(menuItem(sApt, "File", "Open..."));
        choose("Open", aPlain.toFile());
        assertTrue(answer("Open Error", "OK").contains("Please verify the selected file is a properly formatted APT file."));
        // The non-numeric ProgramID "12a4" must fail too, and that file must stay off the recent
        // list.
        Path aBadId = Files.writeString(sHome.resolve("badid.apt"), "<HSTProposal><ProposalInformation ProgramID=\"12a4\"/></HSTProposal>");
        click(menuItem(sApt, "File", "Open..."));
        choose("Open", aBadId.toFile());
        answer("Open Error", "OK");
        // Neither failed open may leave a document behind.
        assertTrue(sApt.getContext().getDocuments().isEmpty());
        assertFalse(menuTexts(sApt, "File", "Open Recent").contains(aBadId.toString()));
    }

    @Test
    void developerQuickActionRunsCommandsOnTheCurrentProposal() throws Exception {
        JComponent aRoot = sApt.getTinaBrowser().getRootPane();
        // The action is found through the root pane's window-wide input map, so it can be fired
        // without sending key events.
        Object aKey = aRoot.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_X,
                edu.belsavel.tina.TinaViewConstants.ACTIONKEYMASK | KeyEvent.ALT_DOWN_MASK));
        Action aQuick = aRoot.getActionMap().get(aKey);
        // Posted with invokeLater so this thread returns at once and is free to answer the modal
        // dialog the action opens.
        Runnable aPress = () -> javax.swing.SwingUtilities.invokeLater(() -> aQuick.actionPerformed(new ActionEvent(aRoot, 0, "x")));

        aPress.run();
        // With no document open the command has nothing to act on and says so.
        assertTrue(answer("Message", "OK").contains("No proposal selected."));
        open(AptProcess.proposal(sHome.resolve("dev.apt"), "HSTProposal", null, "Printed title", "Leavitt"));
        aPress.run();
        // The "print" command must write the current proposal's XML into the log.
        type("Input", "print");
        assertTrue(log().contains("<Title>Printed title</Title>"));
        aPress.run();
        // Any other word is reported back in quotes.
        type("Input", "foo");
        assertTrue(answer("Message", "OK").contains("Unrecognized action: \"foo\""));
    }

    @Test
    void retrieveByProgramIdHandlesKnownUnknownInvalidSharedRestrictedAndCancelled() throws Exception {
        JMenuItem aRetrieve = menuItem(sApt, "File", "Retrieve from Observatory", "Retrieve using Program ID...");
        click(aRetrieve);
        // 1234 is a program the stub server knows, and it opens as a JWST document.
        type("Retrieve Program", "1234");
        settle();
        assertEquals("1234.aptx", current(sApt).getName());
        // Entry 1, after the fixed retrieve item, lists the program with its title cut short with
        // "..."; the session file keeps the same entry.
        assertEquals("1234 (JWST) Hopper - Deep Field Ima...", menuTexts(sApt, "File", "Retrieve from Observatory").get(1));
        assertTrue(Files.readString(sHome.resolve("APT.session")).contains("1234 (JWST) Hopper"));

        click(aRetrieve);
        // An ID with no file on the server gives a not-found message.
        type("Retrieve Program", "9999");
        assertTrue(answer("Proposal not found", "OK").contains("Proposal 9999 not found."));
        click(aRetrieve);
        // "12x" is rejected as an invalid number.
        type("Retrieve Program", "12x");
        assertTrue(answer("Error", "OK").contains("Error: Invalid Program Number: 12x"));
        click(aRetrieve);
        type("Retrieve Program", "2345");
        // 2345 brings up a mission choice; picking JWST opens 2345.aptx.
        answer("Select Mission", "JWST");
        settle();
        assertEquals("2345.aptx", current(sApt).getName());
        click(aRetrieve);
        type("Retrieve Program", "3456");
        String aRestricted = answer("Access Restricted", "OK");
        // The restricted notice must not mention a coordinator, and the program still opens
        // afterwards as an HST .apt file.
        assertTrue(aRestricted.contains("Access to program 3456 is restricted.") && !aRestricted.contains("coordinator"));
        settle();
        assertEquals("3456.apt", current(sApt).getName());

        // Counted before cancelling so the check can show that Cancel opened nothing.
        int aOpen = sApt.getContext().getDocuments().size();
        click(aRetrieve);
        answer("Retrieve Program", "Cancel");
        settle();
        assertEquals(aOpen, sApt.getContext().getDocuments().size());
    }

    @Test
    void demoProposalsOpenAndAnAbsentOneIsReported() throws Exception {
        // Demo items load their files from the stub server, named by program number.
        click(menuItem(sApt, "File", "JWST Demonstration Proposals", "MIRI Template Example"));
        settle();
        assertEquals("2.aptx", current(sApt).getName());
        click(menuItem(sApt, "File", "Roman Demonstration Programs", "960 M33 imaging epochs"));
        settle();
        assertEquals("960.apt", current(sApt).getName());
        click(menuItem(sApt, "File", "JWST Demonstration Proposals", "NIRSpec Template Example"));
        // This demo has no file on the stub server, so loading it must fail with an error.
        assertTrue(answer("Error", "OK").contains("APT was unable to load the selected URL"));
    }

    @Test
    void aNewerVersionInTheLibraryIsOfferedForDownload() throws Exception {
        Path aOld = sHome.resolve("old1234.aptx");
        // Turning Version 2 into 1 in a copy makes the opened file older than the library's.
        Files.writeString(aOld, Files.readString(AptProcess.WWW.resolve("apt/proposals/1234.aptx")).replace("Version=\"2\"", "Version=\"1\""));
        click(menuItem(sApt, "File", "Open..."));
        choose("Open", aOld.toFile());
        // Downloading must replace the old document, so only the library's 1234.aptx stays open.
        answer("Newer Version Available", "Download Latest Version");
        settle();
        assertEquals(List.of("1234.aptx"), sApt.getContext().getDocuments().stream().map(TinaDocument::getName).toList());
    }

    @Test
    void helpMenuItemsOpenTheirOwnPages() throws Exception {
        for (String aMenu : List.of("HST Help", "JWST Help", "Roman Help")) {
            JMenu aHelp = (JMenu) menuItem(sApt, aMenu);
            // Submenus, dialog items and download items are left out, so each remaining item
            // should open exactly one page.
            List<JMenuItem> aItems = onEdt(() -> find(aHelp.getPopupMenu(), JMenuItem.class).stream()
                    .filter(i -> !(i instanceof JMenu) && !List.of("About...", "Feedback", "Memory Monitor").contains(i.getText())
                            && !i.getText().startsWith("Download")).toList());
            int aMark = urlMark();
            for (JMenuItem aItem : aItems) {
                click(aItem);
                settle();
            }
            // The pause gives pages time to be opened before the URLs are counted.
            Thread.sleep(1000);
            List<String> aUrls = urlsSince(aMark);
            // One URL per item, no two alike, and all https.
            assertEquals(aItems.size(), aUrls.size(), aMenu);
            assertEquals(aItems.size(), aUrls.stream().distinct().count(), aMenu);
            assertTrue(aUrls.stream().allMatch(u -> u.startsWith("https://")), aMenu);
        }
    }

    @Test
    void whatsNewAndRoadmapFollowTheCurrentProposal() throws Exception {
        AbstractButton aWhatsNew = Gui.find(sApt.getTinaBrowser(), AbstractButton.class).stream()
                .filter(b -> "What's New".equals(b.getText())).findFirst().orElseThrow();
        // With only HST on and no proposal open, both open the Phase II pages.
        System.setProperty("apt.feature.roman", "false");
        System.setProperty("apt.feature.jwst", "false");
        int aMark = urlMark();
        try {
            onEdt(() -> {
                // A null event is passed because the actions are called directly, not from a
                // button.
                sApt.WhatsNewAction.actionPerformed(null);
                sApt.RoadmapAction.actionPerformed(null);
                return null;
            });
        } finally {
            System.clearProperty("apt.feature.roman");
            System.clearProperty("apt.feature.jwst");
        }
        // With only HST on, both What's New and Roadmap must lead to Phase II pages.
        assertEquals(2, urlsSince(aMark).stream().filter(u -> u.contains("hst/proposing/phase2/")).count());
        aMark = urlMark();
        // With every mission on and no document open, What's New goes to the Roman page.
        click(aWhatsNew);
        assertTrue(urlsSince(aMark).getFirst().contains("roman/apt/whats-new"));
        open(AptProcess.proposal(sHome.resolve("p1.apt"), "HSTProposal", null, "Phase one", "Leavitt"));
        aMark = urlMark();
        click(aWhatsNew);
        assertTrue(urlsSince(aMark).getFirst().contains("hst/proposing/phase1/whats-new"));
        Path aPhase2 = sHome.resolve("p2.apt");
        // PHASE2MODE switches the same HST help over to Phase II pages.
        Files.writeString(aPhase2, "<HSTProposal><ProposalInformation Phase=\"PHASE2MODE\"/></HSTProposal>");
        open(aPhase2);
        aMark = urlMark();
        click(menuItem(sApt, "HST Help", "Roadmap", "Phase II Roadmap"));
        click(aWhatsNew);
        // Both the Roadmap menu item and What's New must now go to Phase II pages.
        assertEquals(2, urlsSince(aMark).stream().filter(u -> u.contains("hst/proposing/phase2/")).count());
        open(AptProcess.proposal(sHome.resolve("w.aptx"), "JwstProposal", null, "Jwst", "Seager"));
        aMark = urlMark();
        click(aWhatsNew);
        // A JWST proposal sends What's New to the JWST help pages.
        assertTrue(urlsSince(aMark).getFirst().contains("helpdesk.observatory.example/jwst"));
    }

    @Test
    void feedbackMailsTheFormOrCancels() throws Exception {
        // A copy of the library proposal, renamed so the mail subject and path can be told apart.
        Path aProposal = Files.copy(AptProcess.WWW.resolve("apt/proposals/1234.aptx"), sHome.resolve("f1234.aptx"));
        open(aProposal);
        click(menuItem(sApt, "HST Help", "Feedback"));
        JDialog aForm = dialog("APT Feedback");
        onEdt(() -> {
            // Fills the first text area, the first text field and the first check box in the form.
            find(aForm, JTextArea.class).getFirst().setText("Great tool");
            find(aForm, JTextField.class).getFirst().setText("me@example.org");
            find(aForm, javax.swing.JCheckBox.class).getFirst().setSelected(true);
            return null;
        });
        int aMark = urlMark();
        Gui.press(aForm, "Send");
        String aMail = urlsSince(aMark).getFirst();
        // The subject must name the open file and a cc must be added; the body must hold the typed
        // text, the email line and, with the box ticked, the file's path.
        assertTrue(aMail.startsWith("mailto:help@support.example?subject=APT%20Feedback%20for%20f1234.aptx&cc=pc.jwst%40observatory.example"));
        assertTrue(aMail.contains("%2Ff1234.aptx%0A"));
        assertTrue(aMail.contains("body=Great%20tool%0AEmail%20Address%3A%20me%40example.org"));
        assertTrue(aMail.contains("APT%20Version%2021.1.1"));
        // Sending must close the form.
        Gui.waitClosed(aForm);
        assertFalse(aForm.isShowing());

        click(menuItem(sApt, "HST Help", "Feedback"));
        aMark = urlMark();
        Gui.press(dialog("APT Feedback"), "Send");
        String aEmpty = urlsSince(aMark).getFirst();
        // Sent untouched, the mail carries neither the email line nor the file path.
        assertFalse(aEmpty.contains("Email%20Address") || aEmpty.contains("%2Ff1234.aptx"));
        click(menuItem(sApt, "HST Help", "Feedback"));
        aMark = urlMark();
        answer("APT Feedback", "Cancel");
        // The pause leaves time for any late URL; an unchanged mark shows Cancel opened nothing.
        Thread.sleep(500);
        assertEquals(aMark, urlMark());
    }

    @Test
    void aboutShowsVersionAndAcknowledgements() throws Exception {
        click(menuItem(sApt, "Roman Help", "About..."));
        String aAbout = answer("About Astronomer's Proposal Tools", "OK");
        // Both the version line and the build line are required, along with the library credits.
        assertTrue(aAbout.contains("Version 21.1.1") && aAbout.contains("APT 21.1.1 (build"));
        assertTrue(aAbout.contains("JDOM") && aAbout.contains("Tina application framework"));
    }

    @Test
    void theMemoryMonitorShowsTheMemoryInUse() throws Exception {
        click(menuItem(sApt, "HST Help", "Memory Monitor"));
        JDialog aMonitor = dialog("Memory Monitor");
        // The pause gives the monitor time to fill in its first reading.
        Thread.sleep(300);
        // (?s) lets the trailing .* span any lines after the first.
        assertTrue(Gui.text(aMonitor).matches("(?s)Used \\d+ MB of \\d+ MB.*"));
        onEdt(() -> {
            aMonitor.dispose();
            return null;
        });
    }

    @Test
    void theUpdateMessageOffersTheInstaller() throws Exception {
        // This message is shown at start, and its text may be either the update notice or a
        // maintenance note.
        JDialog aMessage = dialog("APT Message");
        assertTrue(Gui.text(aMessage).contains("APT 21.2.0 is available") || Gui.text(aMessage).contains("maintenance"));
        assertTrue(menuItem(sApt, "JWST Help", "Download APT 21.2.0 (" + edu.belsavel.tina.controller.OSIntegration.getCPUArchitecture() + ")").isEnabled());
        int aMark = urlMark();
        click(menuItem(sApt, "JWST Help", "Download APT 21.2.0 (" + edu.belsavel.tina.controller.OSIntegration.getCPUArchitecture() + ")"));
        assertTrue(answer("APT Update", "OK").contains("APT version 21.2.0 should now be downloading"));
        // The expected installer is the Linux one, so this check passes only on a Linux host.
        assertTrue(urlsSince(aMark).getFirst().matches("https://downloads\\.example/installers/Installers/APT-21\\.2\\.0-linux-.*"));
    }

    @Test
    void preferencesAreAppliedStoredAndLeftAloneByCancel() throws Exception {
        AptPreferences aPreferences = (AptPreferences) AptController.getTinaPreferences();
        // Set before the dialog opens, to check that saving from it keeps values not shown on its
        // tabs.
        aPreferences.setBulkLoadInSQL(true);
        aPreferences.setBulkLoadPath("/data/msa");
        click(menuItem(sApt, "Edit", "Preferences..."));
        JDialog aDialog = dialog("Preferences");
        onEdt(() -> {
            javax.swing.JTabbedPane aTabs = find(aDialog, javax.swing.JTabbedPane.class).getFirst();
            assertEquals(List.of("General", "HST", "JWST"), List.of(aTabs.getTitleAt(0), aTabs.getTitleAt(1), aTabs.getTitleAt(2)));
            // Clicks both boxes, which the stored check below expects to be on.
            find(aDialog, AbstractButton.class).stream().filter(b -> List.of("Allow Other Time Units for Exposures",
                    "High precision pointings report").contains(b.getText())).forEach(AbstractButton::doClick);
            // The first radio button labelled "No" must turn off collecting system information.
            find(aDialog, JRadioButton.class).stream().filter(b -> b.getText().equals("No")).findFirst().orElseThrow().doClick();
            return null;
        });
        Gui.press(aDialog, "Apply");
        Gui.press(aDialog, "OK");
        Gui.waitClosed(aDialog);
        // A fresh instance loaded from APT.session checks what reached disk, not the live
        // preferences object.
        AptPreferences aStored = new AptPreferences();
        aStored.load(sHome.resolve("APT.session").toFile());
        assertTrue(aStored.getAllowOtherTimeUnits() && aStored.getHighPrecisionPointingsReports());
        assertEquals("false", aStored.getCollectSystemInformation());
        assertTrue(aStored.getBulkLoadInSQL());
        assertEquals("/data/msa", aStored.getBulkLoadPath());

        click(menuItem(sApt, "Edit", "Preferences..."));
        JDialog aAgain = dialog("Preferences");
        onEdt(() -> {
            find(aAgain, AbstractButton.class).stream().filter(b -> b.getText().equals("Allow Other Time Units for Exposures"))
                    .findFirst().orElseThrow().setSelected(false);
            return null;
        });
        // Cancel must leave the stored value unchanged, even though the box was cleared in the
        // dialog.
        answer("Preferences", "Cancel");
        aStored.load(sHome.resolve("APT.session").toFile());
        assertTrue(aStored.getAllowOtherTimeUnits());
    }

    @Test
    void toolsShowTheirViewsAndBatchRunsTheRunAllTools() throws Exception {
        open(AptProcess.proposal(sHome.resolve("b.apt"), "HSTProposal", null, "Batch", "Leavitt"));
        AbstractButton aOrbitPlanner = Gui.find(sApt.getTinaBrowser(), AbstractButton.class).stream()
                .filter(b -> "Orbit Planner".equals(b.getText())).findFirst().orElseThrow();
        click(aOrbitPlanner);
        settle();
        // The tool button stays selected while its view is shown.
        assertTrue(aOrbitPlanner.isSelected());
        AbstractButton aBatch = Gui.find(sApt.getTinaBrowser(), AbstractButton.class).stream()
                .filter(b -> "Batch".equals(b.getText())).findFirst().orElseThrow();
        click(aBatch);
        // The pause gives the batch run time to write its log lines.
        Thread.sleep(1000);
        // Both tools must log that they ran on b.apt.
        assertTrue(log().contains("Orbit Planner ran on b.apt") && log().contains("Visit Planner ran on b.apt"));
    }
}
