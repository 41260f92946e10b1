package edu.belsavel.tina.tools;

/**
 * Plain stand-in for the target confirmation export tool, which this build does not contain.
 */
public class TargetConfirmationExportTool extends StandInTool {

    public TargetConfirmationExportTool() {
        super("Target Confirmation");
    }
}
