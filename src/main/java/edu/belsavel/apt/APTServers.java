/*
 * Gives access to the observatory server. getBaseURL chooses the remote address, a local one or
 * none. Status answers per-mission program questions from the one shared ProposalLibrary.
 * monitorConnection probes the base URL in the background and passes the result to
 * ConnectionManager through setOnLine, which is why the enable and local flags are volatile.
 */
package edu.belsavel.apt;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The observatory's servers: the base URL, the proposal library, the status lookups and the
 * connection state.
 */
public final class APTServers {

    public enum Mission {
        HST, JWST, ROMAN
    }

    /**
     * Answers for one mission from the library entries: with wait it asks the server, without it
     * only what was fetched before.
     */
    public static final class Status {

        private final Mission fMission;
        private final boolean fWait;

        private Status(Mission aMission, boolean aWait) {
            fMission = aMission;
            fWait = aWait;
        }

        public String lookupPCAddress(Integer aProgramId) {
            ProposalLibrary.AvailableProposal aProposal = lookup(aProgramId);
            return aProposal == null ? null : aProposal.pc();
        }

        public Integer lookupLatestVersion(Integer aProgramId) {
            ProposalLibrary.AvailableProposal aProposal = lookup(aProgramId);
            return aProposal == null ? null : aProposal.version();
        }

        /**
         * A null program ID returns null without any lookup. With fWait the library asks the
         * server and records the answer; without it only an earlier recorded answer is used, so no
         * network call is made.
         */
        private ProposalLibrary.AvailableProposal lookup(Integer aProgramId) {
            if (aProgramId == null) {
                return null;
            }
            return fWait ? sLibrary.getAvailableProposal(fMission, aProgramId)
                    : sLibrary.getFetchedProposal(fMission, aProgramId);
        }
    }

    private static final String BASE_URL = "https://www.observatory.example/apt/";

    private static final ProposalLibrary sLibrary = new ProposalLibrary();

    private static volatile boolean sEnabled = true;
    private static volatile boolean sLocalServer = false;

    private APTServers() {
    }

    /** The base URL, or null with -noserver. */
    public static String getBaseURL() {
        if (!sEnabled) {
            return null;
        }
        // Local mode uses port 8080 unless the system property apt.localServer.port names another.
        return sLocalServer ? "http://localhost:" + Integer.getInteger("apt.localServer.port", 8080) + "/apt/" : BASE_URL;
    }

    public static ProposalLibrary proposalLibrary() {
        return sLibrary;
    }

    public static Status hstStatus(boolean aWait) {
        return status(Mission.HST, aWait);
    }

    public static Status jwstStatus(boolean aWait) {
        return status(Mission.JWST, aWait);
    }

    public static Status status(Mission aMission, boolean aWait) {
        return new Status(aMission, aWait);
    }

    public static void setEnabled(boolean aEnabled) {
        sEnabled = aEnabled;
    }

    public static void setLocalServer(boolean aLocalServer) {
        sLocalServer = aLocalServer;
    }

    /**
     * With the server disabled this always reports off-line, whatever the argument.
     */
    public static void setOnLine(boolean aOnLine) {
        ConnectionManager.setOnLine(aOnLine && sEnabled);
    }

    /** Checks the base URL now and then every minute, in the background. */
    public static void monitorConnection() {
        // A daemon thread, so the monitor never keeps the program from exiting; each call starts
        // another monitor.
        ScheduledExecutorService aMonitor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread aThread = new Thread(r, "APT connection monitor");
            aThread.setDaemon(true);
            return aThread;
        });
        // The first check runs at once, and each later one a minute after the previous check ends.
        aMonitor.scheduleWithFixedDelay(() -> setOnLine(isReachable()), 0, 1, TimeUnit.MINUTES);
    }

    private static boolean isReachable() {
        String aBase = getBaseURL();
        if (aBase == null) {
            return false;
        }
        // getResponseCode makes the request; any status, even an error code, counts as reachable,
        // and only a failed or timed-out (10 s) connection gives false.
        try {
            HttpURLConnection aConnection = (HttpURLConnection) URI.create(aBase).toURL().openConnection();
            aConnection.setConnectTimeout(10000);
            aConnection.setReadTimeout(10000);
            aConnection.getResponseCode();
            aConnection.disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
