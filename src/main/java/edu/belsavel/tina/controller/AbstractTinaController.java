/*
 * Base controller of the application. Command-line options arrive through static setters before
 * any controller exists; the constructor then registers the instance as the singleton and loads
 * preferences, and initialize builds menus, the window (outside batch mode) and the Cosi
 * constraints. Files are bound to document classes by root tag, added to the shared context and
 * written back with a backup copy. runUserSpecifiedActions drives batch runs over the command
 * line's files, and each failure it meets sets fOpenFailed, which quit turns into exit status 1.
 */
package edu.belsavel.tina.controller;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaExportAction;
import edu.belsavel.tina.model.TinaImportAction;
import edu.belsavel.tina.util.TinaActionList;
import edu.belsavel.tina.util.TinaMenuItem;
import edu.belsavel.tina.view.DefaultTinaPreferencePanel;
import edu.belsavel.tina.view.TinaBrowser;
import edu.belsavel.utilities.ExitStatus;
import edu.belsavel.utilities.FileExtensionFilter;
import edu.belsavel.utilities.FilePath;
import edu.belsavel.utilities.SystemProperties;
import edu.belsavel.utilities.differences.DifferenceManager;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;
import edu.belsavel.utilities.metrics.PerformanceMetrics;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * The application framework: documents, menus and actions, tools, preferences and the batch run of
 * the command line. Command-line state lives in static fields, set before any controller exists.
 */
public abstract class AbstractTinaController implements TinaController {

    /** Edit actions of element editing, which this build does not have: present and disabled. */
    public static final class EditSupport {
        /**
         * Starts disabled and does nothing when triggered; nothing in this class enables it.
         */
        public final Action UNGROUPACTION = new AbstractAction("Ungroup") {
            {
                setEnabled(false);
            }

            @Override
            public void actionPerformed(ActionEvent aEvent) {
            }
        };
    }

    /**
     * Names of lists that createFileActions leaves empty; getRecentFileActions and
     * getExportActions build the entries that belong in them.
     */
    public static final String OPEN_RECENT_ID = "_Open Recent";
    public static final String EXPORT_ID = "_Export";
    /**
     * Prefix of the two lists made by createProminentControlActions and
     * createProminentHelpActions.
     */
    public static final String PROMINENT_ID = "_Prominent";

    /**
     * Read each time a controller is constructed, to name fTopTool, so a subclass must set it
     * before construction, for instance in a static initializer.
     */
    protected static String sDocumentTypeName = "Document";
    /**
     * Set by the constructor and read through getTinaPreferences from any thread.
     */
    protected static final AtomicReference<TinaPreferences> sPreferences = new AtomicReference<>();

    /**
     * The most recently constructed controller; assigned first in the constructor, so
     * getController already returns it while subclass construction is still under way.
     */
    private static AbstractTinaController sController = null;

    /**
     * Command-line options: plain static fields written by the setters below during start-up and
     * read later by instance methods.
     */
    private static boolean sBatchMode = false;
    private static String sExportTypes = null;
    private static boolean sForceSaves = false;
    private static String sDiffWith = null;
    private static String sImportType = null;
    private static boolean sRunAll = false;
    private static boolean sStatusDisabled = false;
    private static boolean sDBUpdate = false;
    private static boolean sOverrideBackups = false;
    private static String sRomanProgramInfoImport = null;
    private static boolean sReprocessMode = false;
    private static String sToolsToRun = null;
    private static String sActionTypes = null;
    private static String sUserSpecifiedFiles = null;
    // Recorded only: their effect lies in subsystems this code does not contain.
    private static boolean sForceRun = false;
    private static boolean sSULock = false;
    private static boolean sTestMode = false;
    private static String sVisitsToProcess = null;
    private static int sReprocessId = -1;
    private static String sBelsaVelEditNumber = null;

    protected TinaContext fContext = new TinaContext();
    /**
     * The first tool of the browser, showing the document read-only as it would be saved; the text
     * is fixed when the view is created and is empty without a document.
     */
    protected TinaTool fTopTool = new TinaTool(sDocumentTypeName) {
        @Override
        public JTextArea createView(TinaDocument aDocument) {
            JTextArea aText = new JTextArea(aDocument == null ? "" : toXmlText(aDocument));
            aText.setEditable(false);
            return aText;
        }
    };
    protected final EditSupport fEditSupport = new EditSupport();
    /**
     * Null until initialize builds the menus.
     */
    protected TinaActionList fActionGroups = null;
    /**
     * Baseline read by difference, replaced for each command-line file.
     */
    protected TinaDocument fDiffWithProposal = null;
    protected final List<TinaTool> fPlugInTools = new ArrayList<>();
    /**
     * Insertion order is the New menu order; registering the same display name again replaces the
     * class.
     */
    protected final Map<String, Class<? extends TinaDocument>> fDocumentModels = new LinkedHashMap<>();

