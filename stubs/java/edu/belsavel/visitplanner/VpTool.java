package edu.belsavel.visitplanner;

import edu.belsavel.tina.tools.StandInTool;

/**
 * Plain stand-in for the visit planner tool, which this build does not contain.
 */
public class VpTool extends StandInTool {

    public VpTool() {
        super("Visit Planner");
    }
}
