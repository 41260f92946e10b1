package edu.belsavel.roman.prd;

/**
 * Plain stand-in for the Roman project reference database manager, which is not rebuilt: the
 * version comes from the property roman.prd.version.
 */
public final class RomanPrdManager {

    private static final RomanPrdManager sInstance = new RomanPrdManager();

    private RomanPrdManager() {
    }

    public static RomanPrdManager getInstance() {
        return sInstance;
    }

    public String version() {
        return System.getProperty("roman.prd.version", "unknown");
    }
}
