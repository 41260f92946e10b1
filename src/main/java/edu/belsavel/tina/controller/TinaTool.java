package edu.belsavel.tina.controller;

import edu.belsavel.tina.model.TinaDocument;

import javax.swing.JComponent;

/**
 * A tool of the main window: a view of the current document, and a run for batch processing.
 */
public abstract class TinaTool {

    private final String fName;

    protected TinaTool(String aName) {
        fName = aName;
    }

    public String getName() {
        return fName;
    }

    /** The tool's view of the document, which may be null. */
    public abstract JComponent createView(TinaDocument aDocument);

    /** Processes the document in a batch run. */
    public void run(TinaDocument aDocument) {
    }
}
