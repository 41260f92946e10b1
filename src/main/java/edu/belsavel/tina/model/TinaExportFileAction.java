/*
 * Runs one export of a held document to a single file from two entry points that share the
 * subclass's exportFile. The batch path, exportTo, derives the file from the document name and
 * logs the result. The menu path, actionPerformed, proposes the same name in a save dialog and
 * reports success, failure or an exception in a message box.
 */
package edu.belsavel.tina.model;

import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * An export of one document to a file. In the GUI it asks for the file; in a batch run the file is
 * &lt;document base name&gt;.&lt;type&gt;.
 */
public abstract class TinaExportFileAction<T extends TinaDocument> extends TinaExportAction {

    /**
     * Both paths report this file rather than the one they asked for, alongside the outcome.
     */
    public record ExportFileResult(File file, ExportStatus status) {
    }

    private final T fDocument;

    protected TinaExportFileAction(String aName, T aDocument) {
        super(aName);
        fDocument = aDocument;
    }

    public T getDocument() {
        return fDocument;
    }

    /** Tells, as the tool tip, how to run this export from the command line. */
    protected void addEngineeringModeExportHint() {
        putValue(SHORT_DESCRIPTION, "Command line: -export " + getType());
    }

    public abstract ExportFileResult exportFile(File aSelectedFile) throws Exception;

    private File getDefaultFile(File aDirectory) {
        // Only the last extension is replaced: "prop.v2.apt" with type "xml" gives "prop.v2.xml",
        // and a name without a dot just gets ".xml" appended.
        return new File(aDirectory, fDocument.getName().replaceFirst("\\.[^.]*$", "") + "." + getType());
    }

    @Override
    public boolean exportTo(File aDirectory) throws Exception {
        // Exceptions from exportFile reach the batch caller without being logged here.
        ExportFileResult aResult = exportFile(getDefaultFile(aDirectory));
        MessageLogger.getInstance().writeInfo(this, getValue(NAME) + ": " + aResult.status() + " " + aResult.file());
        return aResult.status() == ExportStatus.SUCCESS;
    }

    @Override
    public void actionPerformed(ActionEvent aEvent) {
        // Without a file, the dialog opens in the working directory.
        JFileChooser aChooser = new JFileChooser(fDocument.getDirectory(true));
        aChooser.setSelectedFile(getDefaultFile(fDocument.getDirectory(true)));
        if (aChooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            ExportFileResult aResult = exportFile(aChooser.getSelectedFile());
            boolean aDone = aResult.status() == ExportStatus.SUCCESS;
            TinaOptionPane.showMessageDialog(null, (aDone ? "Exported to " : "Export failed: ") + aResult.file(),
                    "Export", aDone ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            MessageLogger.getInstance().writeError(this, "Export failed: " + e, e);
            TinaOptionPane.showMessageDialog(null, "Export failed: " + e.getMessage(), "Export", JOptionPane.ERROR_MESSAGE);
        }
    }
}
