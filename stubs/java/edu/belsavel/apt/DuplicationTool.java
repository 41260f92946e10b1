package edu.belsavel.apt;

import edu.belsavel.tina.tools.StandInTool;

/**
 * Plain stand-in for the JWST duplication checking tool, which this build does not contain.
 */
public class DuplicationTool extends StandInTool {

    public DuplicationTool() {
        super("Duplication");
    }
}
