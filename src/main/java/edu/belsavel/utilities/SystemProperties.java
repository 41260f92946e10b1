/*
 * Keeps run modes and settings in the JVM system properties. It loads properties from a map or a
 * file and switches the one known mode, stored as a boolean property. The mode and developer
 * checks read these properties back.
 */
package edu.belsavel.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Application run modes and properties, kept in the system properties.
 */
public final class SystemProperties {

    public static final String BELSAVEL_MODE = "BelsaVel";

    /**
     * Prefix for the mode keys; the mode name is appended to it.
     */
    private static final String MODE_PROPERTY = "apt.mode.";

    private SystemProperties() {
    }

    public static void loadSystemProperties(Properties aProperties) {
        // Every entry overwrites any system property with the same key.
        aProperties.forEach((k, v) -> System.setProperty(k.toString(), v.toString()));
    }

    /**
     * Any read error is turned into FileNotFoundException carrying the file and the cause's
     * message, so callers handle a single exception type.
     */
    public static void loadSystemProperties(File aFile) throws FileNotFoundException {
        Properties aProperties = new Properties();
        try (InputStream aIn = new FileInputStream(aFile)) {
            aProperties.load(aIn);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException(aFile + ": " + e.getMessage());
        }
        loadSystemProperties(aProperties);
    }

    /** Turns a mode on or off; false for an unknown mode. */
    public static boolean setMode(String aMode, boolean aEnable) {
        // The name is compared ignoring case but always stored under the constant's spelling.
        if (!BELSAVEL_MODE.equalsIgnoreCase(aMode)) {
            return false;
        }
        System.setProperty(MODE_PROPERTY + BELSAVEL_MODE, String.valueOf(aEnable));
        return true;
    }

    public static boolean isBelsaVelMode() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; an unset
        // property gives false.
        return Boolean.getBoolean(MODE_PROPERTY + BELSAVEL_MODE);
    }

    public static boolean isDeveloperMode() {
        return Boolean.getBoolean("apt.developer");
    }
}
