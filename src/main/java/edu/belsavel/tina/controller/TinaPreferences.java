/*
 * Keeps settings as string properties loaded from one file, and writes the whole file after each
 * change made through set. Booleans are stored as "true" or "false" text. List settings are stored
 * as one newline-joined string, and the recent lists keep at most ten entries, newest first. Until
 * load is called nothing is saved, so earlier changes live only in memory.
 */
package edu.belsavel.tina.controller;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The user's preferences, kept as a properties file and saved on every change.
 */
public class TinaPreferences {

    private static final int MAX_RECENT = 10;

    private final Properties fProperties = new Properties();
    private File fFile = null;

    /** Reads the stored preferences, when there are any, and saves to the file from now on. */
    public void load(File aFile) {
        // The file is kept even when it cannot be read, so a first run creates it on the first
        // change.
        fFile = aFile;
        if (aFile.canRead()) {
            try (InputStream aIn = new FileInputStream(aFile)) {
                // Properties.load adds to the entries already held rather than clearing them.
                fProperties.load(aIn);
            } catch (IOException e) {
                MessageLogger.getInstance().writeError(this, "Could not read preferences " + aFile, e);
            }
        }
    }

    private synchronized void save() {
        if (fFile == null) {
            return;
        }
        try (OutputStream aOut = new FileOutputStream(fFile)) {
            fProperties.store(aOut, "APT preferences");
        } catch (IOException e) {
            MessageLogger.getInstance().writeError(this, "Could not save preferences " + fFile, e);
        }
    }

    protected String get(String aKey, String aDefault) {
        return fProperties.getProperty(aKey, aDefault);
    }

    protected void set(String aKey, String aValue) {
        // Null becomes the empty string, since Properties, a Hashtable, rejects null values.
        fProperties.setProperty(aKey, aValue == null ? "" : aValue);
        save();
    }

    protected boolean getBoolean(String aKey) {
        return Boolean.parseBoolean(get(aKey, "false"));
    }

    protected void setBoolean(String aKey, boolean aValue) {
        set(aKey, String.valueOf(aValue));
    }

    private List<String> getList(String aKey) {
        String aValue = get(aKey, "");
        // An empty value gives an empty modifiable list, because "".split would yield one empty
        // entry.
        return aValue.isEmpty() ? new ArrayList<>() : new ArrayList<>(List.of(aValue.split("\n")));
    }

    /** Puts the entry first, without repeats, keeping the newest ten. */
    private void addFirst(String aKey, String aEntry) {
        List<String> aList = getList(aKey);
        // Removing first keeps each entry once: adding "b" to [a, b, c] gives [b, a, c], and an
        // eleventh new entry pushes the oldest out.
        aList.remove(aEntry);
        aList.addFirst(aEntry);
        set(aKey, String.join("\n", aList.subList(0, Math.min(MAX_RECENT, aList.size()))));
    }

    public boolean getEnableStatistics() {
        return getBoolean("enableStatistics");
    }

    public void setEnableStatistics(boolean aEnable) {
        setBoolean("enableStatistics", aEnable);
    }

    /** The recent retrievals, newest first. */
    public List<String> getRecentProgramIds() {
        return getList("recentProgramIds");
    }

    public void addRecentProgramId(String aEntry) {
        addFirst("recentProgramIds", aEntry);
    }

    /** The recently opened files, newest first. */
    public List<String> getRecentFiles() {
        return getList("recentFiles");
    }

    public void addRecentFile(String aPath) {
        addFirst("recentFiles", aPath);
    }

    /** Whether a dialog answer was remembered under the key. */
    public boolean isRemembered(String aKey) {
        return getList("rememberedDialogs").contains(aKey);
    }

    public void setRemembered(String aKey) {
        if (!isRemembered(aKey)) {
            List<String> aList = getList("rememberedDialogs");
            // Appended at the end with no cap, unlike the recent lists.
            aList.add(aKey);
            set("rememberedDialogs", String.join("\n", aList));
        }
    }
}
