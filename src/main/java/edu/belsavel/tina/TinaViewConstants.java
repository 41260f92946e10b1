package edu.belsavel.tina;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.InputEvent;

public final class TinaViewConstants {

    /** The menu shortcut modifier of the platform (Ctrl, or Cmd on macOS); Ctrl when headless. */
    public static final int ACTIONKEYMASK = GraphicsEnvironment.isHeadless() ? InputEvent.CTRL_DOWN_MASK
            : Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

    private TinaViewConstants() {
    }
}
