/*
 * Pages of the JWST documentation: each constant's page name, written with + for spaces, is
 * appended to one documentation base address in the constructor, and getUrl returns the result.
 */
package edu.belsavel.jwst.apt.util;

/**
 * The JWST help pages.
 */
public enum JwstHelpInfo {
    ROADMAP("JWST+APT+Roadmap"),
    CALL_FOR_PROPOSALS("JWST+Call+for+Proposals"),
    TEMPLATE_GUIDE("JWST+APT+Template+Guides"),
    MIRI("Mid-Infrared+Instrument"),
    NIRCAM("Near+Infrared+Camera"),
    NIRSPEC("Near+Infrared+Spectrograph"),
    NIRISS("Near+Infrared+Imager+and+Slitless+Spectrograph");

    private final String fUrl;

    JwstHelpInfo(String aPage) {
        fUrl = "https://jwst-docs.observatory.example/display/latest/" + aPage;
    }

    public String getUrl() {
        return fUrl;
    }
}
