package edu.belsavel.interfaces.proper;

import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Client of the ProPer proposal processing service.
 */
public final class ProPerClient {

    private static final String PROPER_STATUS_URL = "https://proper.observatory.example/proper/status";

    private ProPerClient() {
    }

    /** True when the ProPer service answers its status page. */
    public static boolean properIsUp() {
        try {
            HttpURLConnection aConnection = (HttpURLConnection) URI.create(PROPER_STATUS_URL).toURL().openConnection();
            aConnection.setConnectTimeout(10000);
            aConnection.setReadTimeout(10000);
            return aConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }
}
