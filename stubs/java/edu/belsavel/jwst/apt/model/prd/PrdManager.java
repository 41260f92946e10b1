package edu.belsavel.jwst.apt.model.prd;

/**
 * Plain stand-in for the JWST project reference database manager, which is not rebuilt: the
 * version comes from the property jwst.prd.version.
 */
public final class PrdManager {

    private static final PrdManager sInstance = new PrdManager();

    private PrdManager() {
    }

    public static PrdManager getInstance() {
        return sInstance;
    }

    public String getCurrentVersion() {
        return System.getProperty("jwst.prd.version", "unknown");
    }
}
