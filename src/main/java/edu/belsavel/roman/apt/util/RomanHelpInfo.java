/*
 * Roman help menu entries: each constant pairs a menu label with a site path, and the constructor
 * joins the path to one site base address, so getText and getUrl give the label and the full
 * address.
 */
package edu.belsavel.roman.apt.util;

/**
 * The Roman help pages, with their menu texts.
 */
public enum RomanHelpInfo {
    PROP_ROMAN_WHATS_NEW("What's New", "roman/apt/whats-new"),
    PROP_ROADMAP("Roadmap", "roman/apt/roadmap"),
    PROP_HELP_DESK("Help Desk", "roman/help-desk"),
    PROP_FAQ_AND_KNOWLEDGE_BASE("FAQ and Knowledge Base", "roman/help-desk/knowledge-base"),
    PROP_CALL_FOR_PROPOSALS("Call for Proposals", "roman/proposing/call-for-proposals"),
    PROP_ROMAN_APT_USER_GUIDE("Roman APT User Guide", "roman/apt/user-guide"),
    PROP_ROMAN_SIMULATION_TOOLS_HANDBOOK("Simulation Tools Handbook", "roman/documentation/simulation-tools-handbook"),
    PROP_ROMAN_WFI_IMAGING_MODE_USER_GUIDE("WFI Imaging Mode User Guide", "roman/documentation/wfi-imaging-mode-user-guide"),
    PROP_ROMAN_WFI_DATA_HANDBOOK("WFI Data Handbook", "roman/documentation/wfi-data-handbook"),
    PROP_ROMAN_WFI_EXPOSURE_TIME_CALCULATOR("WFI Exposure Time Calculator", "roman/tools/wfi-exposure-time-calculator");

    private final String fText;
    private final String fUrl;

    /**
     * Adding a constant needs only a label and a path relative to the shared base.
     */
    RomanHelpInfo(String aText, String aPath) {
        fText = aText;
        fUrl = "https://www.observatory.example/" + aPath;
    }

    public String getText() {
        return fText;
    }

    public String getUrl() {
        return fUrl;
    }
}
