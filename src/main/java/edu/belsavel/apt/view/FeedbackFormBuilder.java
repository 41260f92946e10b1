/*
 * Builds the feedback form for a Feedback model: a large feedback text field, an optional email
 * address, an attach-proposal row, and Cancel and Send buttons. A static block registers the
 * nested editors-info class with TinaAdapterFactory, and that class assigns the big string editor
 * to the Feedback field. Both buttons run AnalyticsAction handlers that first call the base
 * handler, then ask the form model to send or cancel the selected feedback.
 */
package edu.belsavel.apt.view;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.controller.Feedback;
import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.form.FormCellEditorProvider;
import edu.belsavel.tina.form.TinaFormBuilder;
import edu.belsavel.tina.form.TinaFormCellEditorsInfo;
import edu.belsavel.tina.model.fields.TinaCosiStringField;
import edu.belsavel.tina.table.BigDefaultTinaCosiFieldEditor;
import edu.belsavel.tina.table.TinaFieldEditor;
import edu.belsavel.tina.undo.AnalyticsAction;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;

public class FeedbackFormBuilder extends TinaFormBuilder<Feedback> {

    /*------------------------------------------------------------------
      Adapter Registration
      ------------------------------------------------------------------*/
    static {
        // Registers FeedbackEditorsInfo under FormCellEditorProvider for this builder class when
        // the class is loaded.
        TinaAdapterFactory.registerTinaAdapter(FeedbackEditorsInfo.class, FeedbackFormBuilder.class, FormCellEditorProvider.class);
    }

    /*--------------------------------------------------------------------------------
    Actions
     -------------------------------------------------------------------------------*/
    private final AnalyticsAction sendAction = new AnalyticsAction(AnalyticsTracker.Category.FEEDBACK, "Send") {
        public void actionPerformed(ActionEvent e) {
            // Failures during send are caught and logged, so an error never escapes the button
            // handler.
            try {
                super.actionPerformed(e);
                // Any edit still open is stopped before sending, so text still in an editor is
                // ended before sendSelected runs.
                TinaFieldEditor.stopCurrentEditing();
                getFormModel().sendSelected();
            } catch (Exception ex) {
                MessageLogger.getInstance().writeError(this, "Error sending Feedback", ex);
            }
        }
    };

    private final AnalyticsAction cancelAction = new AnalyticsAction(AnalyticsTracker.Category.FEEDBACK, "Cancel") {
        // Unlike send, cancel has no exception handling.
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            getFormModel().cancelSelected();
        }
    };

    /*--------------------------------------------------------------------------------
     Constructor and Cosi Init
     -------------------------------------------------------------------------------*/
    public FeedbackFormBuilder() {
        super();
        // Field initializers, including both buttons, have already run after super() returns, so
        // they are non-null when this call runs.
        Cosi.completeInitialization(this, FeedbackFormBuilder.class);
    }

    /*-----------------------------------------------------------
      Header
     -----------------------------------------------------------*/
    @Override
    protected String getHeader() {
        return "<html><center><h3>We welcome your feedback about APT.</h3>"
                + "<p>If you would like a response then please provide a contact email address.</center></html>";
    }

    /*-----------------------------------------------------------
      Layout and contents
     -----------------------------------------------------------*/
    public String getColumnSpec() {
        // Seven columns: right-aligned labels, a gap, a growing editor column, a gap, a left
        // column for notes such as "(Optional)", a gap, and a right-aligned column.
        return "right:pref, 5dlu, fill:pref:grow, 3dlu, left:pref, 3dlu, right:pref";
    }

    @Override
    protected void appendEditors() {
        appendFieldRow("Feedback", -1000);
        appendFieldLabel("Email Address");
        // The "(Optional)" label is appended next, so it follows the email editor on the same
        // line.
        appendFieldEditor("Email Address", 1);
        append(new JLabel("(Optional)"));
        nextLine();
        appendFieldRow("Attach Proposal", 1);

        /*------------------------------------------------
          Add Send and Cancel
         */
        setLeadingColumnOffset(4);
        // Cancel is appended before Send, so it appears to Send's left.
        append(cancelButton, 1);
        append(sendButton, 1);
    }

    /*--------------------------------------------------------------------------------
     JButtons
     -------------------------------------------------------------------------------*/
    private final JButton sendButton = new JButton(sendAction);
    /**
     * Both buttons must be declared after their actions, because initializers run in text order
     * and an earlier button would receive a null action.
     */
    private final JButton cancelButton = new JButton(cancelAction);

    public static class FeedbackEditorsInfo extends TinaFormCellEditorsInfo<FeedbackFormBuilder> {

        public FeedbackEditorsInfo() {
            // Only the field named "Feedback" gets the big string editor, which matches the row
            // appended first in appendEditors.
            setEditorForField(TinaCosiStringField.class, "Feedback", BigDefaultTinaCosiFieldEditor.DEFAULT_BIG_STRING_EDITOR_FACTORY);
        }

    }
}
