/*
 * Typed accessors for APT's settings over the inherited property store, one key per setting.
 * Boolean getters go through getBoolean, so a missing key reads as false, and every setter goes
 * through set, which rewrites the preferences file at once.
 */
package edu.belsavel.tina.controller;

/**
 * APT's own preferences.
 */
public class AptPreferences extends TinaPreferences {

    public boolean getNumberFirstLabels() {
        // Boolean.parseBoolean ignores letter case, so only a stored "true" in any case gives
        // true, and any other text reads as false.
        return getBoolean("numberFirstLabels");
    }

    public void setNumberFirstLabels(boolean aValue) {
        setBoolean("numberFirstLabels", aValue);
    }

    public boolean getAllowOtherTimeUnits() {
        return getBoolean("allowOtherTimeUnits");
    }

    public void setAllowOtherTimeUnits(boolean aValue) {
        setBoolean("allowOtherTimeUnits", aValue);
    }

    public boolean getForceTest() {
        return getBoolean("forceTest");
    }

    public void setForceTest(boolean aValue) {
        setBoolean("forceTest", aValue);
    }

    public boolean getWarnWhenTest() {
        return getBoolean("warnWhenTest");
    }

    public void setWarnWhenTest(boolean aValue) {
        setBoolean("warnWhenTest", aValue);
    }

    public boolean getHighPrecisionPointingsReports() {
        return getBoolean("highPrecisionPointingsReports");
    }

    public void setHighPrecisionPointingsReports(boolean aValue) {
        setBoolean("highPrecisionPointingsReports", aValue);
    }

    public boolean getBulkLoadInSQL() {
        return getBoolean("bulkLoadInSQL");
    }

    public void setBulkLoadInSQL(boolean aValue) {
        setBoolean("bulkLoadInSQL", aValue);
    }

    public String getBulkLoadPath() {
        return get("bulkLoadPath", "");
    }

    public void setBulkLoadPath(String aValue) {
        set("bulkLoadPath", aValue);
    }

    /** "true", "false", or "" while undecided. */
    public String getCollectSystemInformation() {
        // Read as a string rather than through getBoolean, which maps a missing key to false and
        // so could not show the undecided state.
        return get("collectSystemInformation", "");
    }

    /**
     * set stores null as the empty string, so passing null puts this setting back to undecided.
     */
    public void setCollectSystemInformation(String aValue) {
        set("collectSystemInformation", aValue);
    }
}
