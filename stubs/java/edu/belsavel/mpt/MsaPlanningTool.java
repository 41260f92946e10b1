package edu.belsavel.mpt;

import edu.belsavel.tina.tools.StandInTool;

/**
 * Plain stand-in for the MSA planning tool, which this build does not contain.
 */
public class MsaPlanningTool extends StandInTool {

    public MsaPlanningTool() {
        super("MSA Planning");
    }
}
