/*
 * Preference panel that adds APT settings to the shared Tina preference panel. When setupGuiPanes
 * and addOtherGeneralPreferences build the tabs, each control is filled from the preferences
 * object. Controls are written back only in applyPreferences, except the system-information radio
 * buttons, which also store their value as soon as they are clicked. The HST and JWST tabs are
 * always built, but each is added only when its feature is enabled. The bulk-load path field and
 * its label are enabled in step with their check box, both when the tab is built and on each
 * toggle.
 */
package edu.belsavel.apt.controller;

import edu.belsavel.apt.utilities.Feature;
import edu.belsavel.tina.controller.AptPreferences;
import edu.belsavel.tina.view.DefaultTinaPreferencePanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * T fixes the preferences type that the superclass holds as fPreferences.
 */
public class AptPreferencePanel<T extends AptPreferences> extends DefaultTinaPreferencePanel<T> {

    //
    // Labels
    //
    private static final String OTHER_TIME_UNITS = "Allow Other Time Units for Exposures";
    private static final String FORCE_TEST = "Submission Client Makes Test Submissions by Default";
    private static final String WARN_WHEN_TEST = "Warn When Making a Test Submission";

    //
    // GUI Panes
    //

    final JLabel fCollectSystemInformationLabel = new JLabel("Allow System information to be collected");
    /**
     * The Yes and No buttons are not in a ButtonGroup; their listeners clear each other instead,
     * and both can start unselected.
     */
    final JRadioButton fCollectSystemInformationYes = new JRadioButton("Yes");
    final JRadioButton fCollectSystemInformationNo = new JRadioButton("No");
    private final JCheckBox fNumberFirst = new CheckBoxWithAnalytics("Number First in Hierarchy");

    private final JCheckBox fOtherTimeUnits = new JCheckBox(OTHER_TIME_UNITS);
    private final JCheckBox fForceTest = new JCheckBox(FORCE_TEST);
    private final JCheckBox fWarnWhenTest = new JCheckBox(WARN_WHEN_TEST);
    private final JCheckBox fHighPrecisionPointings = new CheckBoxWithAnalytics("High precision pointings report");
    private final JCheckBox fBulkLoadInSQL = new CheckBoxWithAnalytics("Bulk Load MSA Configs In SQL");

    private final JLabel fBulkLoadPathLabel = new JLabel("Bulk Load Path", JLabel.RIGHT);
    private final JTextField fBulkLoadPath = new JTextField();


    //
    // Constructor
    //

