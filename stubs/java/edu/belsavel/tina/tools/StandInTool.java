package edu.belsavel.tina.tools;

import edu.belsavel.tina.controller.TinaTool;
import edu.belsavel.tina.model.TinaDocument;

import gov.nasa.gsfc.util.MessageLogger;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Base of the plain stand-ins for the plug-in tools this build does not contain: the view says so
 * and a batch run only logs the document.
 */
public abstract class StandInTool extends TinaTool {

    protected StandInTool(String aName) {
        super(aName);
    }

    @Override
    public JComponent createView(TinaDocument aDocument) {
        return new JLabel(getName() + " is not part of this build.", JLabel.CENTER);
    }

    @Override
    public void run(TinaDocument aDocument) {
        MessageLogger.getInstance().writeInfo(getName(), getName() + " ran on " + aDocument);
    }
}
