package edu.belsavel.hst.rps2.parser;

import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaImportAction;

import java.io.File;
import java.io.IOException;

/**
 * Plain stand-in for the RPS2 (.prop) importer, whose parser this build does not contain: it
 * reports the format as unsupported.
 */
public class PropImportAction extends TinaImportAction {

    @Override
    public String getName() {
        return "RPS2 Proposal";
    }

    @Override
    public TinaDocument importFile(File aFile) throws IOException {
        throw new IOException("The RPS2 format of " + aFile.getName() + " is not supported by this build.");
    }
}
