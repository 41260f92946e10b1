package edu.belsavel.apt.tracking;

import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.TinaPreferences;

import gov.nasa.gsfc.util.MessageLogger;

/**
 * Plain stand-in for the usage-statistics service, which is not rebuilt: while the user allows
 * statistics, each event is only logged.
 */
public final class AnalyticsTracker {

    public enum Category {
        FEEDBACK, PREFERENCES
    }

    private AnalyticsTracker() {
    }

    public static void trackEvent(Category aCategory, String aEvent) {
        TinaPreferences aPreferences = AbstractTinaController.getTinaPreferences();
        if (aPreferences != null && aPreferences.getEnableStatistics()) {
            MessageLogger.getInstance().writeInfo("Analytics", aCategory + ": " + aEvent);
        }
    }
}
