package edu.belsavel.jwst.tool.timeline;

import edu.belsavel.tina.tools.StandInTool;

/**
 * Plain stand-in for the JWST visit timeline tool, which this build does not contain.
 */
public class JwstVisitTimelineTool extends StandInTool {

    public JwstVisitTimelineTool() {
        super("Visit Timeline");
    }
}
