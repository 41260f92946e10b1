/*
 * Starts and runs the proposal tool: main turns command-line options into system properties and
 * controller settings, copies console output into rotating log files, fixes the locale and time
 * zone, then builds an AptController and initializes it. The controller registers HST, JWST and
 * Roman document models, tools and importers according to which features are enabled, and it
 * builds one help menu per mission from many small actions that open help pages. Version text
 * comes from the APT.properties resource, an optional patch jar manifest and an override property,
 * all read in static blocks whose source order matters. Recently retrieved programs are stored in
 * preferences as labels such as "1234 (JWST) ...", which are later parsed back into a program
 * number and a mission to rebuild the retrieve menu.
 */
package edu.belsavel.apt.controller;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.aladin.AladinTool;
import edu.belsavel.apt.APTServers;
import edu.belsavel.apt.ConnectionManager;
import edu.belsavel.apt.DuplicationTool;
import edu.belsavel.apt.PdfTool;
import edu.belsavel.apt.ProposalLibrary;
import edu.belsavel.apt.SubmissionClient;
import edu.belsavel.apt.controller.actions.SaveAsAlternateMissionAction;
import edu.belsavel.apt.model.AptDocument;
import edu.belsavel.apt.model.ProposalSpecification;
import edu.belsavel.apt.utilities.Feature;
import edu.belsavel.apt.utilities.compatibility.Project;
import edu.belsavel.apt.view.AptBrowser;
import edu.belsavel.bot.tool.BotTool;
import edu.belsavel.hst.apt.model.HstProposalInformation;
import edu.belsavel.hst.apt.model.HstProposalPhase;
import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlanner;
import edu.belsavel.hst.rps2.parser.PropImportAction;
import edu.belsavel.interfaces.proper.ProPerClient;
import edu.belsavel.jwst.apt.actions.JwstProposalSpecificationActions;
import edu.belsavel.jwst.apt.adapter.JwstVPAdapter;
import edu.belsavel.jwst.apt.jaxb.ObjectFactory;
import edu.belsavel.jwst.apt.model.ImportJwstXmlAction;
import edu.belsavel.jwst.apt.model.JwstProposalSpecification;
import edu.belsavel.jwst.apt.model.prd.PrdManager;
import edu.belsavel.jwst.apt.util.JwstHelpInfo;
import edu.belsavel.jwst.tool.timeline.JwstVisitTimelineTool;
import edu.belsavel.mpt.MsaPlanningTool;
import edu.belsavel.roman.apt.adapter.RomanVPAdapter;
import edu.belsavel.roman.apt.io.file.RomanProgrammaticInfoImportAction;
import edu.belsavel.roman.apt.model.RomanProposalSpecification;
import edu.belsavel.roman.apt.util.RomanHelpInfo;
import edu.belsavel.roman.apt.versioning.RomanCompatibility;
import edu.belsavel.roman.prd.RomanPrdManager;
import edu.belsavel.tina.TinaViewConstants;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.AptPreferences;
import edu.belsavel.tina.controller.TinaPreferences;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaExportAction;
import edu.belsavel.tina.scripting.export.AptScriptExportHelper;
import edu.belsavel.tina.tools.TargetConfirmationExportTool;
import edu.belsavel.tina.util.TinaActionList;
import edu.belsavel.tina.util.TinaMenuItem;
import edu.belsavel.tina.view.TinaBrowser;
import edu.belsavel.util.HstPhase1HelpInfo;
import edu.belsavel.util.HstPhase2HelpInfo;
import edu.belsavel.utilities.BrowserLauncher;
import edu.belsavel.utilities.EmptyUtils;
import edu.belsavel.utilities.ExitStatus;
import edu.belsavel.utilities.FileExtensionFilter;
import edu.belsavel.utilities.FilePath;
import edu.belsavel.utilities.SystemProperties;
import edu.belsavel.utilities.differences.DifferenceManager;
import edu.belsavel.utilities.io.TeePrintStream;
import edu.belsavel.utilities.jdombinding.JdomBindingFactory;
import edu.belsavel.utilities.jdombinding.MissingBindingException;
import edu.belsavel.utilities.metrics.PerformanceMetricAction;
import edu.belsavel.utilities.metrics.PerformanceMetrics;
import edu.belsavel.utilities.view.TinaOptionPane;
import edu.belsavel.visitplanner.VpTool;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.output.support.AbstractXMLOutputProcessor;
import org.jdom2.output.support.FormatStack;
import org.jdom2.util.NamespaceStack;

/**
 * Extends the shared Tina controller with this tool's menus, document models, plug-in tools,
 * version reporting and command-line startup. The help actions are instance fields, so they
 * already exist when the menu builders below reference them.
 */
public class AptController extends AbstractTinaController {

  static {
    // Sets the inherited static document type name when the class loads, before any controller
    // exists.
    sDocumentTypeName = "Proposal";
  }

  private static final String BELSAVEL_BASE_URL = "https://www.observatory.example/";

  /**
   * Prefix for the JWST example files: createJwstProposalUrlAction appends the program number and
   * ".aptx", while the Roman prefix below gets ".apt" instead.
   */
  private static final String JWST_EXAMPLE_PROPOSAL_URL = BELSAVEL_BASE_URL + "jwst/phase2-public/";
  private static final String ROMAN_EXAMPLE_PROPOSAL_URL = BELSAVEL_BASE_URL + "roman/phase2-public/";
  /**
   * Lazily filled cache of acknowledgement lines. Because it is static, every controller shares
   * it; it stays null until getApplicationAcknowledgements first runs.
   */
  private static List<String> fAcknowledgements = null;

  /**
   * Root and child element names that readAcknowledgements expects; a resource whose root has any
   * other name yields no entries at all.
   */
  private static final String ACKNOWLEDGEMENTS_ELEMENT = "Acknowledgements";
  private static final String ACKNOWLEDGEMENT_ELEMENT = "Acknowledgement";
  private static final String ACKNOWLEDGEMENTS_RESOURCE = "/resources/AptAcknowledgements.xml";

  /**
   * Compares version strings by major release only. "version 21.1.1.0.0" and "version 21.1.3" both
   * reduce to "21.1" and compare equal, while "version 21.2.0" reduces to "21.2" and is ranked
   * against "21.1" by the project's numeric comparator. A string without a space reduces to "999".
   */
  static final Comparator<String> VERSION_COMPARATOR = (lhs, rhs) -> Project.VersionComparator.numericVersionComparator.compare(
      extractMajorReleaseInfo(lhs), extractMajorReleaseInfo(rhs));

  /**
   * Extracts major release information from a version string.
   * <p>
   * Parses a version string (e.g., "version 21.1.1.0.0") and returns a normalized major version
   * (e.g., "21.1") for numeric comparison. Handles splits on spaces and dots; errors yield empty
   * string or capped versions.
   * </p>
   *
   * @param version the full version string to parse, e.g., "version 21.1.1.0.0"; null returns ""
   * @return the major version part, e.g., "21.1"; "" if null, "999" if invalid
   */
  static String extractMajorReleaseInfo(String version) {
    // Handle null input
    if (version == null) {
      return "";
    }

    // Split on spaces: ["version", "21.1.1.0.0"]
    String[] parts = version.split(" ");

    // Ensure version part exists, cap as future if not
    if (parts.length < 2) {
      return "999";
    }

    // Take version part: "21.1.1.0.0"
    String versionPart = parts[1];

    // Find major version
    int firstDot = versionPart.indexOf('.');
    // With no dot at all, firstDot is -1 and the search starts at index 0, so secondDot is also -1
    // and "version 21" returns "21" unchanged.
    int secondDot = versionPart.indexOf('.', firstDot + 1);

    // Return early if no second dot
    if (secondDot == -1) {
      return versionPart;
    }

    // Slice at second dot: "21.1"
    return versionPart.substring(0, secondDot);
  }

  /*
   * Builds the HTTP user-agent string from the APT version, the operating system and the JRE version.
   */
  private static String getAgent(String aVersionString) {
    String aOsName = System.getProperty("os.name");
    String aOsVersionString = System.getProperty("os.version");
    // Example: version "19.0" on a Linux 5.15 host with Java 17.0.2 gives "apt/19.0 (Linux 5.15;
    // U; JRE 17.0.2)".
    return String.format("apt/%s (%s %s; U; JRE %s)",
        aVersionString, aOsName, aOsVersionString, System.getProperty("java.version"));
  }

