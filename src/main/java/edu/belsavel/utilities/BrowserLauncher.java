/*
 * Opens a URL with the desktop API when the platform supports the needed action, mail for mailto
 * and browse for anything else. Otherwise it starts an operating-system command. Any failure is
 * logged and, on request, shown in an error dialog.
 */
package edu.belsavel.utilities;

import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Desktop;
import java.net.URI;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Opens a URL in the system browser, or a mailto URL in the mail client.
 */
public final class BrowserLauncher {

    private BrowserLauncher() {
    }

    public static void openURL(String aUrl, boolean aReportErrors) {
        try {
            URI aUri = new URI(aUrl);
            // The scheme test ignores case, so "MAILTO:" also goes to the mail client.
            boolean aMail = "mailto".equalsIgnoreCase(aUri.getScheme());
            Desktop.Action aAction = aMail ? Desktop.Action.MAIL : Desktop.Action.BROWSE;
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(aAction)) {
                if (aMail) {
                    Desktop.getDesktop().mail(aUri);
                } else {
                    Desktop.getDesktop().browse(aUri);
                }
                return;
            }
            // Chooses the command by os.name: "Mac OS X" becomes "mac os x" and uses open,
            // "Windows 11" uses rundll32, and anything else uses xdg-open.
            String aOs = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
            String[] aCommand = aOs.startsWith("mac") ? new String[] {"open", aUrl}
                    : aOs.startsWith("windows") ? new String[] {"rundll32", "url.dll,FileProtocolHandler", aUrl}
                    : new String[] {"xdg-open", aUrl};
            // The process is started and not waited on, so only a failure to start reaches the
            // catch.
            new ProcessBuilder(aCommand).inheritIO().start();
        } catch (Exception e) {
            // A malformed URL also lands here, from the URI constructor.
            MessageLogger.getInstance().writeError(BrowserLauncher.class, "Unable to open " + aUrl + ": " + e.getMessage());
            if (aReportErrors) {
                TinaOptionPane.showMessageDialog(null, "APT was unable to open " + aUrl + "\n" + e.getMessage(),
                        "Browser Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