    public AptPreferencePanel(T preferences) {

        super(preferences);

        // The path field's enabled state follows the check box when it is toggled, and is set from
        // the stored value when the JWST tab is built.
        fBulkLoadInSQL.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                setBulkLoadFieldsEnabled(fBulkLoadInSQL.isSelected());
            }
        });

    }


    //
    // Fill in GUI
    //

    @Override
    protected void setupGuiPanes() {
        super.setupGuiPanes();

        // HST is added before JWST, so its tab comes first when both features are enabled.
        setupHstPreferences();
        setupJwstPreferences();

    }

    @Override
    protected void addOtherGeneralPreferences(Box box) {
        // The system-information row comes first, then the number-first box, then whatever the
        // superclass adds.
        box.add(CollectSystemInformation());
        box.add(fNumberFirst);
        fNumberFirst.setAlignmentX(Component.LEFT_ALIGNMENT);
        fNumberFirst.setSelected(fPreferences.getNumberFirstLabels());
        super.addOtherGeneralPreferences(box);
    }

    private void setupHstPreferences() {
        final Box hstCol = Box.createVerticalBox();

        // Exposure time units
        fOtherTimeUnits.setSelected(fPreferences.getAllowOtherTimeUnits());
        hstCol.add(fOtherTimeUnits);

        // Force test submission
        fForceTest.setSelected(fPreferences.getForceTest());
        hstCol.add(fForceTest);

        // Warn when making a test submission
        fWarnWhenTest.setSelected(fPreferences.getWarnWhenTest());
        hstCol.add(fWarnWhenTest);

        // Only use tab if HST is in feature list for this release
        if (Feature.HST.isEnabled()) {
            fTabbedPane.addTab("HST", hstCol);
        }
    }

    private void setupJwstPreferences() {
        // check box
        final Box jwstCol = Box.createVerticalBox();
        // high precision pointings
        fHighPrecisionPointings.setSelected(fPreferences.getHighPrecisionPointingsReports());
        jwstCol.add(fHighPrecisionPointings);
        // The empty label serves as a spacer between the pointings option and the bulk-load group.
        jwstCol.add(new JLabel(""));
        // bulk load of MSA configurations
        fBulkLoadInSQL.setSelected(fPreferences.getBulkLoadInSQL());
        jwstCol.add(fBulkLoadInSQL);
        fBulkLoadPath.setText(fPreferences.getBulkLoadPath());
        jwstCol.add(fBulkLoadPathLabel);
        jwstCol.add(fBulkLoadPath);
        setBulkLoadFieldsEnabled(fBulkLoadInSQL.isSelected());

        if (Feature.JWST.isEnabled()) {
            fTabbedPane.addTab("JWST", jwstCol);
        }
    }

    /**
     * The label and the field are toggled together, so the label greys out along with the field.
     */
    private void setBulkLoadFieldsEnabled(boolean enabled) {
        fBulkLoadPath.setEnabled(enabled);
        fBulkLoadPathLabel.setEnabled(enabled);
    }

    private Component CollectSystemInformation() {
        Box collectSystemInformation = Box.createHorizontalBox();
        // A click stores the preference at once, before applyPreferences runs, and clears the
        // other button by hand.
        fCollectSystemInformationNo.addActionListener(actionEvent -> {
            fPreferences.setCollectSystemInformation("false");
            fCollectSystemInformationNo.setSelected(true);
            fCollectSystemInformationYes.setSelected(false);
        });
        fCollectSystemInformationYes.addActionListener(actionEvent -> {
            fPreferences.setCollectSystemInformation("true");
            fCollectSystemInformationYes.setSelected(true);
            fCollectSystemInformationNo.setSelected(false);
        });

        // A stored value other than "true" or "false" leaves both buttons unselected.
        if (Objects.equals(fPreferences.getCollectSystemInformation(), "true")) {
            fCollectSystemInformationYes.setSelected(true);
        }
        if (Objects.equals(fPreferences.getCollectSystemInformation(), "false")) {
            fCollectSystemInformationNo.setSelected(true);
        }
        fCollectSystemInformationLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        collectSystemInformation.add(fCollectSystemInformationLabel);
        collectSystemInformation.add(fCollectSystemInformationYes);
        collectSystemInformation.add(fCollectSystemInformationNo);
        collectSystemInformation.add(Box.createHorizontalGlue());
        collectSystemInformation.setAlignmentX(Component.LEFT_ALIGNMENT);
        return collectSystemInformation;
    }

    /**
     * Returns the empty string when neither button is selected.
     */
    public String getCollectSystemInformationValue() {
        if (fCollectSystemInformationYes.isSelected()) {
            return "true";
        } else if (fCollectSystemInformationNo.isSelected()) {
            return "false";
        }
        return "";
    }

    //
    // Event Handlers
    //

    @Override
    protected void applyPreferences() {
        // Every control is copied back, including the path text even when bulk load is off; the
        // superclass applies its own settings last.
        fPreferences.setAllowOtherTimeUnits(fOtherTimeUnits.isSelected());
        fPreferences.setForceTest(fForceTest.isSelected());
        fPreferences.setWarnWhenTest(fWarnWhenTest.isSelected());
        fPreferences.setHighPrecisionPointingsReports(fHighPrecisionPointings.isSelected());
        fPreferences.setBulkLoadInSQL(fBulkLoadInSQL.isSelected());
        fPreferences.setBulkLoadPath(fBulkLoadPath.getText());
        fPreferences.setNumberFirstLabels(fNumberFirst.isSelected());
        fPreferences.setCollectSystemInformation(getCollectSystemInformationValue());
        // If neither radio button is selected, the empty string stored just above replaces any
        // unrecognised stored value.
        super.applyPreferences();
    }

}
