package edu.belsavel.tina.model;

import java.io.File;

import javax.swing.AbstractAction;

/**
 * An export of a document, offered in File › Export and by -export &lt;type&gt;.
 */
public abstract class TinaExportAction extends AbstractAction {

    public enum ExportStatus {
        SUCCESS, FAILURE
    }

    protected TinaExportAction(String aName) {
        super(aName);
    }

    /** The export type, also the extension of the written file. */
    public abstract String getType();

    /** Writes the export into the directory, named after the document; true on success. */
    public abstract boolean exportTo(File aDirectory) throws Exception;
}