  /**
   * Reads the properties in the user's ~/.aptrc file, if it is readable.
   */
  private static Properties getAptrcProperties() {
    // Returns an empty Properties object when the file is absent or unreadable, so main can load
    // the result without checking for it; read errors are only printed.
    Properties aptrcProperties = new Properties();
    File aptrc = new File(System.getProperty("user.home") + "/.aptrc");
    if (aptrc.canRead()) try (InputStream in = new FileInputStream(aptrc)) {
      aptrcProperties.load(in);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return aptrcProperties;
  }

  // Release information read once from the APT.properties resource.
  private final static Properties fProperties = new Properties();

  static {
    // This block must stay above fVersion, fStatus and fDetailedVersion in the source, because
    // static initializers run in source order and those fields read fProperties when the class
    // loads.
    try (final InputStream aPropertiesStream = AptController.class.getResourceAsStream("/resources/APT.properties")) {
      fProperties.load(aPropertiesStream);
    } catch (IOException ex) {
      // Default values will be used if the file could not be read
      System.err.println("Failed to load APT properties file: " + ex);
    }
  }

  /**
   * Falls back to "19.0" when the property is missing. fCycle, the log file names, the user agent
   * and the version strings are all derived from this value.
   */
  private static final String fVersion = fProperties.getProperty("apt.version", "19.0"); // Default value in case the property is missing

  /**
   * Status and detailed version default to empty strings; getHstAptApplicationVersion then prints
   * an empty field between two spaces.
   */
  private static final String fStatus = fProperties.getProperty("apt.version.status", "");

  private static final String fDetailedVersion = fProperties.getProperty("apt.version.detailed", "");

  static {
    // Placed after fVersion so the agent is built from the loaded version. The JDK URL connection
    // classes read the http.agent property for the User-Agent header of requests made later.
    System.setProperty("http.agent", getAgent(fVersion));
  }

  /**
   * Appended with no separator straight after the version in getHstAptApplicationVersion; it stays
   * empty when no patch jar is found.
   */
  private static String fPatch = "";

  /**
   * Icons for the What's New, Roadmap and Feedback actions. Each one stays null when its image
   * resource cannot be loaded, and the actions are then built with a null icon. Static
   * initializers run before any instance field, so the icons are ready when the actions are
   * created.
   */
  static Icon sWhatsNewIcon = null;
  static Icon sRoadmapIcon = null;
  static Icon sJwstReadmeIcon = null;
  static Icon sFeedbackIcon = null;

  static {
    try {
      sWhatsNewIcon = new ImageIcon(AptController.class.getResource("/resources/images/NewIcon.png"));
    } catch (Exception e) {
      // if resource is invalid icon will be null
    }
    try {
      sRoadmapIcon = new ImageIcon(AptController.class.getResource("/resources/images/Compass2.gif"));
    } catch (Exception e) {
      // if resource is invalid icon will be null
    }
    try {
      sJwstReadmeIcon = new ImageIcon(AptController.class.getResource("/resources/images/jwsticon2.gif"));
    } catch (Exception e) {
      // if resource is invalid icon will be null
    }
    try {
      sFeedbackIcon = new ImageIcon(AptController.class.getResource("/resources/images/Feedback.png"));
    } catch (Exception e) {
      // if resource is invalid icon will be null
    }
  }

  /**
   * Cycle number: the text before the first dot of fVersion, so "19.0" gives "19". This requires
   * fVersion to contain a dot.
   */
  private static final String fCycle = fVersion.substring(0, fVersion.indexOf('.'));

  /**
   * Every help action that holds a string address goes through this method, so a subclass can
   * change how those pages are opened in one place.
   */
  protected void openURL(String aURL) {
    BrowserLauncher.openURL(aURL, true);
  }

  /**
   * When true, initialize quits once the batch actions finish, and checkServicesAreAvailable exits
   * when the ProPer export is unavailable. The field is public and mutable, so callers can clear
   * it before initialize runs.
   */
  public static boolean exitAfterBatchRun = true;

  /**
   * Path of the console log file chosen by configureOutputLog. It is set even when the file cannot
   * be opened, and it stays null when maxLogs is 0 or the log folder cannot be created.
   */
  public static String sLOG_FILE = null;

  /**
   * Set by the --cer option. When true, fatal startup errors in main and initialize leave the
   * thread sleeping in a loop instead of exiting, and checkServicesAreAvailable does not exit.
   */
  private static boolean cer = false;

  // Read the patch number from the manifest of the patch jar, if one is installed.
  static {
    try {
      // Looks in classes first and only then in Libraries. Any failure, including a jar whose
      // manifest has no Patches section, is caught and reported as "No patch found", and fPatch
      // keeps its empty value.
      File aPatchJar = new File("classes/APTPatches.jar");
      if (!aPatchJar.exists()) {
        aPatchJar = new File("Libraries/APTPatches.jar");
      }
      if (aPatchJar.exists()) {
        try (JarFile aJar = new JarFile(aPatchJar)) {
          fPatch = aJar.getManifest().getAttributes("Patches").getValue("PatchNumber");
        }
        System.out.println("Found patch number: " + fPatch);
      }
    } catch (Exception e) {
      System.out.println("No patch found");
    }
  }

  /**
   * Asks which program to retrieve. When retrieveFromWeb returns an empty Optional nothing
   * happens; otherwise the proposal is fetched, recorded as a recent retrieval and the top tool is
   * made active.
   */
  protected Action RetrieveAction = new PerformanceMetricAction("Retrieve using Program ID...") {
    {
      putValue(SHORT_DESCRIPTION, "Retrieve and open current operational version from the Observatory");
      putValue(MNEMONIC_KEY, KeyEvent.VK_R);
    }

    public void actionPerformedMetrics(ActionEvent ae) {
      // Select the available proposal to retrieve, prompting the user if necessary.
      var aAvailableProposal = RetrieveFromBelsaVel.retrieveFromWeb();

      aAvailableProposal.ifPresent(theAvailableProposal -> {
        retrieveDocumentFromWeb(theAvailableProposal); // Retrieve the available proposal.
        setActiveTool(fTopTool);
      });
    }
  };

  /**
   * Lets a developer type a free-form command that the current document interprets; its keyboard
   * shortcut is assigned in addActionAccelerators.
   */
  protected Action DeveloperQuickAction = new PerformanceMetricAction("Developer quick action") {
    {
      putValue(SHORT_DESCRIPTION, "Developer quick action");
      putValue(MNEMONIC_KEY, KeyEvent.VK_X);
    }

    public void actionPerformedMetrics(ActionEvent ae) {
      // Both the context and a current document are needed, otherwise a message is shown. A
      // cancelled or empty input does nothing, and a false result from doDeveloperAction reports
      // the command as unrecognized.
      if (AptController.this.getContext() == null || getContext().getCurrentDocument() == null) {
        TinaOptionPane.showMessageDialog(null, "No proposal selected.");
        return;
      }

      TinaDocument aTinaDocument = getContext().getCurrentDocument();
      String aCommand = TinaOptionPane.showInputDialog("Command:");

      if (aCommand != null && !aCommand.isEmpty()) {
        if (!aTinaDocument.doDeveloperAction(aCommand)) {
          TinaOptionPane.showMessageDialog(null, "Unrecognized action: \"" + aCommand + "\"");
        }
      }
    }
  };

  /**
   * The tooltip reads getApplicationShortVersion once, at construction, so an apt.version.override
   * property set afterwards does not change it.
   */
  public Action WhatsNewAction = new PerformanceMetricAction("What's New", sWhatsNewIcon) {
    {
      putValue(SHORT_DESCRIPTION, "What's new in APT " + getApplicationShortVersion());
    }

    public void actionPerformedMetrics(ActionEvent ae) {
      // The current document is cast directly, so every document that can be current here must be
      // a ProposalSpecification or null.
      ProposalSpecification aDoc = (ProposalSpecification) fContext.getCurrentDocument();
      // Roman is tested before JWST, so with no open document and both features enabled, Roman
      // help opens. Every other document falls through to the HST branch, which casts its proposal
      // information to HstProposalInformation; with no document there, the Phase II page opens.
      if ((aDoc == null && Feature.ROMAN.isEnabled()) || (aDoc instanceof RomanProposalSpecification)) {
        openURL(RomanHelpInfo.PROP_ROMAN_WHATS_NEW.getUrl());
      } else if ((aDoc == null && Feature.JWST.isEnabled()) || (aDoc instanceof JwstProposalSpecification)) {
        openURL("https://helpdesk.observatory.example/jwst?id=kb_article&sys_id=981fb1c1db093700fb50f9baae9619b6");
      } else {
        var aInfo = aDoc == null ? null : (HstProposalInformation) aDoc.getProposalInformation();
        if (aInfo != null && aInfo.getProposalPhase() == HstProposalPhase.PHASE1MODE) {
          HstPhase1HelpInfo.PHASEI_WHATS_NEW.displayHelp();
        } else {
          HstPhase2HelpInfo.PHASEII_WHATS_NEW.displayHelp();
        }
      }
    }
  };

  public Action RoadmapAction = new PerformanceMetricAction("Roadmap", sRoadmapIcon) {
    {
      putValue(SHORT_DESCRIPTION, "Step-by-step proposal writing instuctions");
    }

    @Override
    public void actionPerformedMetrics(ActionEvent ae) {
      ProposalSpecification aDoc = (ProposalSpecification) fContext.getCurrentDocument();
      if ((aDoc == null && Feature.ROMAN.isEnabled()) || (aDoc instanceof RomanProposalSpecification)) {
        openURL(RomanHelpInfo.PROP_ROADMAP.getUrl());
      } else if ((aDoc == null && Feature.JWST.isEnabled()) || (aDoc instanceof JwstProposalSpecification)) {
        openURL(JwstHelpInfo.ROADMAP.getUrl());
      } else {
        var aInfo = aDoc == null ? null : (HstProposalInformation) aDoc.getProposalInformation();
        if (aInfo != null && aInfo.getProposalPhase() == HstProposalPhase.PHASE1MODE) {
          HstPhase1HelpInfo.PHASEI_ROADMAP.displayHelp();
        } else {
          HstPhase2HelpInfo.PHASEII_ROADMAP.displayHelp();
        }
      }
    }
  };

  /**
   * The fixed HST actions below ignore the current document and always open the named page;
   * createHstHelpActions places them in the What's New and Roadmap submenus.
   */
  public Action HstWhatsNewPhaseIAction = new PerformanceMetricAction("Phase I What's New") {
    public void actionPerformedMetrics(ActionEvent ae) {
      HstPhase1HelpInfo.PHASEI_WHATS_NEW.displayHelp();
    }
  };

  public Action HstWhatsNewPhaseIIAction = new PerformanceMetricAction("Phase II What's New") {
    public void actionPerformedMetrics(ActionEvent ae) {
      HstPhase2HelpInfo.PHASEII_WHATS_NEW.displayHelp();
    }
  };

  public Action HstRoadmapPhaseIAction = new PerformanceMetricAction("Phase I Roadmap") {
    public void actionPerformedMetrics(ActionEvent ae) {
      HstPhase1HelpInfo.PHASEI_ROADMAP.displayHelp();
    }
  };

  public Action HstRoadmapPhaseIIAction = new PerformanceMetricAction("Phase II Roadmap") {
    public void actionPerformedMetrics(ActionEvent ae) {
      HstPhase2HelpInfo.PHASEII_ROADMAP.displayHelp();
    }
  };

  /**
   * completeInitialization registers the constraint method of this anonymous subclass with Cosi,
   * so the action's enabled state follows the connection state.
   */
  public Action FeedbackAction = new PerformanceMetricAction("Feedback", sFeedbackIcon) {
    {
      putValue(SHORT_DESCRIPTION, "Send feedback to the APT developers");
      Cosi.completeInitialization(this, PerformanceMetricAction.class);
    }

    public void actionPerformedMetrics(ActionEvent ae) {
      // Opens a new Feedback window on each use, passing the current document, which may be null,
      // and the preferences.
      new Feedback((ProposalSpecification) fContext.getCurrentDocument(), getTinaPreferences()).showWindow();
    }

    @CosiConstraint
    private void constrainEnabled() {
      // The enabled state and the tooltip come from the same online check, so a disabled item
      // shows the explanation of why it cannot be used.
      setEnabled(ConnectionManager.isOnLine());
      putValue(SHORT_DESCRIPTION, ConnectionManager.isOnLine() ? "Send feedback to the APT developers"
          : "<html><b>Unable to contact the Observatory server</b>.<br><br>The server could be down, but please check your network connection.<br>If your institution uses an HTTP proxy, please set it in APT preferences.</html>");
    }
  };

  /**
   * The help actions from here on open fixed pages or pages named by the help info enums. The WFC3
   * item passes its address to openURL, while the other HST instrument items call displayHelp.
   */
  public Action HstFAQAction = new PerformanceMetricAction("FAQ and Knowledge Base") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL("https://helpdesk.observatory.example/hst?id=kb_category&kb_category=1c59c1e4db846b88fb50f9baae96199c");
    }
  };

  public Action HstCPHelpAction = new PerformanceMetricAction("Phase I Call for Proposals") {
    public void actionPerformedMetrics(ActionEvent ae) {
      HstPhase1HelpInfo.TOP.displayHelp();
    }
  };

  public Action HstPrimerHelpAction = new PerformanceMetricAction("HST Primer") {
    public void actionPerformedMetrics(ActionEvent ae) {
      HstPhase1HelpInfo.PRIMER.displayHelp();
    }
  };

  public Action HstPIIINSTRHelpAction = new PerformanceMetricAction("Phase II Instructions") {
    public void actionPerformedMetrics(ActionEvent ae) {
      HstPhase2HelpInfo.PII_INSTR.displayHelp();
    }
  };

  public Action ACSHelpAction = new PerformanceMetricAction("ACS") {
    public void actionPerformedMetrics(ActionEvent ae) {
      HstPhase1HelpInfo.IHB_ACS.displayHelp();
    }
  };

  public Action COSHelpAction = new PerformanceMetricAction("COS") {
    public void actionPerformedMetrics(ActionEvent ae) {
      HstPhase1HelpInfo.IHB_COS.displayHelp();
    }
  };

  public Action FGSHelpAction = new PerformanceMetricAction("FGS") {
    public void actionPerformedMetrics(ActionEvent ae) {
      HstPhase1HelpInfo.IHB_FGS.displayHelp();
    }
  };

  public Action STISHelpAction = new PerformanceMetricAction("STIS") {
    public void actionPerformedMetrics(ActionEvent ae) {
      HstPhase1HelpInfo.IHB_STIS.displayHelp();
    }
  };

  public Action WFC3HelpAction = new PerformanceMetricAction("WFC3") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(HstPhase1HelpInfo.IHB_WFC3.getUrl());
    }
  };

  public Action HstGeneralAptHelpAction = new PerformanceMetricAction("APT General Help") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL("https://www.observatory.example/scientific-community/software/astronomers-proposal-tool-apt/hst-training-materials#section-aa2e523d-0ab4-4137-9c00-ef162ed124ed");
    }
  };

  public Action HstPhaseIHelpAction = new PerformanceMetricAction("Phase I Specific APT Training Materials") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL("https://www.observatory.example/scientific-community/software/astronomers-proposal-tool-apt/hst-training-materials#section-0bf8d981-73ab-4b63-a859-bead23b10f8f");
    }
  };

  public Action HstPhaseIIHelpAction = new PerformanceMetricAction("Phase II Specific APT Training Materials") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL("https://www.observatory.example/scientific-community/software/astronomers-proposal-tool-apt/hst-training-materials#section-ce688393-17fc-47cc-8673-48d67042d1dd");
    }
  };

  public Action HstAladinHelpAction = new PerformanceMetricAction("Aladin Interface Training Materials") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL("https://www.observatory.example/scientific-community/software/astronomers-proposal-tool-apt/hst-training-materials#section-9149a2ad-aa7d-47f6-a75c-09e0742dd92f");
    }
  };

  /**
   * Names of system properties and the help address shared with processArguments and showUsage.
   * FORCELOAD_PROPERTY is read by isForceLoad and written by setForceLoad, ADDRESS_DISABLED is set
   * by -noaddress, and APT_VERSION_OVERRIDE is read by getApplicationShortVersion.
   */
  public static final String FORCELOAD_PROPERTY = "apt.forceload";
  public static final String ADDRESS_DISABLED = "hst.address.disabled";
  public static final String APT_VERSION_OVERRIDE = "apt.version.override";
  public static final String COMMAND_LINE_URL = "https://wiki.observatory.example/display/aptuser/APT+Command+Line+Arguments";

  public Action AptCommandLineParametersAction = new PerformanceMetricAction("APT Command Line Parameters") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(COMMAND_LINE_URL);
    }
  };

  public Action JwstWhatsNewAction = new PerformanceMetricAction("JWST What's New") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL("https://helpdesk.observatory.example/jwst?id=kb_article&sys_id=981fb1c1db093700fb50f9baae9619b6");
    }
  };

  public Action JwstRoadmapAction = new PerformanceMetricAction("Roadmap") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(JwstHelpInfo.ROADMAP.getUrl());
    }
  };

  public Action JwstHelpDeskAction = new PerformanceMetricAction("Help Desk") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL("https://helpdesk.observatory.example/jwst");
    }
  };

  public Action JwstFaqAction = new PerformanceMetricAction("FAQ and Knowledge Base") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL("https://helpdesk.observatory.example/jwst?id=kb_category&kb_category=65120d7edb208b84fb50f9baae961902");
    }
  };

  public Action JwstCPAction = new PerformanceMetricAction("Call for Proposals") {
    @Override
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(JwstHelpInfo.CALL_FOR_PROPOSALS.getUrl());
    }
  };

  public Action JwstOverviewAction = new PerformanceMetricAction("Overview of APT") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL("https://jwst-docs.observatory.example/display/latest/JWST+Astronomers+Proposal+Tool+Overview");
    }
  };

  public Action JwstTemplateGuidesAction = new PerformanceMetricAction("APT Template Guides") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(JwstHelpInfo.TEMPLATE_GUIDE.getUrl());
    }
  };

  public Action JwstPrimerHelpAction = new PerformanceMetricAction("JWST Observatory") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL("https://jwst-docs.observatory.example/display/Latest/JWST+Observatory+Hardware");
    }
  };

  public Action MiriHelpAction = new PerformanceMetricAction("MIRI") {
    @Override
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(JwstHelpInfo.MIRI.getUrl());
    }
  };

  public Action NircamHelpAction = new PerformanceMetricAction("NIRCam") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(JwstHelpInfo.NIRCAM.getUrl());
    }
  };

  public Action NirspecHelpAction = new PerformanceMetricAction("NIRSpec") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(JwstHelpInfo.NIRSPEC.getUrl());
    }
  };

  public Action NirissHelpAction = new PerformanceMetricAction("NIRISS") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(JwstHelpInfo.NIRISS.getUrl());
    }
  };

  public Action JwstTrainingMaterialsAction = new PerformanceMetricAction("APT Training Materials") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL("https://jwst-docs.observatory.example/display/Latest/JWST+APT+Video+Tutorials");
    }
  };

  public Action JwstAptHelpFeaturesAction = new PerformanceMetricAction("JWST APT Help Features") {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL("https://jwst-docs.observatory.example/display/Latest/JWST+APT+Help");
    }
  };

  /**
   * Each Roman action takes both its label and its page from the same RomanHelpInfo entry, so the
   * menu text and the opened page cannot drift apart.
   */
  public Action RomanWhatsNewAction = new PerformanceMetricAction(RomanHelpInfo.PROP_ROMAN_WHATS_NEW.getText()) {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(RomanHelpInfo.PROP_ROMAN_WHATS_NEW.getUrl());
    }
  };

  public Action RomanRoadmapAction = new PerformanceMetricAction(RomanHelpInfo.PROP_ROADMAP.getText()) {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(RomanHelpInfo.PROP_ROADMAP.getUrl());
    }
  };

  public Action RomanHelpDeskAction = new PerformanceMetricAction(RomanHelpInfo.PROP_HELP_DESK.getText()) {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(RomanHelpInfo.PROP_HELP_DESK.getUrl());
    }
  };

  public Action RomanFaqAction = new PerformanceMetricAction(RomanHelpInfo.PROP_FAQ_AND_KNOWLEDGE_BASE.getText()) {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(RomanHelpInfo.PROP_FAQ_AND_KNOWLEDGE_BASE.getUrl());
    }
  };

  public Action RomanCPAction = new PerformanceMetricAction(RomanHelpInfo.PROP_CALL_FOR_PROPOSALS.getText()) {
    @Override
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(RomanHelpInfo.PROP_CALL_FOR_PROPOSALS.getUrl());
    }
  };

  public Action RomanAptUserGuideAction = new PerformanceMetricAction(RomanHelpInfo.PROP_ROMAN_APT_USER_GUIDE.getText()) {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(RomanHelpInfo.PROP_ROMAN_APT_USER_GUIDE.getUrl());
    }
  };

  public Action RomanSimulationsAndEtcHandbookAction = new PerformanceMetricAction(RomanHelpInfo.PROP_ROMAN_SIMULATION_TOOLS_HANDBOOK.getText()) {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(RomanHelpInfo.PROP_ROMAN_SIMULATION_TOOLS_HANDBOOK.getUrl());
    }
  };

  public Action RomanWfiImagingInstrumentHandbookAction = new PerformanceMetricAction(RomanHelpInfo.PROP_ROMAN_WFI_IMAGING_MODE_USER_GUIDE.getText()) {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(RomanHelpInfo.PROP_ROMAN_WFI_IMAGING_MODE_USER_GUIDE.getUrl());
    }
  };

  public Action RomanWfiDataHandbookAction = new PerformanceMetricAction(RomanHelpInfo.PROP_ROMAN_WFI_DATA_HANDBOOK.getText()) {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(RomanHelpInfo.PROP_ROMAN_WFI_DATA_HANDBOOK.getUrl());
    }
  };

  public Action RomanWfiFIExposureTimeCalculatorAction = new PerformanceMetricAction(RomanHelpInfo.PROP_ROMAN_WFI_EXPOSURE_TIME_CALCULATOR.getText()) {
    public void actionPerformedMetrics(ActionEvent ae) {
      openURL(RomanHelpInfo.PROP_ROMAN_WFI_EXPOSURE_TIME_CALCULATOR.getUrl());
    }
  };

  /**
   * Marks the servers online before anything checks them, and starts connection monitoring only
   * outside batch mode. completeInitialization runs last, after every field initializer, so
   * constraint methods such as enableJwstPhaseOverride see fully built actions.
   */
  public AptController() {
    APTServers.setOnLine(true);
    if (!isBatchMode()) {
      APTServers.monitorConnection();
    }

    Cosi.completeInitialization(this, AptController.class);
  }

  @Override
  protected void addActionAccelerators() {
    super.addActionAccelerators();
    // Retrieve uses the platform action key with Alt and R. updateRecentProgramIdsMenu gives the
    // newest recent entry the same keys plus Shift, so the two shortcuts do not collide.
    RetrieveAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, TinaViewConstants.ACTIONKEYMASK | KeyEvent.ALT_DOWN_MASK));
    DeveloperQuickAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, TinaViewConstants.ACTIONKEYMASK | KeyEvent.ALT_DOWN_MASK));
  }

  @Override
  public AptPreferencePanel<?> getPreferencePanel(TinaPreferences aPreferences) {
    // The cast holds because createTinaPreferences always creates AptPreferences.
    return new AptPreferencePanel<>((AptPreferences) aPreferences);
  }

  @Override
  public File getTinaSessionFile() {
    // Session state is kept in APT.session directly under the user's home folder.
    return new File(System.getProperty("user.home"), "APT.session");
  }

  @Override
  public TinaPreferences createTinaPreferences() {
    return new AptPreferences();
  }

  @Override
  protected TinaActionList createFileActions() {
    TinaActionList aFileActions = super.createFileActions();

    // All the retrieve lists are built on every call, but only the Retrieve list is always
    // inserted: the JWST lists need the JWST feature and the Roman list needs the Roman feature.
    TinaActionList aRetrieveApproved = new TinaActionList(AptBrowser.RECENT_RETRIEVE_ACTIONS, "Retrieve from Observatory");
    TinaActionList aRetrieveDemo = new TinaActionList(AptBrowser.DEMO_RETRIEVE_ACTIONS, "JWST Demonstration Proposals");
    TinaActionList aRetrieveExamples = new TinaActionList("JWST Example Science Proposals");

    // Each instrument in the example map becomes its own submenu, in map order; MIRI and
    // Multi-Inst have empty lists and therefore give empty submenus.
    for (var entry : getExampleScienceProposalActions().entrySet()) {
      var tinaActionListPerInstrument = new TinaActionList(entry.getKey());
      for (Action action : entry.getValue()) {
        tinaActionListPerInstrument.add(new TinaMenuItem(action));
      }
      aRetrieveExamples.add(tinaActionListPerInstrument);
    }

    TinaActionList aRetrieveDemoRoman = new TinaActionList("Roman Demonstration Programs");
    aRetrieveDemoRoman.addAll(getRomanDemoProposalActions());

    // Insertion starts at position 3 and each later list goes one slot lower. With JWST and Roman
    // both enabled the lists sit at 3, 4, 5 and 6; with only Roman enabled, Retrieve is at 3 and
    // the Roman list at 4.
    int aIndex = 3;
    aFileActions.insertElementAt(aRetrieveApproved, aIndex);
    if (Feature.JWST.isEnabled()) {
      aFileActions.insertElementAt(aRetrieveDemo, ++aIndex);
      aFileActions.insertElementAt(aRetrieveExamples, ++aIndex);
    }
    if (Feature.ROMAN.isEnabled()) {
      aFileActions.insertElementAt(aRetrieveDemoRoman, ++aIndex);
    }

    return aFileActions;
  }

  @Override
  protected TinaActionList createEditActions() {
    TinaActionList aEditActions = super.createEditActions();

    // Insert the group actions before the last entry of the Edit menu.
    int aIndex = aEditActions.size();

    // Every insert below uses the same index, so each one pushes the earlier inserts down. The
    // result, ahead of the former last entry, is [BelsaVel-mode separator], separator, Group,
    // Ungroup. The list from the super class is expected to hold at least one entry, or the index
    // would be -1.
    aEditActions.insertElementAt(new TinaMenuItem(fEditSupport.UNGROUPACTION), aIndex - 1);

    aEditActions.insertElementAt(new TinaActionList("_Group Actions", "Group"), aIndex - 1);

    aEditActions.insertElementAt(new TinaMenuItem("_Separator"), aIndex - 1);

    if (isBelsavelMode()) {
      aEditActions.insertElementAt(new TinaMenuItem("_Separator"), aIndex - 1);
    }
    return aEditActions;
  }

  /*
   * Replaces the generic help menu with one help menu per enabled mission.
   */
  @Override
  protected TinaActionList createActionGroups() {
    // Drops the generic help group that the super class added, found by equality with a freshly
    // built one, then appends one help group per enabled mission, in the order HST, JWST, Roman.
    TinaActionList aActions = super.createActionGroups();

    aActions.remove(createHelpActions());

    if (Feature.HST.isEnabled()) {
      aActions.add(createHstHelpActions());
    }
    if (Feature.JWST.isEnabled()) {
      aActions.add(createJwstHelpActions());
    }
    if (Feature.ROMAN.isEnabled()) {
      aActions.add(createRomanHelpActions());
    }

    return aActions;
  }

  protected TinaActionList createHstHelpActions() {
    // Starts from the generic help list and gives it a mission-specific id, name and mnemonic H,
    // so the three help menus can sit side by side; JWST uses J and Roman uses R.
    TinaActionList aHelpActions = super.createHelpActions();
    TinaActionList aWhatsNew = new TinaActionList("What's New");
    TinaActionList aRoadmap = new TinaActionList("Roadmap");
    TinaActionList aInstrumentHelp = new TinaActionList("Instrument Help");

    aHelpActions.setId("HST_Help Actions");

    aHelpActions.setName("HST Help");
    aHelpActions.setMnemonic('H');

    aHelpActions.add(new TinaMenuItem(AboutAction, "_About"));
    aHelpActions.add(new TinaMenuItem(APTUpdater.DownloadUpdate));
    aHelpActions.add(new TinaMenuItem("_Separator"));
    aHelpActions.add(aWhatsNew);
    aWhatsNew.add(new TinaMenuItem(HstWhatsNewPhaseIAction));
    aWhatsNew.add(new TinaMenuItem(HstWhatsNewPhaseIIAction));
    aHelpActions.add(aRoadmap);
    aRoadmap.add(new TinaMenuItem(HstRoadmapPhaseIAction));
    aRoadmap.add(new TinaMenuItem(HstRoadmapPhaseIIAction));
    aHelpActions.add(new TinaMenuItem(FeedbackAction));
    aHelpActions.add(new TinaMenuItem(HstFAQAction));
    aHelpActions.add(new TinaMenuItem("_Separator"));
    aHelpActions.add(new TinaMenuItem(HstCPHelpAction));
    aHelpActions.add(new TinaMenuItem(HstPrimerHelpAction));
    aHelpActions.add(new TinaMenuItem(HstPIIINSTRHelpAction));
    aHelpActions.add(aInstrumentHelp);
    aInstrumentHelp.add(new TinaMenuItem(ACSHelpAction));
    aInstrumentHelp.add(new TinaMenuItem(COSHelpAction));
    aInstrumentHelp.add(new TinaMenuItem(FGSHelpAction));
    aInstrumentHelp.add(new TinaMenuItem(STISHelpAction));
    aInstrumentHelp.add(new TinaMenuItem(WFC3HelpAction));

    aHelpActions.add(new TinaMenuItem("_Separator"));
    aHelpActions.add(new TinaMenuItem(HstGeneralAptHelpAction));
    aHelpActions.add(new TinaMenuItem(HstPhaseIHelpAction));
    aHelpActions.add(new TinaMenuItem(HstPhaseIIHelpAction));
    aHelpActions.add(new TinaMenuItem(HstAladinHelpAction));

    // The command-line help item appears only in BelsaVel mode, and the Cosi debug item only when
    // apt.debug is "true", which processArguments sets for the -debug option.
    if (SystemProperties.isBelsaVelMode()) {
      aHelpActions.add(new TinaMenuItem(AptCommandLineParametersAction));
    }

    aHelpActions.add(new TinaMenuItem("_Separator"));
    aHelpActions.add(new TinaMenuItem(MemMonAction));

    if (Boolean.parseBoolean(System.getProperty("apt.debug", "false"))) {
      aHelpActions.add(CosiDebugTinaAction);
    }

    return aHelpActions;
  }

  protected TinaActionList createJwstHelpActions() {
    TinaActionList aHelpActions = super.createHelpActions();
    TinaActionList aInstrumentHelp = new TinaActionList("Instrument Help");

    aHelpActions.setId("JWST_Help Actions");
    aHelpActions.setName("JWST Help");
    aHelpActions.setMnemonic('J');

    aHelpActions.add(new TinaMenuItem(AboutAction, "_About"));
    aHelpActions.add(new TinaMenuItem(APTUpdater.DownloadUpdate));
    aHelpActions.add(new TinaMenuItem("_Separator"));
    aHelpActions.add(new TinaMenuItem(JwstWhatsNewAction));
    aHelpActions.add(new TinaMenuItem(JwstRoadmapAction));
    aHelpActions.add(new TinaMenuItem(JwstHelpDeskAction));
    aHelpActions.add(new TinaMenuItem(JwstFaqAction));
    aHelpActions.add(new TinaMenuItem("_Separator"));
    aHelpActions.add(new TinaMenuItem(JwstCPAction));
    aHelpActions.add(new TinaMenuItem(JwstOverviewAction));
    aHelpActions.add(new TinaMenuItem(JwstTemplateGuidesAction));
    aHelpActions.add(aInstrumentHelp);
    aInstrumentHelp.add(new TinaMenuItem(JwstPrimerHelpAction));
    aInstrumentHelp.add(new TinaMenuItem(MiriHelpAction));
    aInstrumentHelp.add(new TinaMenuItem(NircamHelpAction));
    aInstrumentHelp.add(new TinaMenuItem(NirspecHelpAction));
    aInstrumentHelp.add(new TinaMenuItem(NirissHelpAction));
    aHelpActions.add(new TinaMenuItem(JwstTrainingMaterialsAction));
    aHelpActions.add(new TinaMenuItem(JwstAptHelpFeaturesAction));
    aHelpActions.add(new TinaMenuItem("_Separator"));

    if (SystemProperties.isBelsaVelMode()) {
      aHelpActions.add(new TinaMenuItem(AptCommandLineParametersAction));
    }

    aHelpActions.add(new TinaMenuItem(MemMonAction));

    if (SystemProperties.isBelsaVelMode()) {
      // The phase-override item is added only in BelsaVel mode. enableJwstPhaseOverride enables it
      // only while a JWST document is current.
      aHelpActions.add(JwstProposalSpecificationActions.sOverridePhaseMenuItem);
    }

    if (Boolean.parseBoolean(System.getProperty("apt.debug", "false"))) {
      aHelpActions.add(CosiDebugTinaAction);
    }

    return aHelpActions;
  }

  protected TinaActionList createRomanHelpActions() {
    TinaActionList aHelpActions = super.createHelpActions();
    TinaActionList aInstrumentHelp = new TinaActionList("Instrument Help");

    aHelpActions.setId("Roman_Help Actions");
    aHelpActions.setName("Roman Help");
    aHelpActions.setMnemonic('R');

    aHelpActions.add(new TinaMenuItem(AboutAction, "_About"));
    aHelpActions.add(new TinaMenuItem(APTUpdater.DownloadUpdate));
    aHelpActions.add(new TinaMenuItem("_Separator"));
    aHelpActions.add(new TinaMenuItem(RomanWhatsNewAction));
    aHelpActions.add(new TinaMenuItem(RomanRoadmapAction));
    aHelpActions.add(new TinaMenuItem(RomanHelpDeskAction));
    aHelpActions.add(new TinaMenuItem(RomanFaqAction));
    aHelpActions.add(new TinaMenuItem("_Separator"));
    aHelpActions.add(new TinaMenuItem(RomanCPAction));
    aHelpActions.add(new TinaMenuItem(RomanAptUserGuideAction));
    aHelpActions.add(new TinaMenuItem(RomanSimulationsAndEtcHandbookAction));
    aHelpActions.add(new TinaMenuItem(RomanWfiImagingInstrumentHandbookAction));
    aHelpActions.add(new TinaMenuItem(RomanWfiDataHandbookAction));
    aHelpActions.add(new TinaMenuItem(RomanWfiFIExposureTimeCalculatorAction));
    aHelpActions.add(new TinaMenuItem("_Separator"));

    if (SystemProperties.isBelsaVelMode()) {
      aHelpActions.add(new TinaMenuItem(AptCommandLineParametersAction));
    }

    aHelpActions.add(new TinaMenuItem(MemMonAction));

    if (Boolean.parseBoolean(System.getProperty("apt.debug", "false"))) {
      aHelpActions.add(CosiDebugTinaAction);
    }

    return aHelpActions;
  }

  @CosiConstraint(priority = 40)
  private void enableJwstPhaseOverride() {
    // Enables the shared phase-override action only while a context exists and its current
    // document is a JWST proposal; any other document, or none, disables it.
    boolean aIsCurrentDocJwst = getContext() != null && getContext().getCurrentDocument() instanceof JwstProposalSpecification;
    JwstProposalSpecificationActions.sOverridePhaseAction.setEnabled(aIsCurrentDocJwst);
  }

  @Override
  protected TinaActionList createProminentControlActions() {
    TinaActionList aProminentControlActions = super.createProminentControlActions();
    // Adds the batch and stop controls after the controls from the super class.
    aProminentControlActions.add(new TinaMenuItem(BatchAction));
    aProminentControlActions.add(new TinaMenuItem(StopAction));
    return aProminentControlActions;
  }

  @Override
  protected TinaActionList createProminentHelpActions() {
    TinaActionList aHelpActions = super.createProminentHelpActions();
    // The prominent What's New and Roadmap entries use the document-aware actions, not the fixed
    // per-mission ones in the help menus.
    aHelpActions.add(new TinaMenuItem(WhatsNewAction));
    aHelpActions.add(new TinaMenuItem(RoadmapAction));
    aHelpActions.add(new TinaMenuItem("_Separator"));
    aHelpActions.add(new TinaMenuItem(FeedbackAction));
    return aHelpActions;
  }

  @Override
  protected TinaBrowser createBrowser() {
    // The browser is built from fActionGroups as it stands at that moment.
    return new AptBrowser(this, fActionGroups);
  }

  @Override
  public AptBrowser getTinaBrowser() {
    // The cast holds because createBrowser always returns an AptBrowser.
    return (AptBrowser) super.getTinaBrowser();
  }

  @Override
  protected FileExtensionFilter[] getFileExtensionFilters() {
    // Three file-type filters: proposals ending in apt or aptx, backups ending in aptbackup, and
    // XML files.
    FileExtensionFilter[] someFilters = new FileExtensionFilter[3];
    someFilters[0] = new FileExtensionFilter(false, true);
    someFilters[0].addExtension("apt");
    someFilters[0].addExtension("aptx");
    someFilters[1] = new FileExtensionFilter(false, true);
    someFilters[1].addExtension("aptbackup");
    someFilters[2] = new FileExtensionFilter(false, true);
    someFilters[2].addExtension("xml");
    return someFilters;
  }

  /**
   * Maps a file's root XML tag to a mission name for error messages. The keys match the root tags
   * that loadDocumentModelsAndPlugInHelpers registers per enabled mission, so a file for a
   * disabled mission fails with a missing binding for one of these tags.
   */
  private static final Map<String, String> xmlTagMissionNameMap = Map.of(
      "HSTProposal", "HST",
      "JwstProposal", "JWST",
      "RomanProgram", "Roman");

  @Override
  protected String getFileOpenErrorMsg(File aDocFile, Exception aParseProblem) {
    String aSubject = "Please verify the selected file is a properly formatted APT file.";

    // Only a missing binding for one of the three known root tags gets the mission message; for
    // example, tag "RomanProgram" gives "This version of APT does not support the Roman mission".
    // Every other problem keeps the generic advice.
    if (aParseProblem instanceof MissingBindingException) {
      String aTag = ((MissingBindingException) aParseProblem).getMissingBinding();
      if (xmlTagMissionNameMap.containsKey(aTag)) {
        String aMission = xmlTagMissionNameMap.get(aTag);
        aSubject = String.format("This version of APT does not support the %s mission", aMission);
      }
    }

    return String.format(
        "APT was unable to load the selected file: %1$s \n\n%2$s", aDocFile, aSubject);
  }

  @Override
  protected void reportURLOpenError(URL aUrl) {
    // Builds one multi-line message that names the URL and lists checks for the user, then writes
    // it as an error through the shared MessageLogger.
    String aErrorDetail = "APT was unable to load the selected URL: " + aUrl
        + "\n\n"
        + "Please double check your proposal number.\n"
        + "Please make sure you are connected to the internet.\n"
        + "Please make sure you can access the internet through any local firewalls.\n"
        + "If you need assistance, please contact your Program Coordinator or apt-help@observatory.example for help.";

    MessageLogger.getInstance().writeError(this, aErrorDetail, true);
  }

  @Override
  public List<TinaExportAction> getGenericExportActions(TinaDocument aDocument) {
    // Offers a single generic export, which saves the document as a different mission.
    return List.of(new SaveAsAlternateMissionAction(aDocument));
  }

  /**
   * Retrieves the given available proposal from its URL and records it as a recent retrieval.
   *
   * @param theAvailableProposal the proposal to retrieve.
   */
  private void retrieveDocumentFromWeb(ProposalLibrary.AvailableProposal theAvailableProposal) {
    try {
      // Get the mission and program ID from the available proposal.
      var aMission = APTServers.Mission.valueOf(theAvailableProposal.mission().name());
      int aId = theAvailableProposal.id();
      URL aURL = theAvailableProposal.url();

      // The recent-retrieval entry is added only when a URL is present and the inherited openURL
      // reports success. It is built from the document that this open has just made current.
      if (aURL != null && openURL(aURL) /* Retrieve and open the available proposal from the given URL. */) {
        // Add the available proposal to the list of recent retrievals.
        String aMenuItem = generateRecentRetrieveMenuItem(aId, aMission, (AptDocument) fContext.getCurrentDocument());
        addRecentProgramId(aMenuItem);
      }
    } catch (Exception aException) {
      MessageLogger.getInstance().writeError(this, aException.toString(), aException);
    }
  }

  private String generateRecentRetrieveMenuItem(int aId, APTServers.Mission aMission, AptDocument aDocument) {
    // Example: id 1234, mission JWST, PI last name "Abcdefghijk" and title "Deep Field Imaging
    // Survey" give "1234 (JWST) Abcdefgh - Deep Field Ima...". Without a document the entry is
    // just "1234".
    String aMenuItem = Integer.toString(aId);

    // If the document is null, return just the program ID
    if (aDocument == null) {
      return aMenuItem;
    }

    // Get the last name of the principal investigator and truncate it to 8 characters max
    String aPIName = aDocument.getPrincipalInvestigatorLastName();
    if (aPIName == null) {
      aPIName = "";
    }
    if (aPIName.length() > 8) {
      aPIName = aPIName.substring(0, 8);
    }

    // Get the proposal title and truncate it to 14 characters max
    // Add "..." at the end if it was truncated
    String aTitle = aDocument.getTitle();
    if (aTitle == null) {
      aTitle = "";
    }
    if (aTitle.length() > 14) {
      aTitle = aTitle.substring(0, 14) + "...";
    }

    // If we have a PI's name or a proposal title to show, we should add a space
    String aOptionalSpace = aPIName.isEmpty() && aTitle.isEmpty() ? "" : " ";

    // If we have the PI's name and a proposal title to show, we should add a dash
    String aOptionalDash = (!aPIName.isEmpty() && !aTitle.isEmpty()) ? " - " : "";

    return aId + " (" + aMission + ")" + aOptionalSpace + aPIName + aOptionalDash + aTitle;
  }

  /**
   * Checks for a newer version of the proposal and, if allowed, downloads it.
   */
  public String loadLatestVersionOfDocument(boolean aWaitForReply) {
    // A current document is required here. Without a document ID the answer stays "Continue" and
    // nothing is fetched.
    TinaDocument aTinaDoc = fContext.getCurrentDocument();
    String aProposalAction = "Continue";

    if (aTinaDoc.getDocumentID() != null) {
      aProposalAction = aTinaDoc.proposalActionBasedOnVersion(aWaitForReply);
      // Only the exact answer "Download Latest Version" closes the current document, and it does
      // so before the new copy is fetched; the closed document object is still used afterwards for
      // its ID and its file interface.
      if (Objects.equals(aProposalAction, "Download Latest Version")) {
        closeCurrentDocument(true);

        // Retrieve the latest version of the document from the web
        var aMission = switch (aTinaDoc.getFileInterface()) {
          case JDOM -> APTServers.Mission.HST;
          case JAXB -> APTServers.Mission.JWST;
        };
        var aProgramId = aTinaDoc.getDocumentID();
        var aAvailableProposal = RetrieveFromBelsaVel.getAvailableProposal(aMission, aProgramId);
        aAvailableProposal.ifPresent(theAvailableProposal -> retrieveDocumentFromWeb(theAvailableProposal));
      }
    }
    return aProposalAction;
  }

  @Override
  public String[] getApplicationAcknowledgements() {
    // Built only once. The tool's own lines come first, followed by each line from the super class
    // that is not already present. If the resource cannot be read, a single error line takes the
    // place of the tool's lines.
    if (fAcknowledgements == null) {
      String[] lAcknowledgements;
      try {
        lAcknowledgements = readAcknowledgements(ACKNOWLEDGEMENTS_RESOURCE);
      } catch (Exception lException) {
        lAcknowledgements = new String[] { "Could not read HST APT acknowledgements: " + lException.getMessage() };
      }
      fAcknowledgements = new Vector<>(Arrays.asList(lAcknowledgements));
      for (String lOtherAcknowledgement : super.getApplicationAcknowledgements()) {
        if (!fAcknowledgements.contains(lOtherAcknowledgement)) {
          fAcknowledgements.add(lOtherAcknowledgement);
        }
      }

    }
    // Returns a new array on each call, so callers cannot change the cached list through it.
    return fAcknowledgements.toArray(new String[] {});
  }

  @Override
  public String getApplicationVersion() {
    return getHstAptApplicationVersion();
  }

  public static String getHstAptApplicationVersion() {
    // PRD versions appear only in BelsaVel mode. Example: version "21.1.1" with patch "" and status
    // "", outside BelsaVel mode, gives "Version 21.1.1  " with two trailing spaces.
    String aPrdVersions = !isBelsavelMode() ? "" : String.format("JWST PRD: %s, Roman PRD: %s", PrdManager.getInstance().getCurrentVersion(), RomanPrdManager.getInstance().version());
    return String.format("Version %s%s %s %s", fVersion, fPatch, fStatus, aPrdVersions);
  }

  @Override
  public Comparator<String> getApplicationVersionComparator() {
    return VERSION_COMPARATOR;
  }

  @Override
  public String getApplicationShortVersion() {
    // When the apt.version.override property is set it replaces the release version. main embeds
    // this value in the startup and live message addresses and passes it to the architecture
    // check.
    return System.getProperty(APT_VERSION_OVERRIDE, fVersion);
  }

  @Override
  public String getApplicationDetailedVersion() {
    return fDetailedVersion;
  }

  /**
   * The text before the first dot of the release version, fixed when the class loads.
   */
  public String getCycle() {
    return fCycle;
  }

  public TinaDocument getDiffWithProposal() {
    return fDiffWithProposal;
  }

  /**
   * Force load, autoadjust and the phase override are kept in system properties, so any code in
   * the process can read them. Boolean.getBoolean counts only "true", in any letter case, as true.
   */
  public static boolean isForceLoad() {
    return Boolean.getBoolean(FORCELOAD_PROPERTY);
  }

  protected static void setForceLoad(boolean aForceLoad) {
    System.setProperty(FORCELOAD_PROPERTY, String.valueOf(aForceLoad));
  }

  public static boolean isAutoadjustMode() {
    return Boolean.getBoolean("apt.autoadjust");
  }

  protected static void setAutoadjustMode(boolean aAutoadjustMode) {
    System.setProperty("apt.autoadjust", String.valueOf(aAutoadjustMode));
  }

  /**
   * Returns null unless the property has been set, for example by processArguments storing
   * "draft", "submitted" or "approved" from -OverridePhase.
   */
  public static String getOverridePhase() {
    return System.getProperty("jwst.overridephase");
  }

  protected static void setOverridePhase(String aPhase) {
    System.setProperty("jwst.overridephase", aPhase);
  }

  /** Pretty-printing outputter with a three-space indent that uses the HstXMLOutputProcessor. */
  protected XMLOutputter getXMLOutputter() {
    XMLOutputter aOutputter = new XMLOutputter();
    aOutputter.setFormat(Format.getPrettyFormat().setIndent("   "));
    aOutputter.setXMLOutputProcessor(new HstXMLOutputProcessor());
    return aOutputter;
  }

  /**************************************************************************
   * Output processor that starts each element and each attribute on its own line.
   **************************************************************************
   */

  static protected class HstXMLOutputProcessor extends AbstractXMLOutputProcessor {
    /**
     * Writes a line break and the current indent before every element, ahead of the normal element
     * output, so the output begins with a line separator even before the root element.
     */
    @Override
    protected void printElement(Writer out, FormatStack fmt, NamespaceStack ns, Element element) throws IOException {
      write(out, fmt.getLineSeparator());
      write(out, fmt.getLevelIndent());
      super.printElement(out, fmt, ns, element);
    }

    @Override
    protected void printAttribute(Writer out, FormatStack fmt, Attribute attribute) throws IOException {

      // Attributes that were not specified are skipped when the format asks for specified
      // attributes only.
      if (!attribute.isSpecified() && fmt.isSpecifiedAttributesOnly()) {
        return;
      }

      // Each attribute goes on its own line, three spaces past its element's indent: an element at
      // indent "   " gets its attribute written as "      Name="value"", with the value escaped by
      // the format's rules.
      write(out, fmt.getLineSeparator());
      write(out, fmt.getLevelIndent());
      write(out, "   ");
      printQualifiedName(out,attribute);

      write(out, "=");
      write(out, "\"");
      attributeEscapedEntitiesFilter(out, fmt, attribute.getValue());
      write(out, "\"");

    }

    private void printQualifiedName(Writer out, Attribute attribute) throws IOException {

      // A null or empty namespace prefix writes the bare name; otherwise the name is written as
      // "prefix:name".
      final String namespacePrefix = attribute.getNamespace().getPrefix();
      if (namespacePrefix == null || namespacePrefix.isEmpty()) {
        write(out, attribute.getName());
      } else {
        write(out, namespacePrefix);
        write(out, ':');
        write(out, attribute.getName());
      }
    }
  }

  @Override
  public void initialize() {
    // The default and backup extensions are set before the super class initializes, so they are
    // already in place while it runs.
    setDefaultExtension("apt");
    setBackupExtension("aptbackup");
    super.initialize();

    // Both menu builders return at once while getTinaBrowser is null, so these calls only take
    // effect once a browser exists.
    updateRecentProgramIdsMenu();

    populateDemoMenu();

    System.setProperty("com.apple.mrj.application.apple.menu.about.name", "APT");
    if (getTinaBrowser() != null) {
      getTinaBrowser().setName("Astronomer's Proposal Tools " + getApplicationVersion());
    }

    try {
      // User actions run on the Swing event thread, and invokeAndWait blocks until they finish. In
      // batch mode with exitAfterBatchRun set, quit is called on that same thread right after
      // them.
      SwingUtilities.invokeAndWait(() -> {
        runUserSpecifiedActions();

        if (isBatchMode() && exitAfterBatchRun) {
          quit();
        }
      });
    } catch (Exception ex) {
      MessageLogger.getInstance().writeError(AptController.class, "Problem running specified actions: " + ex.getMessage());
      ex.printStackTrace();

      // With --cer, the thread sleeps in one-minute steps forever to keep the process running; an
      // interrupt is logged and ends the method. Without it, the process exits with status 1.
      if (cer) {
        try {
          //keep APT up to execute CER
          while (true) {
            Thread.sleep(60000);
          }
        } catch (InterruptedException lInterruptedException) {
          Logger.getLogger(AptController.class.getName()).log(Level.SEVERE, null, lInterruptedException);
        }
      } else
        ExitStatus.exit(1);
    }
  }

  @Override
  public String getApplicationName() {
    return "Astronomer's Proposal Tools";
  }

  /** Reads the acknowledgement from a resource and returns them in a list */
  protected String[] readAcknowledgements(String lAcknowledgementList) throws JDOMException, IOException {
    // Parses the named resource with SAXBuilder. If the root element is not Acknowledgements, an
    // empty array is returned; otherwise there is one entry per Acknowledgement child, in document
    // order.
    List<String> lAcknowledgements = new Vector<>();
    Document lDocument;
    try (InputStream lInputStream = getClass().getResourceAsStream(lAcknowledgementList)) {
      lDocument = new SAXBuilder().build(lInputStream);
    }
    Element lRoot = lDocument.getRootElement();
    if (lRoot.getName().equals(ACKNOWLEDGEMENTS_ELEMENT)) {
      List<Element> lAcknowledgementElements = lRoot.getChildren(ACKNOWLEDGEMENT_ELEMENT);
      for (Element lAcknowledgementElement : lAcknowledgementElements) {
        lAcknowledgements.add(lAcknowledgementElement.getText());
      }
    }

    return lAcknowledgements.toArray(new String[] {});
  }

  @Override
  protected void loadDocumentModelsAndPlugInHelpers() {
    try {
      // Registers one document model per enabled mission, with its display name and root XML tag.
      // Roman also maps two more root tags, WfirstProposal and RomanProposal, to its model.
      if (Feature.HST.isEnabled()) {
        addDocumentModel(HstProposalSpecification.class, "HST Proposal", "HSTProposal");
      }
      if (Feature.JWST.isEnabled()) {
        addDocumentModel(JwstProposalSpecification.class, "JWST Proposal", "JwstProposal");
      }
      if (Feature.ROMAN.isEnabled()) {
        RomanCompatibility.RPSDB.getName();
        addDocumentModel(RomanProposalSpecification.class, "Roman Proposal", "RomanProgram");
        JdomBindingFactory.addJdomBinding("WfirstProposal", RomanProposalSpecification.class);
        JdomBindingFactory.addJdomBinding("RomanProposal", RomanProposalSpecification.class);
      }
    } catch (Exception e) {
      // Any registration failure stops startup with an IllegalStateException that carries the
      // cause.
      throw new IllegalStateException("Could not add document model.", e);
    }

    // Checked only when assertions are enabled: at least one mission feature must be on.
    assert (!fDocumentModels.isEmpty());
  }

  /** Don't add the .previous file to the MRU list */
  @Override
  protected List<String> excludeFromRecentFilesList() {
    return Collections.singletonList(".previous");
  }

  @Override
  protected void loadPlugIns() {
    try {
      // Script export, the JAXB ObjectFactory and the HST orbit planner interface are registered
      // as plug-in helpers whatever features are enabled.
      addPlugInHelper(AptScriptExportHelper.class, AptScriptExportHelper.class.getName(), null);
      addPlugInHelper(ObjectFactory.class, ObjectFactory.class.getName(), null);

      addPlugInHelper(OrbitPlanner.class, OrbitPlanner.class.getName(), null);

      // Construct and catalog plugin tools
      AladinTool aladinTool = new AladinTool();
      BotTool botTool = new BotTool();
      final var jwstVpAdapter = new JwstVPAdapter();
      final var romanVpAdapter = new RomanVPAdapter();
      edu.belsavel.orbitplanner.OrbitPlanner orbitPlanner = new edu.belsavel.orbitplanner.OrbitPlanner();
      PdfTool pdfTool = new PdfTool();
      SubmissionClient submissionClient = new SubmissionClient();
      VpTool vpTool = new VpTool();
      TargetConfirmationExportTool targetConfirmationExportTool = new TargetConfirmationExportTool();
      DuplicationTool duplicationTool = new DuplicationTool();
      final var jwstVisitTimelineTool = new JwstVisitTimelineTool();
      MsaPlanningTool mptTool = new MsaPlanningTool();

      // Two lists are filled. addTool registers tools in the order MSA, orbit planner, VP,
      // timeline, Aladin, BOT, target confirmation, PDF, duplication and submission. fPlugInTools
      // receives Aladin and BOT here, then orbit planner, PDF, submission and VP at the end.
      if (shouldLoadTool(aladinTool)) {
        fPlugInTools.add(aladinTool);
      }
      if (Feature.HST.isEnabled() && shouldLoadTool(botTool)) {
        fPlugInTools.add(botTool);
      }
      if (Feature.JWST.isEnabled() && shouldLoadTool(mptTool)) {
        addTool(mptTool);
      }
      if (Feature.HST.isEnabled() && shouldLoadTool(orbitPlanner)) {
        // The orbit planner and the VP tool are the only tools also enabled for the run-all pass.
        addTool(orbitPlanner);
        enableForRunAllTools(orbitPlanner);
      }
      if (shouldLoadTool(vpTool)) {
        addTool(vpTool);
        enableForRunAllTools(vpTool);
      }
      if (Feature.JWST.isEnabled() && shouldLoadTool(jwstVisitTimelineTool)) {
        addTool(jwstVisitTimelineTool);
      }
      if (shouldLoadTool(aladinTool)) {
        addTool(aladinTool);
      }
      if (Feature.HST.isEnabled() && shouldLoadTool(botTool)) {
        addTool(botTool);
      }
      if (shouldLoadTool(targetConfirmationExportTool)) {
        addTool(targetConfirmationExportTool);
      }
      if (shouldLoadTool(pdfTool)) {
        addTool(pdfTool);
      }
      // The duplication tool needs both the JWST feature and developer mode.
      if (Feature.JWST.isEnabled() && SystemProperties.isDeveloperMode() && shouldLoadTool(duplicationTool)) {
        addTool(duplicationTool);
      }
      if (shouldLoadTool(submissionClient)) {
        addTool(submissionClient);
      }
      if (Feature.HST.isEnabled() && shouldLoadTool(orbitPlanner)) {
        fPlugInTools.add(orbitPlanner);
      }
      if (shouldLoadTool(pdfTool)) {
        fPlugInTools.add(pdfTool);
      }
      if (shouldLoadTool(submissionClient)) {
        fPlugInTools.add(submissionClient);
      }
      if (shouldLoadTool(vpTool)) {
        fPlugInTools.add(vpTool);
      }

      // Importers are registered per enabled mission by file extension: JWST XML, HST RPS2 prop
      // files and Roman programmatic info.
      if (Feature.JWST.isEnabled()) {
        // JWST-specific Importers
        addImporter(ImportJwstXmlAction.class, "xml");
      }

      if (Feature.HST.isEnabled()) {
        // HST-specific Importers
        addImporter(PropImportAction.class, "prop"); // RPS2 format
      }

      if (Feature.ROMAN.isEnabled()) {
        // Roman-specific importers
        addImporter(RomanProgrammaticInfoImportAction.class, ".xml");
      }

    } catch (Exception ex) {
      // A failure logs a generic error and stops registering further tools, but startup goes on
      // with whatever was already added.
      MessageLogger.getInstance().writeError(this, "Failed loading plug-ins.");
      ex.printStackTrace();
    }
  }

  private static final String FS = File.separator;

  public static void main(String[] theArgs) throws Throwable {
    try {
      // Record that we have started APT initialization:
      PerformanceMetrics.recordTimeAndMemory("Startup");

      // Ensure basic error reporting until graphics are created
      MessageLogger.getInstance().setGlobalMessageLogTypes(MessageLogger.INFO);

      // Arguments are parsed first because they can set batch mode, export types and properties
      // that checkServicesAreAvailable and configureOutputLog read next; parsing errors end the
      // process here.
      processArguments(theArgs);
      checkServicesAreAvailable();

      configureOutputLog();

      // Register system properties:
      SystemProperties.loadSystemProperties(fProperties);
      // The user's .aptrc file is loaded after the bundled APT.properties.
      SystemProperties.loadSystemProperties(getAptrcProperties());

      /* Report locale information */
      MessageLogger aMessageLogger = MessageLogger.getInstance();
      Locale lLocale = Locale.getDefault();
      aMessageLogger.writeInfo(null, "------------------------\nInitial Locale:  " + lLocale + " = " + lLocale.getDisplayName());
      /*
       * Install locale as US -- ensures that number formats are parsed correctly independent of the user's locale
       */
      Locale.setDefault(Locale.US);
      aMessageLogger.writeInfo(null, "------------------------\nOverriding initial Locale with:  " + Locale.getDefault() + " = " + Locale.getDefault().getDisplayName());

      // System properties are logged after the locale change, and the arguments are echoed a
      // second time so they also land in the console log file that configureOutputLog has just
      // opened.
      logSystemInfo();
      displayArgs(theArgs);
      configureUserInterface();

      // Never show popup for connection failures in batch mode.
      ConnectionManager.showPopupOnError(!isBatchMode());

      // Always display the GMT timezone:
      TimeZone.setDefault(TimeZone.getTimeZone("GMT"));

      // The controller is built only after the user interface is configured and the default time
      // zone is GMT.
      AptController aController = new AptController();

      aController.initialize();

      // The architecture check, the message monitors and the statistics prompt run only with a
      // GUI. Each message address embeds the short version, so short version 21.1.1 selects
      // APT-Message-21.1.1.html.
      if (!isBatchMode()) {

        String aApplicationShortVersion = aController.getApplicationShortVersion();
        APTUpdater.checkArchitecture(aController.getTinaBrowser(), aApplicationShortVersion);
        APTUpdater.monitorMessageURL(
            aController.getTinaBrowser(),
            new URL(String.format("https://apst.observatory.example/apt/external/help/startup/APT-Message-%s.html", aApplicationShortVersion)),
            aApplicationShortVersion,
            3600);
        LiveMessage.monitorMessageURL(aController.getTinaBrowser(), new URL(String.format("https://apst.observatory.example/apt/external/help/live-message/APT-Message-%s.html", aApplicationShortVersion)), 600);

        SwingUtilities.invokeLater(() -> {
          // Let pending UI events run before asking
          Thread.yield();

          // The remembered answer is keyed by major release: "Version 21.1.1  " reduces to "21.1".
          // The current statistics preference is passed in, and any answer other than Yes or No
          // leaves it unchanged.
          int choice = TinaOptionPane.askYesNoQuestionAndRememberYesChoice(
              aController.getTinaBrowser(),
              """
                  <html>Help us learn how to make APT better by allowing us to collect anonymous usage \
                  statistics and crash reports.<P>Please click \
                  Yes to allow collection. Click No to disable collection.<P>You can change this \
                  setting later through Preferences.</html>""",
              "Preference selection", extractMajorReleaseInfo(AptController.getHstAptApplicationVersion()),
              sPreferences.get().getEnableStatistics());

          if(choice == JOptionPane.YES_OPTION) {
            sPreferences.get().setEnableStatistics(true);
          } else if(choice == JOptionPane.NO_OPTION) {
            sPreferences.get().setEnableStatistics(false);
          }
        });
      }
      // Resets the visits setting to null once initialization has finished.
      setVisitsToProcess(null);

      // Record data about APT's initial screen display:
      PerformanceMetrics.recordTimeAndMemory("Finished");

    } catch (Throwable e) {
      // Any throwable during startup is logged. With --cer the thread then sleeps indefinitely;
      // otherwise the process exits with status 1.
      MessageLogger.getInstance().writeError(AptController.class, "Unhandled exception: " + e.getMessage(), e);
      if (cer) {
        try {
          //keep APT up to execute CER
          while (true) {
            Thread.sleep(60000);
          }
        } catch (InterruptedException lInterruptedException) {
          Logger.getLogger(AptController.class.getName()).log(Level.SEVERE, null, lInterruptedException);
        }
      } else
        ExitStatus.exit(1);
    }
  }

  protected static void configureUserInterface() {
    // Use the desktop's menu bar when possible:
    System.setProperty("apple.laf.useScreenMenuBar", "true");

    // Allow user to specify look and feel override:
    String aLookAndFeel = System.getProperty("apt.laf");
    try {
      if (aLookAndFeel != null) {
        UIManager.setLookAndFeel(aLookAndFeel);
        MessageLogger.getInstance().writeDebug(AptController.class, "Look and feel is now " + aLookAndFeel);
      }
    } catch (Exception lException) {
      lException.printStackTrace();
      System.err.println("Couldn't change LAF. Asked for " + aLookAndFeel + " try -P apt.laf=javax.swing.plaf.metal.MetalLookAndFeel");
    }

    // Set alternate table row color to a light blue
    UIManager.put("Table.alternateRowColor", new Color(237, 243, 254));
  }

  @SuppressWarnings("unused")
  private static void applyWindowsLnFForDebug() {
    MessageLogger.getInstance().writeError(null, "Using windows look and feel hack. This should not be seen in production.");
  }

  private static void configureOutputLog() {
    // Part I: Gather relevant properties and validate them.
    String aLogsFolder = System.getProperty("logOutput", System.getProperty("user.home") + FS + ".APTLogs" + FS);
    if (!aLogsFolder.endsWith(FS)) {
      aLogsFolder += FS;
    }

    int aNumLogs = Math.max(0, Integer.getInteger("maxLogs", 10));

    File aLogsDir = new File(aLogsFolder);
    // If the folder cannot be created, both the file copy of the console and the trimming of old
    // logs are skipped.
    if (!aLogsDir.exists()) {
      if (!aLogsDir.mkdirs()) {
        MessageLogger.getInstance().writeError(AptController.class, "Couldn't make directory for APT Log: " + aLogsFolder);
        return;
      }
    }

    // Part II: Duplicate System Streams to new location, or skip based on maxLogs property.
    if (aNumLogs != 0) {
      // File names begin with the time in milliseconds, as in 1700000000000-v19.0.log, so sorting
      // the names puts older logs first. With maxLogs 0 nothing is copied, and the trim that
      // follows deletes every existing log.
      String aFileName = aLogsFolder + System.currentTimeMillis() + "-v" + fVersion + ".log";
      teeSystemStreamsToLocation(aFileName);
    } else {
      MessageLogger.getInstance().writeDebug(AptController.class, "Property maxLogs is 0 so not duplicating Concole Output.");
    }

    // Part III: Trim output folder according to maxLogs property.
    deleteExcessLogFiles(aLogsDir, aNumLogs);
  }

  private static void teeSystemStreamsToLocation(String aFileName) {
    FileOutputStream aOut = null;
    // The path is recorded before the file is opened, so it names the intended file even if
    // opening fails.
    sLOG_FILE = aFileName;
    try {
      aOut = new FileOutputStream(aFileName);
    } catch (FileNotFoundException e) {
      MessageLogger.getInstance().writeError(AptController.class, "Unable to write Console output to: " + aFileName);
      e.printStackTrace();
    }
    if (aOut == null) {
      return;
    }

    // The print stream flushes automatically, and both System.out and System.err are wrapped so
    // that each write reaches the console and the same log file.
    PrintStream aPrintStream = new PrintStream(aOut, true);
    System.setOut(new TeePrintStream(System.out, aPrintStream, true, false));
    System.setErr(new TeePrintStream(System.err, aPrintStream, true, true));

    MessageLogger.getInstance().writeDebug(AptController.class, "System Err and Out Duplicated to: " + aFileName);
  }

  private static void deleteExcessLogFiles(File aLogsDir, int aNumLogs) {
    // Only names that start with digits followed by "-v" are considered, so other files in the
    // folder are left alone. Name order matches age while the timestamps have the same number of
    // digits. Example: 12 logs with maxLogs 10 deletes the first 2; with 8 logs the loop does not
    // run.
    File[] aLogs = aLogsDir.listFiles((dir, name) -> name.matches("^\\d+-v.*.log"));
    Arrays.sort(aLogs);

    for (int i = 0; i < aLogs.length - aNumLogs; ++i) {
      MessageLogger.getInstance().writeDebug(AptController.class, "Removing old log file: " + aLogs[i].getAbsolutePath());
      aLogs[i].delete();
    }

    // Reports the smaller of the number found and maxLogs as the count now remaining.
    int aLogsCount = Math.min(aLogs.length, aNumLogs);
    MessageLogger.getInstance().writeDebug(AptController.class, "There are now " + aLogsCount + " Apt Log files in " + aLogsDir);
  }

  public static void processArguments(String[] aArgs) {
    StringBuilder aFiles = new StringBuilder();
    // Resets apt.debug to "false" so that only a -debug option in this call turns it on.
    System.setProperty("apt.debug", "false");
    // Every option is long-only. Getopt gets an empty short-option string and the long-only flag,
    // so single-dash forms such as -nogui are accepted. Several names share one code; both help
    // and ? map to 'H'.
    LongOpt[] lLongOpt = new LongOpt[] {
        new LongOpt("autoadjust", LongOpt.NO_ARGUMENT, null, 'a'),
        new LongOpt("breakJwstSave", LongOpt.NO_ARGUMENT, null, 'b'),
        new LongOpt("config", LongOpt.REQUIRED_ARGUMENT, null, 'c'),
        new LongOpt("debug", LongOpt.REQUIRED_ARGUMENT, null, 'd'),
        new LongOpt("export", LongOpt.REQUIRED_ARGUMENT, null, 'e'),
        new LongOpt("forcesaves", LongOpt.NO_ARGUMENT, null, 'f'),
        new LongOpt("nogui", LongOpt.NO_ARGUMENT, null, 'g'),
        new LongOpt("diff", LongOpt.REQUIRED_ARGUMENT, null, 'h'),
        new LongOpt("import", LongOpt.REQUIRED_ARGUMENT, null, 'i'),
        new LongOpt("forcerun", LongOpt.NO_ARGUMENT, null, 'j'),
        new LongOpt("sulock", LongOpt.NO_ARGUMENT, null, 'l'),
        new LongOpt("mode", LongOpt.REQUIRED_ARGUMENT, null, 'm'),
        new LongOpt("input", LongOpt.REQUIRED_ARGUMENT, null, 'n'),
        new LongOpt("output", LongOpt.REQUIRED_ARGUMENT, null, 'o'),
        new LongOpt("proper", LongOpt.NO_ARGUMENT, null, 'p'),
        new LongOpt("quickload", LongOpt.NO_ARGUMENT, null, 'q'),
        new LongOpt("runall", LongOpt.NO_ARGUMENT, null, 'r'),
        new LongOpt("nostatus", LongOpt.NO_ARGUMENT, null, 's'),
        new LongOpt("test", LongOpt.NO_ARGUMENT, null, 't'),
        new LongOpt("dbupdate", LongOpt.NO_ARGUMENT, null, 'u'),
        new LongOpt("visits", LongOpt.REQUIRED_ARGUMENT, null, 'v'),
        new LongOpt("nosubexps", LongOpt.NO_ARGUMENT, null, 'x'),
        new LongOpt("noproper", LongOpt.NO_ARGUMENT, null, 'z'),
        new LongOpt("noaddress", LongOpt.NO_ARGUMENT, null, 'A'),
        new LongOpt("nobackups", LongOpt.NO_ARGUMENT, null, 'B'),
        new LongOpt("compatibility", LongOpt.REQUIRED_ARGUMENT, null, 'C'),
        new LongOpt("noserver", LongOpt.NO_ARGUMENT, null, 'E'),
        new LongOpt("ForceLoad", LongOpt.NO_ARGUMENT, null, 'F'),
        new LongOpt("reprocessId", LongOpt.REQUIRED_ARGUMENT, null, 'G'),
        new LongOpt("help", LongOpt.NO_ARGUMENT, null, 'H'),
        new LongOpt("?", LongOpt.NO_ARGUMENT, null, 'H'),
        new LongOpt("romanProgramInfo", LongOpt.REQUIRED_ARGUMENT, null, 'I'),
        new LongOpt("localServer", LongOpt.NO_ARGUMENT, null, 'L'),
        new LongOpt("Metrics", LongOpt.NO_ARGUMENT, null, 'M'),
        new LongOpt("OverridePhase", LongOpt.REQUIRED_ARGUMENT, null, 'O'),
        new LongOpt("Property", LongOpt.REQUIRED_ARGUMENT, null, 'P'),
        new LongOpt("reprocess", LongOpt.NO_ARGUMENT, null, 'R'),
        new LongOpt("BelsaVelEditNumber", LongOpt.REQUIRED_ARGUMENT, null, 'S'),
        new LongOpt("Tools", LongOpt.REQUIRED_ARGUMENT, null, 'T'),
        new LongOpt("mossVisitUpdate", LongOpt.NO_ARGUMENT, null, 'U'),
        new LongOpt("version", LongOpt.NO_ARGUMENT, null, 'V'),
        new LongOpt("exitEarly", LongOpt.REQUIRED_ARGUMENT, null, 'X'),
        new LongOpt("action", LongOpt.REQUIRED_ARGUMENT, null, '+'),
        new LongOpt("cer", LongOpt.NO_ARGUMENT, null, '!')
    };
    final Getopt aOptions = new Getopt("APT", aArgs, "", lLongOpt, true);

    int aChoice;
    Set<String> aErrorStrings = new TreeSet<>();

    // Options are applied in command-line order, so options that read state set by others, such as
    // -romanProgramInfo checking the mode, depend on where they appear. Errors go into a sorted
    // set and are reported together after the loop.
    while ((aChoice = aOptions.getopt()) != -1) {
      switch (aChoice) {
        case 'a' -> setAutoadjustMode(true);
        case 'b' -> System.setProperty(SAVE_BREAK, "true");
        case 'c' -> {
          String aFilePath = aOptions.getOptarg();
          try {
            File aFile = new File(aFilePath);
            if (!aFile.canRead()) {
              // A config path that cannot be read as given is retried under the APT folder in the
              // user's home. A missing file is logged, but it is not counted as a startup error.
              aFile = new File(System.getProperty("user.home") + "/APT/" + aFilePath);
            }
            SystemProperties.loadSystemProperties(aFile);
          } catch (FileNotFoundException e) {
            MessageLogger.getInstance().writeError(null, "Config Property file " + aFilePath + " not found.");
          }
        }
        case 'd' -> {
          MessageLogger.getInstance().setGlobalMessageLogTypes(MessageLogger.DEBUG);
          String aDebugClasses = aOptions.getOptarg();

          System.setProperty("apt.debug", "true");

          if (aDebugClasses != null && !aDebugClasses.isEmpty()) {
            MessageLogger.getInstance().setDebugClassNames(aDebugClasses);

            // If the argument also parses as a logging level, the root logger gets that level:
            // "ALL" becomes FINE, "WARNING" stays WARNING, and a class name leaves the root level
            // as it is.
            Level aDefaultDebugLevel = levelForArgument(aDebugClasses);
            if (aDefaultDebugLevel != null) {
              // Set default level on logger of root namespace. If no name is given, configures the default logger.
              Logger.getLogger("").setLevel(aDefaultDebugLevel);
            }
          }
        }
        case 'e' -> setExportTypes(aOptions.getOptarg());
        case 'f' -> setForcesSaves(true);
        case 'g' -> setBatchMode(true);
        case 'h' -> setDiffWith(aOptions.getOptarg());
        case 'i' -> setImportType(aOptions.getOptarg());
        case 'j' -> setForceRun();
        case 'l' -> setSULock();
        case 'm' -> {
          String lMode = aOptions.getOptarg();

          // Check for configuration errors:
          if (!SystemProperties.setMode(lMode, true)) {
            // Only SystemProperties.BELSAVEL_MODE is accepted.
            aErrorStrings.add("APT: Invalid mode specified: " + lMode + ". Only valid mode is " + SystemProperties.BELSAVEL_MODE);
          }
        }
        case 'n' -> FilePath.setSearchPath(aOptions.getOptarg());
        case 'o' -> {
          String aOutputPath = aOptions.getOptarg();
          FilePath.setOutputDirectory(new File(aOutputPath));
        }
        case 'p' -> MessageLogger.getInstance().writeWarning(null, "Option -proper is no longer supported");
        case 'r' -> setRunAll();
        case 's' -> disableStatus();
        case 't' -> setTestMode();
        case 'u' -> setDBUpdate();
        case 'v' -> setVisitsToProcess(aOptions.getOptarg());
        case 'x' -> setNoSubexposures();
        case 'z' -> MessageLogger.getInstance().writeWarning(null, "Option -noproper is no longer supported");
        case 'A' -> System.setProperty(ADDRESS_DISABLED, "true");
        case 'B' -> setOverrideBackups(true);
        // Example: -compatibility a:1,b:2 sets compatibility.a=1 and compatibility.b=2. An item
        // without a colon throws out of processArguments instead of going into the error list.
        case 'C' -> Arrays.stream(aOptions.getOptarg().split(",")).forEach(AptController::configureProject);
        case 'E' -> APTServers.setEnabled(false);
        case 'F' -> setForceLoad(true);
        case 'G' -> {
          String aArg = aOptions.getOptarg();
          try {
            // Negative or non-integer values are collected as errors; 0 and above are accepted.
            final var reprocessId = Integer.parseInt(aArg);
            if (reprocessId < 0) {
              aErrorStrings.add("--reprocessId should not be used with a negative argument (%s)".formatted(aArg));
            } else {
              setReprocessId(reprocessId);
            }
          } catch (NumberFormatException e) {
            aErrorStrings.add("--reprocessId requires an integer argument, but found: " + aArg);
          }
        }
        // Help is treated as an error, so the usage text is printed and APT leaves through the
        // shared error path with status 1.
        case 'H' -> aErrorStrings.add("Help message requested.");
        case 'V' -> {
          // Builds a controller only to print the versions and then exits at once, so options
          // after -version are never read.
          AptController aController = new AptController();
          System.out.println("APT version: " + aController.getApplicationVersion());
          System.out.println(aController.getApplicationDetailedVersion());
          ExitStatus.exit();
        }
        case 'I' -> {
          // Accepted only when BelsaVel mode is already on, so -mode must come earlier on the
          // command line. The option also sets the import type to romanProgramInfo.
          if (!SystemProperties.isBelsaVelMode()) {
            aErrorStrings.add("The -romanProgramInfo command is not intended for use outside the Observatory.");
          } else {
            String aRomanProgramInfoXml = aOptions.getOptarg();
            setImportType("romanProgramInfo");
            setRomanProgramInfoImport(aRomanProgramInfoXml);

          }
        }
        case 'L' -> APTServers.setLocalServer(true);
        case 'M' -> PerformanceMetrics.startMetrics("APT");
        case 'O' -> {
          String aArg = aOptions.getOptarg();
          // Any prefix of a phase name is accepted in any letter case; "D" gives draft and "sub"
          // gives submitted. The tests run in the order draft, submitted, approved.
          if (aArg == null || aArg.isEmpty()) {
            aErrorStrings.add("APT: the -O (--OverridePhase) option requires an argument: (d)raft,(s)ubmitted, or (a)pproved");
          } else if ("draft".startsWith(aArg.toLowerCase())) {
            setOverridePhase("draft");
          } else if ("submitted".startsWith(aArg.toLowerCase())) {
            setOverridePhase("submitted");
          } else if ("approved".startsWith(aArg.toLowerCase())) {
            setOverridePhase("approved");
          } else {
            aErrorStrings.add("APT: the -O (--OverridePhase) option requires an argument: (d)raft,(s)ubmitted, or (a)pproved");
          }
        }
        // setProperty returns null on success, so only a failure message is added.
        case 'P' -> EmptyUtils.ifNonNull(setProperty(aOptions.getOptarg()), aErrorStrings::add);
        case 'R' -> setReprocessMode(true);
        case 'S' -> setBelsaVelEditNumber(aOptions.getOptarg());
        case 'T' -> setToolsToRun(aOptions.getOptarg());

        case 'U' -> System.setProperty("moss.visit.update", "true");

        case 'X' -> {
          String aArg = aOptions.getOptarg();
          try {
            final var timeoutMinutes = Integer.parseInt(aArg);
            final Thread aThreadToInterrupt = Thread.currentThread();
            ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
            // After the given number of minutes, and then every minute, the exit message is set
            // and the thread that parsed the arguments, which is main's thread, is interrupted.
            service.scheduleWithFixedDelay(() -> {
              ExitStatus.setExitMessage("APT timed out due to option -exitEarly=" + timeoutMinutes);
              aThreadToInterrupt.interrupt();
            }, timeoutMinutes, 1, TimeUnit.MINUTES);
          } catch (NumberFormatException e) {
            aErrorStrings.add("APT: exitEarly requires an integer argument (minutes)");
          }
        }
        case '+' -> setActionTypes(aOptions.getOptarg());

        case '!' -> cer = true;

        // Getopt returns '?' for an unknown option or a missing argument after printing its own
        // message, which is why the text points to earlier output.
        case '?' -> aErrorStrings.add("Error parsing command line arguments. Scroll up to see error messages.");

        default -> aErrorStrings.add("APT: Invalid command option: " + aChoice);
      }
    }

    // These cross-option checks run after every option has been read, so the order of the options
    // on the command line does not matter for them.
    if (isDBUpdate() && !isDifferencing()) {
      aErrorStrings.add("APT: -dbupdate must be used in conjunction with the -diff option");
    }

    if (isReprocessMode() && isDifferencing()) {
      aErrorStrings.add("APT: -reprocess may not be used in conjunction with -diff");
    }

    // On any error, the usage text, every reason and the raw arguments are shown; exitAfterWait
    // then pauses ten seconds and exits with status 1.
    if (!aErrorStrings.isEmpty()) {
      showUsage();
      System.err.println("APT startup aborted for the following reasons:");

      for (String lError : aErrorStrings) {
        System.err.println(lError);
      }
      displayArgs(aArgs);
      exitAfterWait(1);
    }

    // Collect remaining args as file names/paths:
    for (int i = aOptions.getOptind(); i < aArgs.length; ++i) {
      aFiles.append(aArgs[i]);
      if (i < aArgs.length - 1) {
        aFiles.append(";");
      }
    }

    if (!aFiles.toString().isEmpty()) {
      setUserSpecifiedFiles(aFiles.toString());
    }

    validateArguments();
  }

  /**
   * Hook for final checks on the command line arguments; does nothing here.
   */
  protected static void validateArguments() {
  }

  protected static void exitAfterWait(int theExitStatus) {
    // Wait a bit before we exit to make sure that the error string shows up so that
    // someone reading a log file has a chance to read it.
    try {
      // An interrupt only cuts the wait short; the exit still happens.
      Thread.sleep(10000);
    } catch (InterruptedException e) {
    }
    ExitStatus.exit(theExitStatus);
  }

  /**
   * System property set by the -breakJwstSave option.
   */
  private static final String SAVE_BREAK = "jwst.save.break";

  private static void configureProject(String projectVersionString) {
    // Splits on the first colon only, so "name:1:2" gives the version "1:2".
    final var parts = projectVersionString.split(":", 2);
    if (parts.length != 2) {
      throw new IllegalArgumentException("Project compatibility argument should formatted as name:version,name:version...");
    }
    System.setProperty(String.format("compatibility.%s", parts[0]), parts[1]);
  }

  /**
   * Determine if the string passed to the debug flag is a java.util.logging level.
   *
   * @param theArgument the argument of the debug flag.
   * @return the parsed level, raised to at least FINE; null if the argument is not a level.
   */
  public static Level levelForArgument(String theArgument) {
    try {
      // Level.parse also accepts numbers, so "800" gives INFO. The level with the higher value
      // wins, so FINEST and ALL come back as FINE while WARNING stays WARNING.
      Level aDefaultDebugLevel = Level.parse(theArgument);
      return Level.FINE.intValue() < aDefaultDebugLevel.intValue() ? aDefaultDebugLevel : Level.FINE;
    } catch (IllegalArgumentException theFallthrough) {
      return null;
    }
  }

  private static void displayArgs(String[] aArgs) {
    MessageLogger.getInstance().writeInfo(null, "Command Line Arguments:");
    // A null array, or a null entry, is logged as "null" instead of failing.
    if (aArgs != null) {
      for (int i = 0; i < aArgs.length; i++) {
        if (aArgs[i] != null) {
          MessageLogger.getInstance().writeInfo(null, "Arg" + i + ": \"" + aArgs[i] + "\"");
        } else {
          MessageLogger.getInstance().writeInfo(null, "Arg" + i + ": null");
        }
      }
    } else {
      MessageLogger.getInstance().writeInfo(null, "null");
    }
  }

  protected static void showUsage() {
    // The usage text goes to standard output, while the error reasons that processArguments prints
    // after it go to standard error.
    System.out.println("Usage: apt [options] filename [filename...]");
    System.out.println("\nOptions:");
    System.out.println("   -nogui:                     Suppress the gui, exiting after processing is complete.");
    System.out.println("   -debug [ALL | <classname>]: If ALL shows all debug messages otherwise displays the debug messages for the specified class.");
    System.out.println(
        "   -autoadjust:                Requests that the OP autoadjust observations to fit. Ignored in GUI mode.");
    System.out.println("   -forcesaves:                Forces documents to be saved when they are closed without prompt.");
    System.out.println("   -ForceLoad:                 Continue importing if an error is detected.");
    System.out.println("   -mode <mode>:               Enables optional modes.");
    System.out.println("   -import <type>:             The specified file should be imported as the given type.");
    System.out.println("   -export <type+>:            Run the specified exporters for each proposal.");
    System.out.println(
        "   -nosubexps:                 Do not include Subexposure information in exports where applicable.");
    System.out.println("   -input <path>:              Define a search path for input files.");
    System.out.println("   -output <directory>:        Override the output directory.");
    System.out.println("   -quickload:                 Suppresses the OCM and all database interaction during proposal load..");
    System.out.println("   -visits <visit,visit..>:    Limits the visits that will be loaded to those specified.");
    System.out.println("   -runall:                    Batch process proposals through all supported tools.");
    System.out.println("   -nostatus:                  Suppress status lookup and handling.");
    System.out.println("   -Tools <tool,tool..>:       Limits the tools that will be loaded to those specified.");
    System.out.println("   -Metrics:                   Track and report run time metrics.");
    System.out.println("   -Property <property+>:      Provide property values to APT or the JVM.");
    System.out.println("   -BelsaVelEditNumber <number>:  Sets the edit number for a proposal (Observatory use only).");
    System.out.println("   -diff <baseline proposal>:  Report difference for the loaded proposal wrt to the given baseline proposal.");
    System.out.println("   -dbupdate:                  Update the database with change checking information.  Must be used with -diff.");
    System.out.println("   -reprocess:                 JWST only. Reprocess those observations that are allowed to change.");
    System.out.println("   -test:                      Use Test Mode in database transactions.  Used with -dbupdate.");
    System.out.println(
        "   -compatibility name:ver,..: Configure project compatibility versions.");
    System.out.println("   -mossVisitUpdate:           JWST Only: Removes DEFINE CYCLE-BEGIN/END MOSS commands; Changes Begin/End for Asteroid/Comet to:\n"
        + "                               BEGINNING CYCLE-BEGIN-MINUS-ONE-DAY, ENDING CYCLE-END-PLUS-ONE-DAY");
    System.out.println("   -romanProgramInfo:             Roman: Merge Programmatic data from #####.info.xml into #####.apt (Files named by program ID)");
    System.out.println("   -help or -?:                Display this Message without running APT.");
    System.out.println("------------------------");
    System.out.println("\nFor detailed documentation on command line arguments, please visit:");
    System.out.println("\n" + COMMAND_LINE_URL + "\n");
  }

  protected static void checkServicesAreAvailable() {
    // Applies only to batch runs that request the proper export. When ProPer is down it logs a
    // severe message and exits with the default status, unless --cer is set or exitAfterBatchRun
    // is false.
    if (AbstractTinaController.isBatchMode() && AbstractTinaController.getExportTypes() != null && AbstractTinaController.getExportTypes().contains("proper")
        && !(ProPerClient.properIsUp())) {
      MessageLogger.getInstance().write(Level.SEVERE, null,"-export 'proper' requested but ProPer not available.");
      if (!cer && exitAfterBatchRun) {
        ExitStatus.exit();
      }
    }
  }

  public static void setNoSubexposures() {
    // Stored as a system property so that export code elsewhere in the process can read it.
    System.setProperty("apt.hst.nosubexps", "true");
  }

  protected static String setProperty(String aPropertySpecification) {
    String lErrorString = null;

    // Validate parameter
    if (aPropertySpecification != null && !aPropertySpecification.isEmpty()) {

      // reject another option given in place of a property
      if (aPropertySpecification.charAt(0) == '-') {
        lErrorString = "APT: the -P option must be followed by a property to set to true, or an assignment of the form <property name>=<property value>.\n"
            + "\tAPT found the command line option \"" + aPropertySpecification + "\" instead of a legal assignment.";
      } else {
        String lName, lValue;
        // process parameter value
        if (aPropertySpecification.contains("=")) {
          String[] lProperty = aPropertySpecification.split("=", 2);
          assert lProperty.length == 2;
          lName = lProperty[0];
          lValue = lProperty[1];
        } else { // no value set means true
          lName = aPropertySpecification;
          lValue = "true";
        }
        System.setProperty(lName, lValue);
      }
    } else {
      lErrorString = "APT: the -P option must be followed by a property to set to true, or an assignment of the form <property name>=<property value>.";
    }
    return lErrorString;
  }

  protected static void logSystemInfo() {
    // Names are sorted and padded to the length of the longest, so with a longest name of 20
    // characters every value starts in the same column.
    String[] lPropertyNames = System.getProperties().keySet().toArray(new String[] {});
    Arrays.sort(lPropertyNames);
    int lMaxLength = 0;
    for (String lPropertyName : lPropertyNames) {
      if (lPropertyName.length() > lMaxLength) {
        lMaxLength = lPropertyName.length();
      }
    }
    MessageLogger.getInstance().writeInfo(null, "------------------------");
    MessageLogger.getInstance().writeInfo(null, "System Properties:");
    for (String lPropertyName : lPropertyNames) {
      StringBuilder lPadded = new StringBuilder(lPropertyName);
      while (lPadded.length() < lMaxLength) {
        lPadded.append(" ");
      }
      MessageLogger.getInstance().writeInfo(null, "\t" + lPadded + ": " + System.getProperty(lPropertyName));
    }
    MessageLogger.getInstance().writeInfo(null, "------------------------");
  }

  @Override
  protected void reportDifferences(DifferenceManager theDifferenceManager, TinaDocument theNewDocument, TinaDocument theOldDocument) {
    File lReportDirectory = null; // used to report the Difference Messages

    // The report goes to the -output directory when one was given, otherwise to the new document's
    // directory. The file is named after the document with .msg added, so 1234.apt gives
    // 1234.apt.msg.
    if (FilePath.getOutputDirectory() != null) // FilePath was used on the command line in conjunction with -diff
    {
      lReportDirectory = FilePath.getOutputDirectory();
    } else {
      lReportDirectory = theNewDocument.getDirectory(true);
    }
    theNewDocument.reportDifferences(theDifferenceManager, lReportDirectory, theNewDocument.getFile().getName() + ".msg");
  }

  @Override
  protected void addRecentProgramId(String aString) {
    // The menu is rebuilt after each addition so the new entry appears at once.
    getTinaPreferences().addRecentProgramId(aString);
    updateRecentProgramIdsMenu();
  }

  @Override
  protected void updateRecentProgramIdsMenu() {
    // Only update the menu if the browser has been instantiated
    AptBrowser aBrowser = getTinaBrowser();
    if (aBrowser == null) {
      return;
    }

    // Make the 'Retrieve using Program ID' action the first
    // item in the list of actions.
    List<Action> aActions = new ArrayList<>();
    aActions.add(RetrieveAction);

    // Now add a list of recently retrieved proposals
    for (String lString : getTinaPreferences().getRecentProgramIds()) {
      // Keep only the leading program number of the entry.
      String lIDString = lString.replaceFirst("^(\\d+)\\D?.*$", "$1");
      assert !lIDString.isEmpty();
      // Entries must start with digits, as generateRecentRetrieveMenuItem writes them; "1234
      // (JWST) ..." gives 1234.
      final int lIdNum = Integer.parseInt(lIDString);
      // The mission comes from its parenthesised name; an entry without one, such as a bare
      // number, is treated as HST.
      final APTServers.Mission lMission = getMissionFromString(lString);
      // Each entry becomes an action that looks the proposal up again by mission and number, and
      // retrieves it when it is found.
      aActions.add(new PerformanceMetricAction(lString) {
        @Override
        public void actionPerformedMetrics(ActionEvent ae) {
          RetrieveFromBelsaVel.getAvailableProposal(lMission, lIdNum).ifPresent(theAvailableProposal -> retrieveDocumentFromWeb(theAvailableProposal));
        }
      });
    }

    // Give the most recent retrieval an accelerator key.
    if (aActions.size() > 1) {
      aActions.get(1).putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, TinaViewConstants.ACTIONKEYMASK | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
    }

    // Update the browser with the new actions
    aBrowser.setRecentRetrieveFromBelsavelActions(aActions);
  }

  private APTServers.Mission getMissionFromString(String aString) {
    // The first mission in enum order whose "(NAME)" appears in the text wins. This depends on the
    // mission having the same string form here as in generateRecentRetrieveMenuItem.
    return Arrays.stream(APTServers.Mission.values())
        .filter(theMission -> aString.contains(String.format("(%s)", theMission)))
        .findFirst()
        .orElse(APTServers.Mission.HST);
  }

  protected void populateDemoMenu() {
    // Only update the menu if the browser has been instantiated
    AptBrowser aBrowser = getTinaBrowser();
    if (aBrowser == null) {
      return;
    }

    // Add a list of currently available public proposals
    List<Action> aActions = new ArrayList<>();
    // Each demo program number becomes JWST_EXAMPLE_PROPOSAL_URL followed by the number and .aptx.
    // Menu order comes from this list, not from the numbers.
    aActions.add(createJwstProposalUrlAction("2", "MIRI Template Example"));
    aActions.add(createJwstProposalUrlAction("5", "NIRCam Template Example"));
    aActions.add(createJwstProposalUrlAction("4", "NIRSpec Template Example"));
    aActions.add(createJwstProposalUrlAction("7", "NIRISS Template Example"));
    aActions.add(createJwstProposalUrlAction("6", "Mosaic Example"));
    aActions.add(createJwstProposalUrlAction("1", "MIRI Coronagraphy Example"));
    aActions.add(createJwstProposalUrlAction("3", "NIRCam Coronography Example"));
    aActions.add(createJwstProposalUrlAction("8", "Solar System Example"));

    // Update the browser with the new actions
    aBrowser.setDemoRetrieveFromBelsavelActions(aActions);
  }

  private Map<String, List<Action>> getExampleScienceProposalActions() {
    // A LinkedHashMap keeps the instrument submenus in insertion order: MIRI, NIRCam, NIRISS,
    // NIRSpec, Multi-Inst.
    Map<String, List<Action>> toReturn = new LinkedHashMap<>();
    toReturn.put("MIRI", new ArrayList<>());
    List<Action> aListNircam = new ArrayList<>();
    aListNircam.add(createJwstProposalUrlAction("22", "22 NIRCam Deep Field Imaging with MIRI Imaging Parallels"));
    aListNircam.add(createJwstProposalUrlAction("30", "30 NIRCam Grism Time Series Observations of GJ 436b"));
    aListNircam.add(createJwstProposalUrlAction("35", "35 MIRI and NIRCam Coronagraphy of the Beta Pictoris Debris Disk"));
    aListNircam.add(createJwstProposalUrlAction("36", "36 NIRCam and MIRI Coronagraphy of HR 8799 b"));
    aListNircam.add(createJwstProposalUrlAction("37", "37 NIRCam WFSS Deep Galaxy Observations"));
    toReturn.put("NIRCam", aListNircam);
    List<Action> aListNiriss = new ArrayList<>();
    aListNiriss.add(createJwstProposalUrlAction("23", "23 NIRISS AMI Observations of Extrasolar Planets Around a Host Star"));
    aListNiriss.add(createJwstProposalUrlAction("31", "31 NIRISS SOSS Time-Series Observations of a Transiting Exoplanet"));
    aListNiriss.add(createJwstProposalUrlAction("33", "33 NIRISS WFSS with NIRCam Parallel Imaging of Galaxies in Lensing Clusters"));
    toReturn.put("NIRISS", aListNiriss);
    List<Action> aListNirspec = new ArrayList<>();
    aListNirspec.add(createJwstProposalUrlAction("25", "25 NIRSpec MOS Deep Extragalactic Survey"));
    aListNirspec.add(createJwstProposalUrlAction("26", "26 MIRI MRS and NIRSpec IFU Observations of Cas A"));
    aListNirspec.add(createJwstProposalUrlAction("32", "32 NIRSpec BOTS Observations of WASP-79b"));
    aListNirspec.add(createJwstProposalUrlAction("34", "34 NIRSpec IFU and Fixed Slit Observations of Near Earth Asteroids – Moving Target Example"));
    aListNirspec.add(createJwstProposalUrlAction("9", "9 NIRSpec BOTS Prism Multistripe Observations of WASP-62b"));
    toReturn.put("NIRSpec", aListNirspec);
    toReturn.put("Multi-Inst", new ArrayList<>());
    return toReturn;
  }

  private List<TinaMenuItem> getRomanDemoProposalActions() {
    // The Roman demo entries point to .apt files under ROMAN_EXAMPLE_PROPOSAL_URL and are wrapped
    // as menu items here, while the JWST helpers return bare actions.
    return List.of(
        new TinaMenuItem(createRomanProposalUrlAction("960", "960 M33 imaging epochs")),
        new TinaMenuItem(createRomanProposalUrlAction("961", "961 LMC spectroscopy")),
        new TinaMenuItem(createRomanProposalUrlAction("962", "962 Spatial study of Omega Centauri")),
        new TinaMenuItem(createRomanProposalUrlAction("963", "963 Dwarf spheroidal galaxies")),
        new TinaMenuItem(createRomanProposalUrlAction("966", "966 GPS Demo")),
        new TinaMenuItem(createRomanProposalUrlAction("967", "967 GBTDS Demo")),
        new TinaMenuItem(createRomanProposalUrlAction("968", "968 HLTDS Demo")),
        new TinaMenuItem(createRomanProposalUrlAction("969", "969 HLWAS Demo"))
    );
  }

  private Action createJwstProposalUrlAction(String aProposalId, String aLabel) {
    final var url = JWST_EXAMPLE_PROPOSAL_URL + aProposalId + ".aptx";
    return createProposalUrlAction(url, aLabel);
  }

  private Action createRomanProposalUrlAction(String aProposalId, String aLabel) {
    final var url = ROMAN_EXAMPLE_PROPOSAL_URL + aProposalId + ".apt";
    return createProposalUrlAction(url, aLabel);
  }

  private Action createProposalUrlAction(String url, String aLabel) {
    URL lProposalURL;
    try {
      // The address is built through URI so that a malformed one is caught. In that case the label
      // still appears in the menu, as a disabled action that does nothing.
      lProposalURL = new URI(url).toURL();
    } catch (MalformedURLException | URISyntaxException lError) {
      // This should never happen, but if theres a bug in the code
      // we do not want to prevent APT from proceeding
      MessageLogger.getInstance().writeError(this, lError.toString());
      lError.printStackTrace();

      // We still want to show the action, but we want disabled
      PerformanceMetricAction lDisabledAction = new PerformanceMetricAction(aLabel) {
        @Override
        public void actionPerformedMetrics(ActionEvent ae) {
          // This will not be run
        }
      };
      lDisabledAction.setEnabled(false);
      return lDisabledAction;
    }

    // The anonymous action needs a final copy of the URL. It opens the URL through the same
    // inherited openURL(URL) that retrieveDocumentFromWeb uses.
    final URL lURLForAction = lProposalURL;
    return new PerformanceMetricAction(aLabel) {
      @Override
      public void actionPerformedMetrics(ActionEvent ae) {
        openURL(lURLForAction);
      }
    };
  }

}
