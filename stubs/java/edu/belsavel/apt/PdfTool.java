package edu.belsavel.apt;

import edu.belsavel.tina.tools.StandInTool;

/**
 * Plain stand-in for the PDF preview tool, which this build does not contain.
 */
public class PdfTool extends StandInTool {

    public PdfTool() {
        super("PDF");
    }
}
