/*
 * Gives a mode bar where the user enters trans/CASM search directories, an APT file name and an
 * optional visit list, then presses Go to open that file through the controller. The Go action
 * locates the file with getAPTFile, copies the directory field into FilePath's search path, opens
 * the file and selects the resulting current document. The visit restriction is held statically on
 * AptController. It is set just before opening and cleared afterwards, and also on cancelMode.
 */
package edu.belsavel.apt.view;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.tina.controller.TinaMode;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.utilities.FilePath;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/**
 * Mode Bar that lets you pick trans/casm files and reopen an APT file, optionally
 * restricted to a set of visits.
 */
public class DGMode extends TinaMode {

    protected Action fGoAction =
            new AbstractAction("Go") {
                public void actionPerformed(ActionEvent event) {
                    File aptFile = getAPTFile();
                    // An empty field is passed as null rather than as an empty string.
                    if ("".equals(fVisitsField.getText())) {
                        AptController.setVisitsToProcess(null);
                    } else {
                        AptController.setVisitsToProcess(fVisitsField.getText());
                    }
                    // A null file means neither the typed path nor any listed directory held it,
                    // so only an error is logged.
                    if (aptFile != null) {
                        // The search path is updated from the field before opening, so the open
                        // uses the directories currently shown.
                        FilePath.setSearchPath(fRPS2Field.getText());
                        fController.openFile(aptFile);
                        TinaDocument doc = fController.getContext().getCurrentDocument();
                        // If a current document exists after opening, it becomes the only
                        // selection.
                        if (doc != null) {
                            fController.getContext().setSelections(new TinaDocument[]{doc});
                        }
                    } else {
                        MessageLogger.getInstance().writeError(this, "APT File: " + fAPTField.getText() + " not found");
                    }
                    // Clearing here keeps the visit restriction from carrying over to any later
                    // open.
                    AptController.setVisitsToProcess(null);
                }
            };

    protected JLabel fRPS2Label = new JLabel("Trans/CASM Files:");
    protected JTextField fRPS2Field = new JTextField(25);
    protected JLabel fAPTLabel = new JLabel("APT File:");
    protected JTextField fAPTField = new JTextField(12);
    protected JLabel fVisitsLabel = new JLabel("Visits:");
    protected JTextField fVisitsField = new JTextField(12);
    protected JButton fGo = new JButton(fGoAction);
    protected JPanel fFrame = new JPanel();

    /**
     * Resolves the typed name first as a path on its own, then against each comma-separated
     * directory in the trans/CASM field, returning the first that exists. For example, "a.apt"
     * with "/x, /y" checks a.apt, /x/a.apt, then /y/a.apt.
     */
    protected File getAPTFile() {
        String aptFilePath = fAPTField.getText();

        File file = new File(aptFilePath);
        if (file.exists()) {
            return file;
        }
        String[] dirs = fRPS2Field.getText().split(",");
        for (int i = 0; i < dirs.length; i++) {
            // Each entry is trimmed, so spaces after the commas are ignored.
            file = new File(dirs[i].trim(), aptFilePath);
            if (file.exists()) {
                return file;
            }
        }

        return null;
    }

    public DGMode() {
        fGo.setBorder(new BevelBorder(BevelBorder.RAISED));

        fRPS2Field.setText(FilePath.getSearchPathString());

        // The apt.visits system property pre-fills the visit list.
        fVisitsField.setText(System.getProperty("apt.visits"));

        fFrame.add(fRPS2Label);
        fFrame.add(fRPS2Field);
        fFrame.add(fAPTLabel);
        fFrame.add(fAPTField);
        fFrame.add(fVisitsLabel);
        fFrame.add(fVisitsField);
        fFrame.add(fGo);

    }

    public JComponent getModeBarComponent() {
        return fFrame;
    }

    @Override
    public void activate() {
        super.activate();
        // Pre-fills the APT field with the absolute path of the current document's file, when
        // there is one.
        TinaDocument doc = fController.getContext().getCurrentDocument();
        if (doc != null && doc.getFile() != null) {
            fAPTField.setText(doc.getFile().getAbsolutePath());
        }
    }

    @Override
    public void cancelMode() {
        super.cancelMode();
        // Leaving the mode drops any visit restriction still set.
        AptController.setVisitsToProcess(null);
    }

    public Color getBackgroundColor() {
        return null;
    }
}