    /**
     * Keyed by extension; a second importer for the same key replaces the first, and insertion
     * order is the Import menu order.
     */
    private final Map<String, TinaImportAction> fImporters = new LinkedHashMap<>();
    private final Map<String, Class<?>> fPlugInHelpers = new LinkedHashMap<>();
    /**
     * fTools go into the browser; fRunAllTools, which need not be among them, are what Batch and
     * -runall execute, in the order added.
     */
    private final List<TinaTool> fTools = new ArrayList<>();
    private final List<TinaTool> fRunAllTools = new ArrayList<>();
    /**
     * Stays null in batch mode and until initialize creates the window; it serves as dialog
     * parent.
     */
    private TinaBrowser fBrowser = null;
    /**
     * Used by saveWithChooser when the document has no default extension of its own.
     */
    private String fDefaultExtension = "xml";
    private String fBackupExtension = "bak";
    /**
     * Set by any failed open, import, export or baseline read and never cleared; quit reads it for
     * the exit status.
     */
    private boolean fOpenFailed = false;
    /**
     * Written by the batch thread and read on the event thread, hence volatile; non-null exactly
     * while a batch runs.
     */
    private volatile Thread fBatchThread = null;

    protected Action AboutAction = new AbstractAction("About...") {
        @Override
        public void actionPerformed(ActionEvent aEvent) {
            // The acknowledgement lines are joined with HTML breaks inside one HTML label.
            String aText = "<html><h2>" + getApplicationName() + "</h2>" + getApplicationVersion() + "<br>"
                    + getApplicationDetailedVersion() + "<h3>Acknowledgements</h3>"
                    + String.join("<br>", getApplicationAcknowledgements()) + "</html>";
            TinaOptionPane.showMessageDialog(fBrowser, aText, "About " + getApplicationName(), JOptionPane.INFORMATION_MESSAGE);
        }
    };

