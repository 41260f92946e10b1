/*
 * Shows a fixed-size, non-resizable dialog holding the form that FormFactory builds for a
 * Feedback.
 */
package edu.belsavel.apt.view;

import edu.belsavel.apt.controller.Feedback;
import edu.belsavel.tina.form.FormFactory;
import edu.belsavel.tina.view.TinaDialog;

import java.awt.Component;
import java.awt.Dimension;

public class FeedbackWindow extends TinaDialog {

    public FeedbackWindow(Feedback feedback) {
        super(null, "APT Feedback");
        initComponents(feedback);
    }

    private void initComponents(Feedback feedback) {

        Component form = FormFactory.getFormBuilder(feedback, true).getForm(feedback, null);

        // Fixed preferred size, applied before pack() sizes the dialog.
        form.setPreferredSize(new Dimension(800, 330));
        add(form);

        pack();
        setResizable(false);

    }

}
