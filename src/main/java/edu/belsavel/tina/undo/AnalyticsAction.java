/*
 * Sends one usage event per activation, in the given category, labeled with the action's name.
 */
package edu.belsavel.tina.undo;

import edu.belsavel.apt.tracking.AnalyticsTracker;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that reports its use to the usage statistics.
 */
public class AnalyticsAction extends AbstractAction {

    private final AnalyticsTracker.Category fCategory;

    public AnalyticsAction(AnalyticsTracker.Category aCategory, String aName) {
        super(aName);
        fCategory = aCategory;
    }

    @Override
    public void actionPerformed(ActionEvent aEvent) {
        // The name is read at each call, so a rename changes the label, and a missing name becomes
        // "null".
        AnalyticsTracker.trackEvent(fCategory, String.valueOf(getValue(NAME)));
    }
}
