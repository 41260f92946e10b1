/*
 * Lists help pages as constants, each holding a full address made from a fixed site root plus its
 * path. getUrl returns that address, and displayHelp opens it in the browser through
 * BrowserLauncher with error dialogs enabled.
 */
package edu.belsavel.util;

import edu.belsavel.utilities.BrowserLauncher;

/**
 * The HST Phase I help pages.
 */
public enum HstPhase1HelpInfo {
    PHASEI_WHATS_NEW("hst/proposing/phase1/whats-new"),
    PHASEI_ROADMAP("hst/proposing/phase1/roadmap"),
    TOP("hst/proposing/call-for-proposals"),
    PRIMER("hst/documentation/hst-primer"),
    IHB_ACS("hst/instrumentation/acs/instrument-handbook"),
    IHB_COS("hst/instrumentation/cos/instrument-handbook"),
    IHB_FGS("hst/instrumentation/fgs/instrument-handbook"),
    IHB_STIS("hst/instrumentation/stis/instrument-handbook"),
    IHB_WFC3("hst/instrumentation/wfc3/instrument-handbook");

    private final String fUrl;

    HstPhase1HelpInfo(String aPath) {
        // The path is appended to the fixed root with no separator added, so paths must not start
        // with a slash.
        fUrl = "https://www.observatory.example/" + aPath;
    }

    public String getUrl() {
        return fUrl;
    }

    /**
     * Reporting is on, so a failure shows a dialog as well as being logged.
     */
    public void displayHelp() {
        BrowserLauncher.openURL(fUrl, true);
    }
}
