package edu.belsavel.tina.model;

import java.io.File;

/**
 * How a document is kept in a file.
 */
public interface TinaDocumentIoInterface {

    /** The file families: JDOM (HST and Roman files) and JAXB (JWST files). */
    enum FileInterface {
        JDOM, JAXB
    }

    File getFile();

    FileInterface getFileInterface();
}
