/*
 * Holds a shared menu action that lets the user pick the phase JWST proposals are treated as and
 * stores it in the system property jwst.overridephase.
 */
package edu.belsavel.jwst.apt.actions;

import edu.belsavel.tina.util.TinaMenuItem;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Actions on JWST proposals.
 */
public final class JwstProposalSpecificationActions {

    private static final String OVERRIDE_PHASE_PROPERTY = "jwst.overridephase";

    /** Sets the phase that JWST proposals are treated as, as -OverridePhase does. */
    public static final Action sOverridePhaseAction = new AbstractAction("Override Phase...") {
        @Override
        public void actionPerformed(ActionEvent aEvent) {
            Object[] aPhases = {"draft", "submitted", "approved"};
            // The current property value, or draft, is preselected; cancelling returns null and
            // leaves the property unchanged. The property is JVM-wide, so the choice holds for
            // every proposal until changed.
            Object aPhase = TinaOptionPane.showInputDialog(null, "Treat JWST proposals as:", "Override Phase",
                    JOptionPane.QUESTION_MESSAGE, null, aPhases, System.getProperty(OVERRIDE_PHASE_PROPERTY, "draft"));
            if (aPhase != null) {
                System.setProperty(OVERRIDE_PHASE_PROPERTY, aPhase.toString());
            }
        }
    };

    public static final TinaMenuItem sOverridePhaseMenuItem = new TinaMenuItem(sOverridePhaseAction);

    private JwstProposalSpecificationActions() {
    }
}
