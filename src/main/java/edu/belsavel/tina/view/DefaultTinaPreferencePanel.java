/*
 * Shows a preferences panel of tabs in a modal dialog and writes the edited values back to the
 * preferences object. The panel builds no widgets when constructed: showDialog calls
 * setupGuiPanes, which fills the General tab through addOtherGeneralPreferences, and subclasses
 * can override that method and add tabs to fTabbedPane. Widgets take their starting values from
 * the preferences when the tabs are built. OK and Apply both go through applyPreferences, which
 * subclasses extend to write their own widgets back.
 */
package edu.belsavel.tina.view;

import edu.belsavel.apt.tracking.AnalyticsTracker;
import edu.belsavel.tina.controller.TinaPreferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The preferences in tabs, shown in a dialog whose OK and Apply write them back.
 */
public class DefaultTinaPreferencePanel<T extends TinaPreferences> extends JPanel {

    /** A check box that reports its changes to the usage statistics. */
    public static class CheckBoxWithAnalytics extends JCheckBox {

        /**
         * The event text is the label, "=", and the selected state after the click, for example
         * "Allow collection of anonymous usage statistics=true".
         */
        public CheckBoxWithAnalytics(String aLabel) {
            super(aLabel);
            addActionListener(e -> AnalyticsTracker.trackEvent(AnalyticsTracker.Category.PREFERENCES,
                    aLabel + "=" + isSelected()));
        }
    }

    /**
     * The object that widget values are read from when the tabs are built and written to on OK or
     * Apply.
     */
    protected T fPreferences;
    protected JTabbedPane fTabbedPane = new JTabbedPane();

    /**
     * Starts with the stored value, set each time addOtherGeneralPreferences runs.
     */
    private final JCheckBox fEnableStatistics = new CheckBoxWithAnalytics("Allow collection of anonymous usage statistics");

    public DefaultTinaPreferencePanel(T aPreferences) {
        super(new BorderLayout());
        fPreferences = aPreferences;
    }

    /** Builds the tabs: General first. */
    protected void setupGuiPanes() {
        // The General tab is wrapped in a BorderLayout panel at NORTH so its rows keep their
        // preferred height instead of stretching to fill the tab.
        Box aGeneral = Box.createVerticalBox();
        addOtherGeneralPreferences(aGeneral);
        JPanel aTop = new JPanel(new BorderLayout());
        aTop.add(aGeneral, BorderLayout.NORTH);
        fTabbedPane.addTab("General", aTop);
        add(fTabbedPane, BorderLayout.CENTER);
    }

    protected void addOtherGeneralPreferences(Box aBox) {
        fEnableStatistics.setSelected(fPreferences.getEnableStatistics());
        fEnableStatistics.setAlignmentX(Component.LEFT_ALIGNMENT);
        aBox.add(fEnableStatistics);
    }

    /** Writes the widgets back to the preferences, which save every change. */
    protected void applyPreferences() {
        fPreferences.setEnableStatistics(fEnableStatistics.isSelected());
    }

    /** Shows the panel in a modal dialog with OK, Apply and Cancel. */
    public void showDialog(Component aParent) {
        setupGuiPanes();
        // A parent that is a Window becomes the owner; any other component gives an ownerless
        // dialog. The modality type blocks input to other windows until the dialog is disposed.
        JDialog aDialog = new JDialog(aParent instanceof Window aWindow ? aWindow : null,
                "Preferences", JDialog.DEFAULT_MODALITY_TYPE);
        JPanel aButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton aOk = new JButton("OK");
        // OK writes the values and then closes. Apply writes and leaves the dialog open. Cancel
        // only closes, so edits made since the last Apply are lost.
        aOk.addActionListener(e -> {
            applyPreferences();
            aDialog.dispose();
        });
        JButton aApply = new JButton("Apply");
        aApply.addActionListener(e -> applyPreferences());
        JButton aCancel = new JButton("Cancel");
        aCancel.addActionListener(e -> aDialog.dispose());
        // Added in this order, the buttons read Cancel, Apply, OK from left to right at the right
        // edge.
        aButtons.add(aCancel);
        aButtons.add(aApply);
        aButtons.add(aOk);
        aDialog.add(this, BorderLayout.CENTER);
        aDialog.add(aButtons, BorderLayout.SOUTH);
        // Closing the window with the title bar acts like Cancel.
        aDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        aDialog.pack();
        aDialog.setLocationRelativeTo(aParent);
        // Because the dialog is modal, this call does not return until the dialog is disposed.
        aDialog.setVisible(true);
    }
}
