package edu.belsavel.tina.view;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * A dialog that is disposed when closed.
 */
public class TinaDialog extends JDialog {

    public TinaDialog(Window aOwner, String aTitle) {
        super(aOwner, aTitle);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
}
