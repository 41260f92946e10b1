/*
 * Lists help pages as constants, each with an address made from a fixed root plus its path.
 * displayHelp opens the address in the browser, with errors reported.
 */
package edu.belsavel.util;

import edu.belsavel.utilities.BrowserLauncher;

/**
 * The HST Phase II help pages.
 */
public enum HstPhase2HelpInfo {
    PHASEII_WHATS_NEW("hst/proposing/phase2/whats-new"),
    PHASEII_ROADMAP("hst/proposing/phase2/roadmap"),
    PII_INSTR("hst/proposing/phase2/instructions");

    private final String fUrl;

    HstPhase2HelpInfo(String aPath) {
        fUrl = "https://www.observatory.example/" + aPath;
    }

    public void displayHelp() {
        BrowserLauncher.openURL(fUrl, true);
    }
}
