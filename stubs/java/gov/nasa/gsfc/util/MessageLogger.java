package gov.nasa.gsfc.util;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the shared logging library's MessageLogger: messages by level to the console, a
 * debug class filter, and a dialog for errors marked for the user while a window is open.
 */
public final class MessageLogger {

    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;

    private static final MessageLogger sInstance = new MessageLogger();

    private volatile int fLevel = INFO;
    private volatile List<String> fDebugClassNames = null;

    private MessageLogger() {
    }

    public static MessageLogger getInstance() {
        return sInstance;
    }

    /** Messages below this level are not written. */
    public void setGlobalMessageLogTypes(int aLevel) {
        fLevel = aLevel;
    }

    /** Debug messages only from sources whose names contain one of these; ALL or a level name lifts the filter. */
    public void setDebugClassNames(String aNames) {
        try {
            Level.parse(aNames);
            fDebugClassNames = null;
        } catch (IllegalArgumentException e) {
            fDebugClassNames = aNames.equalsIgnoreCase("ALL") ? null : Arrays.stream(aNames.split(",")).map(String::trim).toList();
        }
    }

    public void writeDebug(Object aSource, String aMessage) {
        List<String> aFilter = fDebugClassNames;
        if (aFilter == null || aFilter.stream().anyMatch(nameOf(aSource)::contains)) {
            write(DEBUG, "DEBUG", aSource, aMessage, System.out);
        }
    }

    public void writeInfo(Object aSource, String aMessage) {
        write(INFO, "INFO", aSource, aMessage, System.out);
    }

    public void writeWarning(Object aSource, String aMessage) {
        write(WARNING, "WARNING", aSource, aMessage, System.err);
    }

    public void writeError(Object aSource, String aMessage) {
        write(ERROR, "ERROR", aSource, aMessage, System.err);
    }

    public void writeError(Object aSource, String aMessage, Throwable aThrowable) {
        writeError(aSource, aMessage);
        aThrowable.printStackTrace();
    }

    /** An error, shown to the user in a dialog as well when asked and a window is open. */
    public void writeError(Object aSource, String aMessage, boolean aShowUser) {
        writeError(aSource, aMessage);
        if (aShowUser && !GraphicsEnvironment.isHeadless() && Arrays.stream(Frame.getFrames()).anyMatch(Frame::isShowing)) {
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, aMessage, "Error", JOptionPane.ERROR_MESSAGE));
        }
    }

    public void write(Level aLevel, Object aSource, String aMessage) {
        if (aLevel.intValue() >= Level.SEVERE.intValue()) {
            writeError(aSource, aMessage);
        } else if (aLevel.intValue() >= Level.WARNING.intValue()) {
            writeWarning(aSource, aMessage);
        } else if (aLevel.intValue() >= Level.INFO.intValue()) {
            writeInfo(aSource, aMessage);
        } else {
            writeDebug(aSource, aMessage);
        }
    }

    private void write(int aLevel, String aLabel, Object aSource, String aMessage, PrintStream aOut) {
        if (aLevel >= fLevel) {
            aOut.println("[" + aLabel + "] " + nameOf(aSource) + ": " + aMessage);
        }
    }

    private static String nameOf(Object aSource) {
        return aSource == null ? "APT" : aSource instanceof String aName ? aName
                : aSource instanceof Class<?> aClass ? aClass.getName() : aSource.getClass().getName();
    }
}
