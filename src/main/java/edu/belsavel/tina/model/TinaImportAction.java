package edu.belsavel.tina.model;

import java.io.File;

/**
 * Reads a file of another format into a document. Importers are registered with the extension of
 * the files they read; -import &lt;type&gt; picks the one whose extension or import type matches.
 */
public abstract class TinaImportAction {

    public abstract String getName();

    /** The -import type this importer answers besides its extension, or null. */
    public String getImportType() {
        return null;
    }

    /** The imported document, or null when nothing was imported. */
    public abstract TinaDocument importFile(File aFile) throws Exception;
}
