/*
 * Checks a download server for a newer release and offers the matching installer.
 * findLatestVersion fetches a version string and keeps it only if it looks like a dotted number.
 * It then enables the shared DownloadUpdate action when that version differs from the running one
 * or when the JRE and CPU architectures differ. checkArchitecture and monitorMessageURL each
 * record the current version first, because isOutOfDate compares against it; monitorMessageURL
 * repeats the check on one background thread. The installer name is read once from a properties
 * file and cached in static fields.
 */
package edu.belsavel.apt.controller;

import edu.belsavel.tina.controller.OSIntegration;
import edu.belsavel.tina.view.TinaURLDisplay;
import edu.belsavel.utilities.BrowserLauncher;
import edu.belsavel.utilities.metrics.PerformanceMetricAction;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class APTUpdater {

    private static final MessageLogger LOGGER = MessageLogger.getInstance();

    /**
     * Accepts strings that begin with digits, a dot and digits, such as 4.2 or 10.0.1-beta. Any
     * other fetched text leaves sLatestVersion unchanged.
     */
    private static final String VERSION_REGEXP = "^\\d+\\.\\d+.*";

    /**
     * Taken from the apt.build.name system property, with installers as the default; it picks the
     * folder under the download root.
     */
    private static final String BUILD_NAME = System.getProperty("apt.build.name", "installers");

    private static final String DOWNLOAD_ROOT = "https://downloads.example/%s/".formatted(BUILD_NAME);

    private static final String VERSION_URL = DOWNLOAD_ROOT + "APT.version";

    private static final String INSTALLER_ROOT = DOWNLOAD_ROOT + "Installers/";

    private static final String INSTALLER_NAMES_URL = INSTALLER_ROOT + "installers.properties";

    /**
     * A single worker thread, so scheduled monitor tasks run one at a time and never overlap.
     */
    private static final ScheduledExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor();

    public static final String DIALOG_TITLE = "APT Message";

    /**
     * Positional arguments: 1 is the current version, 2 the JRE architecture and 3 the CPU
     * architecture, which is used twice.
     */
    public static final String ARCHITECTURE_MESSAGE = """
                                                      <html>You are running the %2$s version of APT %1$s but this appears to be an %3$s system.
                                                      <br>We recommending installing the %3$s version of APT.</html>
                                                      """;

    /**
     * Filled on the first successful getInstallerName call. While it stays empty, each call
     * downloads the file again.
     */
    private static final Properties INSTALLERS = new Properties();

    /**
     * Null until it is looked up, and still null when no entry matches the OS and architecture
     * key.
     */
    private static String sInstallerName = null;

    /**
     * Null until an entry point sets it, so until then isOutOfDate is true for any valid fetched
     * version.
     */
    private static String sCurrentVersion = null;

    private static String sLatestVersion = null;

    /**
     * One shared action: every findLatestVersion call rewrites its enabled state and label, and
     * the dialogs from both entry points offer this same instance.
     */
    public static Action DownloadUpdate = new PerformanceMetricAction("Download APT Update...") {

        @Override
        public void actionPerformedMetrics(ActionEvent actionEvent) {
            // Opens the specific installer when its name can be found, and the generic install
            // page otherwise.
            BrowserLauncher.openURL(getInstallerDownloadURL(), true);
            TinaOptionPane.showMessageDialog(
                    null,
                    "<html>APT version " + sLatestVersion + " should now be downloading.<p>Please quit APT before running the new installer.<p>If you have trouble installing APT, please see <b>Troubleshooting tips</b> for your OS at <a href=\"https://help.example\">help.example</a></html>",
                    "APT Update",
                    JOptionPane.WARNING_MESSAGE);
        }

    };

    //
    // Entry Points
    //

    public static void findLatestVersion() throws IOException {
        String version = TinaURLDisplay.getURLText(new URL(VERSION_URL)).trim();
        if (version.matches(VERSION_REGEXP)) {
            sLatestVersion = version;
        }

        // Enabled for any different version, or to reinstall the same version built for the right
        // architecture.
        DownloadUpdate.setEnabled(isOutOfDate() || isArchitectureMismatch());
        // The label names the CPU architecture, since the installer is chosen by it; if no valid
        // version has been fetched, the version part reads null.
        DownloadUpdate.putValue(Action.NAME, String.format("Download APT %s (%s)", sLatestVersion, OSIntegration.getCPUArchitecture()));

    }

    public static boolean isOutOfDate() {
        // Any difference counts, so a server version older than the running one also reports out
        // of date.
        return sLatestVersion != null && !sLatestVersion.isEmpty() && !sLatestVersion.equals(sCurrentVersion);
    }

    public static boolean isArchitectureMismatch() {
        // An Unknown JRE architecture never counts as a mismatch.
        return (OSIntegration.getJREArchitecture() != OSIntegration.ARCH.Unknown
                && OSIntegration.getJREArchitecture() != OSIntegration.getCPUArchitecture());
    }

    private static String getInstallerDownloadURL() {

        String url = DOWNLOAD_ROOT + "install.html";

        // A failed properties download is only logged, and the generic install page is used
        // instead.
        try {
            String installerName = getInstallerName();
            if (installerName != null) {
                url = INSTALLER_ROOT + installerName;
            }
        } catch (IOException e) {
            LOGGER.writeWarning("Failed finding installers", e.getMessage());
        }

        LOGGER.writeDebug("Installer URL", url);

        return url;

    }

    private static String getInstallerName() throws IOException {
        if (INSTALLERS.isEmpty()) {
            try (InputStream aStream = new URL(INSTALLER_NAMES_URL).openStream()) {
                INSTALLERS.load(aStream);
            }
            // The key is the lower-cased OS name and CPU architecture joined by a dot; for
            // example, constants LINUX and X64 give linux.x64.
            String key = String.format("%s.%s", OSIntegration.getOS().name().toLowerCase(), OSIntegration.getCPUArchitecture().name().toLowerCase());
            sInstallerName = INSTALLERS.getProperty(key);
            LOGGER.writeDebug("Installer Type", key);
            LOGGER.writeDebug("Installer Name", sInstallerName);
        }
        return sInstallerName;
    }

    public static void checkArchitecture(Component component, String currentVersion) {

        sCurrentVersion = currentVersion;

        try {
            findLatestVersion();
            // The dialog appears only when an installer for this machine exists to download.
            if (isArchitectureMismatch() && (getInstallerName() != null)) {
                final String message = String.format(ARCHITECTURE_MESSAGE, currentVersion, OSIntegration.getJREArchitecture(), OSIntegration.getCPUArchitecture());
                // The message's hash is passed along as a key, so a different version or
                // architecture gives a different key.
                TinaOptionPane.showMessageDialog(component, message, DIALOG_TITLE, JOptionPane.INFORMATION_MESSAGE, String.valueOf(message.hashCode()), new Action[] {DownloadUpdate});
            }
        } catch (IOException e) {
            MessageLogger.getInstance().writeWarning("APT Updater", "Failure finding update: " + e.getMessage());
        }

    }

    public static void monitorMessageURL(Component component, final URL messageURL, String currentVersion, int intervalSeconds) {
        sCurrentVersion = currentVersion;
        // With an initial delay of 0 the first check runs at once, and each later run starts
        // intervalSeconds after the previous one ends. Calling this again adds another task to the
        // same thread.
        EXECUTOR_SERVICE.scheduleWithFixedDelay(() -> {
            try {
                findLatestVersion();
                if (isOutOfDate()) {
                    TinaURLDisplay.showURL(component, DIALOG_TITLE, messageURL, DownloadUpdate);
                } else {
                    TinaURLDisplay.showURL(component, DIALOG_TITLE, messageURL);

                }
            } catch (FileNotFoundException e) {
                // No Error
            } catch (Exception e) {
                // Other failures are logged at debug level only. Catching them keeps the schedule
                // alive, because an exception escaping the task would cancel all later runs.
                MessageLogger.getInstance().writeDebug("APTUpdater", "Failure finding message: " + e.getMessage());
            }
        }, 0, intervalSeconds, TimeUnit.SECONDS);
    }

}
