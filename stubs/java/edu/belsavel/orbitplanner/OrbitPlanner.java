package edu.belsavel.orbitplanner;

import edu.belsavel.tina.tools.StandInTool;

/**
 * Plain stand-in for the HST orbit planner tool, which this build does not contain.
 */
public class OrbitPlanner extends StandInTool {

    public OrbitPlanner() {
        super("Orbit Planner");
    }
}
