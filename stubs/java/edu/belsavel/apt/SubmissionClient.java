package edu.belsavel.apt;

import edu.belsavel.tina.tools.StandInTool;

/**
 * Plain stand-in for the proposal submission client, which this build does not contain.
 */
public class SubmissionClient extends StandInTool {

    public SubmissionClient() {
        super("Submission");
    }
}
