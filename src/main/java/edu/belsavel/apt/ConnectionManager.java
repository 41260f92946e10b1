/*
 * Holds the process-wide on-line flag, which only code in this package changes, and re-runs the
 * Cosi constraints on each change.
 */
package edu.belsavel.apt;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.utilities.view.TinaOptionPane;

import javax.swing.JOptionPane;

/**
 * Whether the observatory server answers. A change re-runs the Cosi constraints.
 */
public final class ConnectionManager {

    private static volatile boolean sOnLine = false;
    private static volatile boolean sShowPopupOnError = false;

    private ConnectionManager() {
    }

    public static boolean isOnLine() {
        return sOnLine;
    }

    public static void showPopupOnError(boolean aShow) {
        sShowPopupOnError = aShow;
    }

    static void setOnLine(boolean aOnLine) {
        // Repeating the current value does nothing, so constraints re-run and the warning appears
        // once per actual change, not on every monitor check.
        if (aOnLine == sOnLine) {
            return;
        }
        sOnLine = aOnLine;
        Cosi.update();
        if (!aOnLine && sShowPopupOnError) {
            TinaOptionPane.showMessageDialog(null, "Unable to contact the Observatory server.",
                    "Connection Lost", JOptionPane.WARNING_MESSAGE);
        }
    }
}
