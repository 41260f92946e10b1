package edu.belsavel.utilities.metrics;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action that records a metric each time it is performed, then runs its body.
 */
public abstract class PerformanceMetricAction extends AbstractAction {

    protected PerformanceMetricAction(String aName) {
        super(aName);
    }

    protected PerformanceMetricAction(String aName, Icon aIcon) {
        super(aName, aIcon);
    }

    @Override
    public void actionPerformed(ActionEvent aEvent) {
        PerformanceMetrics.recordTimeAndMemory(String.valueOf(getValue(NAME)));
        actionPerformedMetrics(aEvent);
    }

    public abstract void actionPerformedMetrics(ActionEvent aEvent);
}