    protected Action MemMonAction = new AbstractAction("Memory Monitor") {
        @Override
        public void actionPerformed(ActionEvent aEvent) {
            JLabel aLabel = new JLabel();
            JDialog aDialog = new JDialog(fBrowser, "Memory Monitor");
            // The Swing timer fires on the event thread every second, the first time at once;
            // 268435456 used bytes shows as 256 MB.
            Timer aTimer = new Timer(1000, e -> {
                Runtime aRuntime = Runtime.getRuntime();
                aLabel.setText(String.format("Used %d MB of %d MB (maximum %d MB)",
                        (aRuntime.totalMemory() - aRuntime.freeMemory()) / 1048576, aRuntime.totalMemory() / 1048576,
                        aRuntime.maxMemory() / 1048576));
            });
            aTimer.setInitialDelay(0);
            aTimer.start();
            aDialog.add(aLabel, BorderLayout.CENTER);
            // Stopping the timer when the dialog is disposed keeps it from firing forever;
            // DISPOSE_ON_CLOSE is what produces windowClosed. Each use opens its own dialog and
            // timer.
            aDialog.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosed(java.awt.event.WindowEvent e) {
                    aTimer.stop();
                }
            });
            aDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            aDialog.setSize(380, 110);
            aDialog.setVisible(true);
        }
    };

    protected TinaMenuItem CosiDebugTinaAction = new TinaMenuItem(new AbstractAction("Cosi Debug") {
        @Override
        public void actionPerformed(ActionEvent aEvent) {
            // A snapshot of the registry, one constraint per line, including entries whose objects
            // are gone but not yet pruned.
            JScrollPane aList = new JScrollPane(new JTextArea(String.join("\n", Cosi.describeConstraints())));
            aList.setPreferredSize(new Dimension(640, 320));
            TinaOptionPane.showMessageDialog(fBrowser, aList, "Cosi Constraints", JOptionPane.PLAIN_MESSAGE);
        }
    });

    protected Action BatchAction = new AbstractAction("Batch") {
        {
            putValue(SHORT_DESCRIPTION, "Run the batch tools on the selected proposals");
        }

        @Override
        public void actionPerformed(ActionEvent aEvent) {
            // Its enabled state is set by constrainBatchActions.
            runBatch(Arrays.asList(fContext.getSelections()));
        }
    };

    protected Action StopAction = new AbstractAction("Stop") {
        {
            putValue(SHORT_DESCRIPTION, "Stop the running batch");
        }

        @Override
        public void actionPerformed(ActionEvent aEvent) {
            // Read once into a local, since the batch thread may clear the field between the check
            // and the call. Interrupting only sets the flag: the batch stops before its next tool,
            // after the running one returns.
            Thread aBatch = fBatchThread;
            if (aBatch != null) {
                aBatch.interrupt();
            }
        }
    };

    /**
     * The model class needs a no-argument constructor this class can call; a failure is only
     * logged. The new document is marked modified so closing it asks to save, and having no file,
     * Save opens a chooser.
     */
    private Action newDocumentAction(String aName, Class<? extends TinaDocument> aClass) {
        return new AbstractAction(aName) {
            @Override
            public void actionPerformed(ActionEvent aEvent) {
                try {
                    TinaDocument aDocument = aClass.getDeclaredConstructor().newInstance();
                    aDocument.setModified(true);
                    fContext.addDocument(aDocument);
                } catch (ReflectiveOperationException e) {
                    MessageLogger.getInstance().writeError(AbstractTinaController.this, "Could not create " + aName, e);
                }
            }
        };
    }

    /**
     * createTinaPreferences and getTinaSessionFile run inside the base constructor, before the
     * subclass's own field initializers, so they must not depend on them.
     */
    protected AbstractTinaController() {
        sController = this;
        TinaPreferences aPreferences = createTinaPreferences();
        aPreferences.load(getTinaSessionFile());
        sPreferences.set(aPreferences);
    }

    //
    // Command-line state
    //

    public static AbstractTinaController getController() {
        // Null until a controller has been constructed.
        return sController;
    }

    public static TinaPreferences getTinaPreferences() {
        return sPreferences.get();
    }

    public static boolean isBelsavelMode() {
        return SystemProperties.isBelsaVelMode();
    }

    public static boolean isBatchMode() {
        return sBatchMode;
    }

    public static void setBatchMode(boolean aBatchMode) {
        sBatchMode = aBatchMode;
    }

    public static String getExportTypes() {
        return sExportTypes;
    }

    /**
     * Comma-separated export types; export runs for each command-line file while this is non-null.
     */
    public static void setExportTypes(String aExportTypes) {
        sExportTypes = aExportTypes;
    }

    /**
     * Makes close save changed documents without asking.
     */
    public static void setForcesSaves(boolean aForceSaves) {
        sForceSaves = aForceSaves;
    }

    public static void setDiffWith(String aBaseline) {
        sDiffWith = aBaseline;
    }

    /**
     * True once setDiffWith has been given a baseline name.
     */
    public static boolean isDifferencing() {
        return sDiffWith != null;
    }

    /**
     * Matched in runUserSpecifiedActions against an importer's extension key or its getImportType;
     * while set, command-line files are imported rather than opened.
     */
    public static void setImportType(String aImportType) {
        sImportType = aImportType;
    }

    public static void setForceRun() {
        sForceRun = true;
    }

    public static void setSULock() {
        sSULock = true;
    }

    /**
     * Makes runUserSpecifiedActions run every run-all tool on each file.
     */
    public static void setRunAll() {
        sRunAll = true;
    }

    /**
     * Skips the newer-version check after opening.
     */
    public static void disableStatus() {
        sStatusDisabled = true;
    }

    public static void setTestMode() {
        sTestMode = true;
    }

    public static void setDBUpdate() {
        sDBUpdate = true;
    }

    public static boolean isDBUpdate() {
        return sDBUpdate;
    }

    public static void setVisitsToProcess(String aVisits) {
        sVisitsToProcess = aVisits;
    }

    /**
     * True makes writeDocument skip the backup copy.
     */
    public static void setOverrideBackups(boolean aOverrideBackups) {
        sOverrideBackups = aOverrideBackups;
    }

    public static void setReprocessId(int aReprocessId) {
        sReprocessId = aReprocessId;
    }

    /**
     * Path of the information file used when the Roman importer is given a .apt program.
     */
    public static void setRomanProgramInfoImport(String aInfoXml) {
        sRomanProgramInfoImport = aInfoXml;
    }

    public static String getRomanProgramInfoImport() {
        return sRomanProgramInfoImport;
    }

    public static void setReprocessMode(boolean aReprocessMode) {
        sReprocessMode = aReprocessMode;
    }

    public static boolean isReprocessMode() {
        return sReprocessMode;
    }

    public static void setBelsaVelEditNumber(String aEditNumber) {
        sBelsaVelEditNumber = aEditNumber;
    }

    /**
     * Comma-separated tool names, compared by shouldLoadTool.
     */
    public static void setToolsToRun(String aTools) {
        sToolsToRun = aTools;
    }

    /**
     * Comma-separated names passed one by one to doDeveloperAction.
     */
    public static void setActionTypes(String aActions) {
        sActionTypes = aActions;
    }

    /**
     * Semicolon-separated file names processed by runUserSpecifiedActions.
     */
    public static void setUserSpecifiedFiles(String aFiles) {
        sUserSpecifiedFiles = aFiles;
    }

    //
    // Application description
    //

    public abstract String getApplicationName();

    public abstract String getApplicationVersion();

    public abstract String getApplicationShortVersion();

    public abstract String getApplicationDetailedVersion();

    public abstract Comparator<String> getApplicationVersionComparator();

    /**
     * Lines of the About dialog's acknowledgements section.
     */
    public String[] getApplicationAcknowledgements() {
        return new String[] {"Tina application framework on Java Swing"};
    }

    /**
     * Read once, by the constructor, to load preferences.
     */
    public abstract File getTinaSessionFile();

    public abstract TinaPreferences createTinaPreferences();

    public abstract DefaultTinaPreferencePanel<?> getPreferencePanel(TinaPreferences aPreferences);

    //
    // Start-up
    //

    /**
     * Loads the models and plug-ins, builds the actions and, outside batch mode, the main window.
     */
    public void initialize() {
        // Models and importers must be registered before createActionGroups, which reads them once
        // to build the New and Import menus; later registrations do not appear.
        loadDocumentModelsAndPlugInHelpers();
        loadPlugIns();
        fActionGroups = createActionGroups();
        addActionAccelerators();
        if (!isBatchMode()) {
            try {
                // invokeAndWait builds the window on the event thread and blocks until it is done,
                // so fBrowser is set before the constraints run; it refuses to be called from the
                // event thread, so outside batch mode initialize must run elsewhere.
                SwingUtilities.invokeAndWait(() -> {
                    fBrowser = createBrowser();
                    fBrowser.addTool(fTopTool);
                    fTools.forEach(fBrowser::addTool);
                    fBrowser.installAccelerators(this);
                    fBrowser.setActiveTool(fTopTool);
                    fBrowser.setVisible(true);
                });
            } catch (Exception e) {
                throw new IllegalStateException("Could not create the main window", e);
            }
        }
        // Registers the constraints of the runtime class down to this class, constrainBatchActions
        // included, and runs them once to set the initial action states.
        Cosi.completeInitialization(this, AbstractTinaController.class);
    }

    protected abstract void loadDocumentModelsAndPlugInHelpers();

    protected void loadPlugIns() {
    }

    protected void addActionAccelerators() {
    }

    protected abstract TinaBrowser createBrowser();

    public TinaBrowser getTinaBrowser() {
        return fBrowser;
    }

    @Override
    public TinaContext getContext() {
        return fContext;
    }

    protected void setDefaultExtension(String aExtension) {
        fDefaultExtension = aExtension;
    }

    protected void setBackupExtension(String aExtension) {
        fBackupExtension = aExtension;
    }

    /**
     * The root tag mapping is what lets bind pick this class when a file with that root element is
     * opened.
     */
    protected void addDocumentModel(Class<? extends TinaDocument> aClass, String aDisplayName, String aRootTag) {
        fDocumentModels.put(aDisplayName, aClass);
        JdomBindingFactory.addJdomBinding(aRootTag, aClass);
    }

    protected void addPlugInHelper(Class<?> aClass, String aClassName, Object aUnused) {
        fPlugInHelpers.put(aClassName, aClass);
    }

    /**
     * One instance serves both the Import menu and the command line. The key may start with a dot,
     * which importWithChooser strips.
     */
    protected void addImporter(Class<?> aClass, String aExtension) throws ReflectiveOperationException {
        fImporters.put(aExtension, (TinaImportAction) aClass.getDeclaredConstructor().newInstance());
    }

    //
    // Tools
    //

    /** True when no -Tools list was given or the list names the tool (case-insensitive). */
    protected boolean shouldLoadTool(TinaTool aTool) {
        // "Spike, Orbit" splits into "Spike" and " Orbit", both trimmed, so a tool named orbit is
        // loaded.
        return sToolsToRun == null || Arrays.stream(sToolsToRun.split(","))
                .anyMatch(aName -> aName.trim().equalsIgnoreCase(aTool.getName()));
    }

    /**
     * Only tools added before initialize creates the window are given to the browser.
     */
    protected void addTool(TinaTool aTool) {
        fTools.add(aTool);
    }

    protected void enableForRunAllTools(TinaTool aTool) {
        fRunAllTools.add(aTool);
    }

    /**
     * Does nothing when there is no window.
     */
    protected void setActiveTool(TinaTool aTool) {
        if (fBrowser != null) {
            fBrowser.setActiveTool(aTool);
        }
    }

    /** Runs the run-all tools on the documents in the background; Stop interrupts it. */
    protected void runBatch(List<TinaDocument> aDocuments) {
        if (aDocuments.isEmpty()) {
            TinaOptionPane.showMessageDialog(fBrowser, "No proposal selected.");
            return;
        }
        // A second request while a batch runs is ignored.
        if (fBatchThread != null) {
            return;
        }
        // Each document goes through every run-all tool in order, with the interrupt flag checked
        // before each tool: two documents and three tools make six checks. A tool that throws ends
        // the thread; the finally block still clears the field and calls Cosi.update, which, off
        // the event thread, posts the constraint pass there to re-enable Batch.
        fBatchThread = new Thread(() -> {
            try {
                for (TinaDocument aDocument : aDocuments) {
                    for (TinaTool aTool : fRunAllTools) {
                        if (Thread.currentThread().isInterrupted()) {
                            MessageLogger.getInstance().writeInfo(this, "Batch stopped.");
                            return;
                        }
                        aTool.run(aDocument);
                    }
                }
                MessageLogger.getInstance().writeInfo(this, "Batch finished.");
            } finally {
                fBatchThread = null;
                Cosi.update();
            }
        }, "Batch");
        // Starting first and then updating makes the constraint disable Batch and enable Stop at
        // once, since this runs on the event thread.
        fBatchThread.start();
        Cosi.update();
    }

    /**
     * Found by the completeInitialization walk in initialize and re-run on every Cosi.update; the
     * default priority 50 applies.
     */
    @CosiConstraint
    private void constrainBatchActions() {
        BatchAction.setEnabled(fBatchThread == null);
        StopAction.setEnabled(fBatchThread != null);
    }

    //
    // Menus
    //

    protected TinaActionList createActionGroups() {
        // The order here is the order of the lists in the groups.
        TinaActionList aGroups = new TinaActionList("_Action Groups");
        aGroups.add(createFileActions());
        aGroups.add(createEditActions());
        aGroups.add(createHelpActions());
        aGroups.add(createProminentControlActions());
        aGroups.add(createProminentHelpActions());
        return aGroups;
    }

    protected TinaActionList createFileActions() {
        TinaActionList aFile = new TinaActionList("File Actions", "File");
        aFile.setMnemonic('F');
        TinaActionList aNew = new TinaActionList("_New", "New");
        // One New entry per registered model, in registration order.
        fDocumentModels.forEach((aName, aClass) -> aNew.add(new TinaMenuItem(newDocumentAction(aName, aClass))));
        aFile.add(aNew);
        aFile.add(new TinaMenuItem(action("Open...", this::openWithChooser)));
        aFile.add(new TinaActionList(OPEN_RECENT_ID, "Open Recent"));
        // Close, Save and Save As do nothing without a current document.
        aFile.add(new TinaMenuItem(action("Close", () -> closeCurrentDocument(true))));
        aFile.add(new TinaMenuItem(action("Save", () -> ifCurrent(this::saveDocument))));
        aFile.add(new TinaMenuItem(action("Save As...", () -> ifCurrent(this::saveWithChooser))));
        aFile.add(new TinaActionList(EXPORT_ID, "Export"));
        TinaActionList aImport = new TinaActionList("_Import", "Import");
        // One entry per importer, labelled with its name; the chooser filters on its extension
        // key.
        fImporters.forEach((aExtension, aImporter) -> aImport.add(new TinaMenuItem(
                action(aImporter.getName() + "...", () -> importWithChooser(aImporter, aExtension)))));
        aFile.add(aImport);
        aFile.add(new TinaMenuItem(TinaMenuItem.SEPARATOR));
        aFile.add(new TinaMenuItem(action("Quit", this::quit)));
        return aFile;
    }

    protected TinaActionList createEditActions() {
        TinaActionList aEdit = new TinaActionList("Edit Actions", "Edit");
        aEdit.setMnemonic('E');
        // The panel is fetched for the current preferences each time the item is chosen.
        aEdit.add(new TinaMenuItem(action("Preferences...",
                () -> getPreferencePanel(getTinaPreferences()).showDialog(fBrowser))));
        return aEdit;
    }

    /** A new list on every call. */
    protected TinaActionList createHelpActions() {
        return new TinaActionList("Help Actions", "Help");
    }

    protected TinaActionList createProminentControlActions() {
        return new TinaActionList(PROMINENT_ID + " Control Actions");
    }

    protected TinaActionList createProminentHelpActions() {
        return new TinaActionList(PROMINENT_ID + " Help Actions");
    }

    private static Action action(String aName, Runnable aBody) {
        return new AbstractAction(aName) {
            @Override
            public void actionPerformed(ActionEvent aEvent) {
                aBody.run();
            }
        };
    }

    /** Open Recent: the recently opened files that still exist. */
    public List<Action> getRecentFileActions() {
        // Stored paths whose files are gone are left out of the menu but stay in the preferences;
        // each label is the path, and choosing it opens the file.
        return getTinaPreferences().getRecentFiles().stream().map(File::new).filter(File::exists)
                .map(aFile -> action(aFile.getPath(), () -> openFile(aFile))).toList();
    }

    /** Export: the document's generic exports; none for a document that has no alternative. */
    public List<TinaExportAction> getExportActions(TinaDocument aDocument) {
        try {
            // A null document, or a subclass throwing IllegalStateException, gives an empty list,
            // so export then warns for each requested type instead of failing.
            return aDocument == null ? List.of() : getGenericExportActions(aDocument);
        } catch (IllegalStateException e) {
            return List.of();
        }
    }

    public abstract List<TinaExportAction> getGenericExportActions(TinaDocument aDocument);

    protected abstract FileExtensionFilter[] getFileExtensionFilters();

    /**
     * Substrings of file names: a file whose name contains any of them, say temp in temp_1.apt, is
     * kept out of the recent list.
     */
    protected List<String> excludeFromRecentFilesList() {
        return List.of();
    }

    protected abstract void addRecentProgramId(String aEntry);

    protected abstract void updateRecentProgramIdsMenu();

    //
    // Documents
    //

    @Override
    public void openFile(File aFile) {
        // Failures are already reported by openDocument, so the result is dropped.
        openDocument(aFile);
    }

    /** Opens the file as a document and makes it current; null, after telling why, when it fails. */
    protected TinaDocument openDocument(File aFile) {
        try {
            // The file enters the recent list only after it has parsed and bound, and the version
            // check comes after the document is in the context. Any exception, a non-numeric
            // program ID included, marks the run failed, is logged and shown, and gives null.
            TinaDocument aDocument = readDocument(aFile);
            addRecentFile(aFile);
            fContext.addDocument(aDocument);
            checkLatestVersion(aDocument);
            return aDocument;
        } catch (Exception e) {
            fOpenFailed = true;
            String aMessage = getFileOpenErrorMsg(aFile, e);
            MessageLogger.getInstance().writeError(this, aMessage + " (" + e + ")");
            TinaOptionPane.showMessageDialog(fBrowser, aMessage, "Open Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    protected TinaDocument readDocument(File aFile) throws Exception {
        TinaDocument aDocument = bind(new SAXBuilder().build(aFile));
        // The file is attached after binding, so later saves go back to it.
        aDocument.setFile(aFile);
        return aDocument;
    }

    private static TinaDocument bind(Document aXml) throws Exception {
        // JdomBindingFactory chooses the class from the root element name, as registered by
        // addDocumentModel.
        TinaDocument aDocument = (TinaDocument) JdomBindingFactory.newInstance(aXml.getRootElement().getName());
        aDocument.setXml(aXml);
        aDocument.getDocumentID(); // A program ID that is not a number refuses the file here.
        return aDocument;
    }

    /** Downloads a document and opens it; false, after reporting the error, when that fails. */
    public boolean openURL(URL aUrl) {
        TinaDocument aDocument;
        try (InputStream aIn = aUrl.openStream()) {
            aDocument = bind(new SAXBuilder().build(aIn));
        } catch (Exception e) {
            MessageLogger.getInstance().writeError(this, "Could not load " + aUrl + ": " + e);
            reportURLOpenError(aUrl);
            return false;
        }
        // The name is the last path segment of the URL, for example 1234.xml. No file is set and
        // the URL is not added to the recent list, so Save asks where to write. A failure here
        // does not set fOpenFailed.
        aDocument.setName(new File(aUrl.getPath()).getName());
        fContext.addDocument(aDocument);
        checkLatestVersion(aDocument);
        return true;
    }

    private void checkLatestVersion(TinaDocument aDocument) {
        // Skipped in batch runs, after disableStatus, and for documents without a program ID.
        // loadLatestVersionOfDocument takes no document, so this is called only after the document
        // has been added to the context.
        if (!isBatchMode() && !sStatusDisabled && aDocument.getDocumentID() != null) {
            loadLatestVersionOfDocument(true);
        }
    }

    /** Offers a newer version of the current document; returns what was chosen. */
    public abstract String loadLatestVersionOfDocument(boolean aWaitForReply);

    protected abstract String getFileOpenErrorMsg(File aFile, Exception aParseProblem);

    protected abstract void reportURLOpenError(URL aUrl);

    private void addRecentFile(File aFile) {
        // The absolute path is stored, so the entry still works when the working directory
        // changes.
        if (excludeFromRecentFilesList().stream().noneMatch(aFile.getName()::contains)) {
            getTinaPreferences().addRecentFile(aFile.getAbsolutePath());
        }
    }

    private void ifCurrent(java.util.function.Consumer<TinaDocument> aAction) {
        if (fContext.getCurrentDocument() != null) {
            aAction.accept(fContext.getCurrentDocument());
        }
    }

    private void openWithChooser() {
        JFileChooser aChooser = new JFileChooser(System.getProperty("user.dir"));
        for (FileExtensionFilter aFilter : getFileExtensionFilters()) {
            aChooser.addChoosableFileFilter(aFilter);
        }
        // Index 0 is the chooser's own accept-all filter, so index 1 preselects the first filter
        // from getFileExtensionFilters.
        aChooser.setFileFilter(aChooser.getChoosableFileFilters()[1]);
        if (aChooser.showOpenDialog(fBrowser) == JFileChooser.APPROVE_OPTION) {
            openFile(aChooser.getSelectedFile());
        }
    }

    private void importWithChooser(TinaImportAction aImporter, String aExtension) {
        JFileChooser aChooser = new JFileChooser(System.getProperty("user.dir"));
        FileExtensionFilter aFilter = new FileExtensionFilter(false, true);
        // ".xml" and "xml" both give the filter extension xml.
        aFilter.addExtension(aExtension.replaceFirst("^\\.", ""));
        aChooser.setFileFilter(aFilter);
        if (aChooser.showOpenDialog(fBrowser) == JFileChooser.APPROVE_OPTION) {
            importDocument(aChooser.getSelectedFile(), aImporter);
        }
    }

    private TinaDocument importDocument(File aFile, TinaImportAction aImporter) {
        try {
            TinaDocument aDocument = aImporter.importFile(aFile);
            // An importer may return a document already in the context; it is not added twice. A
            // null result is passed on without error here, and runUserSpecifiedActions counts it
            // as a failure.
            if (aDocument != null && !fContext.getDocuments().contains(aDocument)) {
                fContext.addDocument(aDocument);
            }
            return aDocument;
        } catch (Exception e) {
            MessageLogger.getInstance().writeError(this, aImporter.getName() + " could not import " + aFile + ": " + e);
            TinaOptionPane.showMessageDialog(fBrowser, "Could not import " + aFile + ":\n" + e.getMessage(),
                    "Import Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    /** Saves to the document's file, or asks for one outside batch runs; true when saved. */
    public boolean saveDocument(TinaDocument aDocument) {
        if (aDocument.getFile() == null) {
            // Without a file, a batch run cannot ask and reports false; interactively the chooser
            // decides.
            return !isBatchMode() && saveWithChooser(aDocument);
        }
        return writeDocument(aDocument, aDocument.getFile());
    }

    private boolean saveWithChooser(TinaDocument aDocument) {
        JFileChooser aChooser = new JFileChooser(aDocument.getDirectory(true));
        aChooser.setSelectedFile(new File(aDocument.getDirectory(true), aDocument.getName()));
        if (aChooser.showSaveDialog(fBrowser) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        File aFile = aChooser.getSelectedFile();
        // A name without a dot gets the document's default extension, or fDefaultExtension (xml
        // unless changed): plan becomes plan.xml, while plan.v2 is kept as typed.
        if (!aFile.getName().contains(".")) {
            aFile = new File(aFile.getParentFile(), aFile.getName() + "."
                    + Objects.requireNonNullElse(aDocument.getDefaultExtension(), fDefaultExtension));
        }
        return saveAsDocument(aDocument, aFile, true);
    }

    /** Saves the document to the file, asking first before replacing one when confirming. */
    public boolean saveAsDocument(TinaDocument aDocument, File aFile, boolean aConfirmOverwrite) {
        // Confirmation is asked only when requested and the file exists; No or closing the dialog
        // cancels. Callers such as the Roman importer pass false to overwrite silently.
        if (aConfirmOverwrite && aFile.exists() && TinaOptionPane.showConfirmDialog(fBrowser,
                aFile + " exists. Replace it?", "Save As", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return false;
        }
        return writeDocument(aDocument, aFile);
    }

    /** Copies an existing file to &lt;name&gt;.&lt;backup extension&gt; (unless -nobackups), then writes. */
    private boolean writeDocument(TinaDocument aDocument, File aFile) {
        try {
            // The backup sits beside the file with the last extension replaced: 1234.apt becomes
            // 1234.bak, replacing an older backup. A failed copy throws before the file is opened,
            // so the original is untouched.
            if (aFile.exists() && !sOverrideBackups) {
                String aBackup = aFile.getName().replaceFirst("\\.[^.]*$", "") + "." + fBackupExtension;
                Files.copy(aFile.toPath(), aFile.toPath().resolveSibling(aBackup), StandardCopyOption.REPLACE_EXISTING);
            }
            try (OutputStream aOut = new FileOutputStream(aFile)) {
                aDocument.write(aOut, getXMLOutputter());
            }
            // Only after a complete write does the document adopt the file and lose its modified
            // flag; a failure leaves both as they were. Cosi.update lets constraints react to the
            // saved state.
            aDocument.setFile(aFile);
            aDocument.setModified(false);
            addRecentFile(aFile);
            Cosi.update();
            return true;
        } catch (IOException e) {
            MessageLogger.getInstance().writeError(this, "Could not save " + aFile, e);
            TinaOptionPane.showMessageDialog(fBrowser, "Could not save " + aFile + ":\n" + e.getMessage(),
                    "Save Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    protected XMLOutputter getXMLOutputter() {
        // Saving and toXmlText both use this, so the top tool shows exactly what would be written.
        return new XMLOutputter(Format.getPrettyFormat());
    }

    /** The document as saved, for the top tool. */
    protected String toXmlText(TinaDocument aDocument) {
        ByteArrayOutputStream aOut = new ByteArrayOutputStream();
        try {
            aDocument.write(aOut, getXMLOutputter());
        } catch (IOException e) {
            // On failure the view shows the exception text instead of XML.
            return e.toString();
        }
        // Decoded as UTF-8, the JDOM format's default encoding.
        return aOut.toString(StandardCharsets.UTF_8);
    }

    /**
     * Public form of close; a cancelled close leaves the document open and is not reported.
     */
    public void closeDocument(TinaDocument aDocument, boolean aAskToSave) {
        close(aDocument, aAskToSave);
    }

    protected void closeCurrentDocument(boolean aAskToSave) {
        ifCurrent(aDocument -> close(aDocument, aAskToSave));
    }

    /**
     * Closes a document; a changed one is saved first with -forcesaves, else the user is asked
     * (never in a batch run). False when the user cancels.
     */
    private boolean close(TinaDocument aDocument, boolean aAskToSave) {
        // With aAskToSave false nothing is saved. With -forcesaves a changed document is saved and
        // then closed even if the save fails; in a batch run without it, changes are discarded.
        // Otherwise Yes saves and a failed save keeps the document open, No discards, and Cancel
        // or closing the dialog keeps it open.
        if (aAskToSave && aDocument.isModified()) {
            if (sForceSaves) {
                saveDocument(aDocument);
            } else if (!isBatchMode()) {
                int aChoice = TinaOptionPane.showConfirmDialog(fBrowser, "Save changes to " + aDocument.getName() + "?",
                        "Close", JOptionPane.YES_NO_CANCEL_OPTION);
                if (aChoice == JOptionPane.CANCEL_OPTION || aChoice == JOptionPane.CLOSED_OPTION
                        || (aChoice == JOptionPane.YES_OPTION && !saveDocument(aDocument))) {
                    return false;
                }
            }
        }
        fContext.removeDocument(aDocument);
        return true;
    }

    /** Closes every document and ends the program: status 1 when a batch run failed to open or export a file. */
    public void quit() {
        // The first cancelled close stops quitting and leaves the program running.
        for (TinaDocument aDocument : fContext.getDocuments()) {
            if (!close(aDocument, true)) {
                return;
            }
        }
        if (isBatchMode()) {
            PerformanceMetrics.recordTimeAndMemory("Finished");
        }
        // Exit status 1 only for a batch run with a recorded failure; interactive runs always exit
        // 0.
        ExitStatus.exit(isBatchMode() && fOpenFailed ? 1 : 0);
    }

    //
    // The command line's files and actions
    //

    /**
     * Opens (or imports) each file of the command line, found as given or under the -input path,
     * then runs -diff, -export, -action and -runall on it.
     */
    public void runUserSpecifiedActions() {
        if (sUserSpecifiedFiles == null) {
            return;
        }
        // "a.apt;b.apt" gives two files, handled one after the other; a failure on one does not
        // stop the rest.
        for (String aName : sUserSpecifiedFiles.split(";")) {
            File aFile = FilePath.findFile(aName);
            TinaDocument aDocument = null;
            if (aFile == null) {
                MessageLogger.getInstance().writeError(this, "File not found: " + aName);
            } else if (sImportType == null) {
                aDocument = openDocument(aFile);
            } else {
                // The first importer in registration order whose extension key or import type
                // equals the requested type, so romanProgramInfo selects the Roman importer by its
                // import type.
                TinaImportAction aImporter = fImporters.entrySet().stream()
                        .filter(e -> e.getKey().equals(sImportType) || sImportType.equals(e.getValue().getImportType()))
                        .map(Map.Entry::getValue).findFirst().orElse(null);
                if (aImporter == null) {
                    MessageLogger.getInstance().writeError(this, "No importer for type " + sImportType);
                } else {
                    aDocument = importDocument(aFile, aImporter);
                }
            }
            // A missing file, a missing importer or a failed open or import marks the run failed
            // and skips every later step for that file.
            if (aDocument == null) {
                fOpenFailed = true;
                continue;
            }
            // Steps run in a fixed order: difference, export, developer actions, run-all tools.
            if (isDifferencing()) {
                difference(aDocument);
            }
            if (sExportTypes != null) {
                export(aDocument);
            }
            if (sActionTypes != null) {
                for (String aAction : sActionTypes.split(",")) {
                    // An unrecognized action is logged but does not mark the run failed.
                    if (!aDocument.doDeveloperAction(aAction.trim())) {
                        MessageLogger.getInstance().writeError(this, "Unrecognized action: \"" + aAction + "\"");
                    }
                }
            }
            if (sRunAll) {
                // Unlike Batch, these run on the calling thread, one after the other, with no way
                // to stop them.
                for (TinaTool aTool : fRunAllTools) {
                    aTool.run(aDocument);
                }
            }
        }
    }

    private void difference(TinaDocument aDocument) {
        // The baseline is re-read for every document; a missing baseline takes the same path as an
        // unreadable one, marking the run failed and skipping the report.
        File aBaseline = FilePath.findFile(sDiffWith);
        try {
            if (aBaseline == null) {
                throw new java.io.FileNotFoundException(sDiffWith);
            }
            fDiffWithProposal = readDocument(aBaseline);
        } catch (Exception e) {
            fOpenFailed = true;
            MessageLogger.getInstance().writeError(this, "Baseline " + sDiffWith + " could not be read: " + e);
            return;
        }
        // DifferenceManager gets the baseline root first and the new document's root second.
        reportDifferences(new DifferenceManager(fDiffWithProposal.getRootElement(), aDocument.getRootElement()),
                aDocument, fDiffWithProposal);
    }

    protected abstract void reportDifferences(DifferenceManager aDifferences, TinaDocument aNewDocument, TinaDocument aOldDocument);

    private void export(TinaDocument aDocument) {
        // Exports go to FilePath's output directory when one is set, otherwise beside the
        // document, and the directory is created when missing.
        File aDirectory = FilePath.getOutputDirectory() != null ? FilePath.getOutputDirectory() : aDocument.getDirectory(true);
        aDirectory.mkdirs();
        List<TinaExportAction> aExports = getExportActions(aDocument);
        for (String aType : sExportTypes.split(",")) {
            // "pdf, xml" asks for pdf then xml; a type with no matching export only warns, while
            // exportTo returning false or throwing marks the run failed.
            TinaExportAction aExport = aExports.stream().filter(e -> e.getType().equals(aType.trim())).findFirst().orElse(null);
            try {
                if (aExport == null) {
                    MessageLogger.getInstance().writeWarning(this, "No export of type " + aType + " for " + aDocument);
                } else if (!aExport.exportTo(aDirectory)) {
                    fOpenFailed = true;
                }
            } catch (Exception e) {
                fOpenFailed = true;
                MessageLogger.getInstance().writeError(this, "Export " + aType + " of " + aDocument + " failed", e);
            }
        }
    }
}
