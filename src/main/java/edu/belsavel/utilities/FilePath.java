package edu.belsavel.utilities;

import java.io.File;

/**
 * The search path for input files (-input, comma-separated directories) and the output directory
 * (-output).
 */
public final class FilePath {

    private static String sSearchPath = "";
    private static File sOutputDirectory = null;

    private FilePath() {
    }

    public static void setSearchPath(String aSearchPath) {
        sSearchPath = aSearchPath == null ? "" : aSearchPath;
    }

    public static String getSearchPathString() {
        return sSearchPath;
    }

    public static void setOutputDirectory(File aDirectory) {
        sOutputDirectory = aDirectory;
    }

    public static File getOutputDirectory() {
        return sOutputDirectory;
    }

    /**
     * The file as given when it exists, else the first match under a directory of the search path;
     * null when there is none.
     */
    public static File findFile(String aName) {
        File aFile = new File(aName);
        if (aFile.exists()) {
            return aFile;
        }
        for (String aDirectory : sSearchPath.split(",")) {
            aFile = new File(aDirectory.trim(), aName);
            if (!aDirectory.isBlank() && aFile.exists()) {
                return aFile;
            }
        }
        return null;
    }
}
