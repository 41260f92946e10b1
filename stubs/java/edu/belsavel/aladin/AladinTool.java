package edu.belsavel.aladin;

import edu.belsavel.tina.tools.StandInTool;

/**
 * Plain stand-in for the Aladin sky viewer tool, which this build does not contain.
 */
public class AladinTool extends StandInTool {

    public AladinTool() {
        super("Aladin");
    }
}
