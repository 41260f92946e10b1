/*
 * Records labelled checkpoints with the time since class load and the heap in use. Until
 * startMetrics sets a name, checkpoints are buffered; startMetrics prints the buffer under the new
 * name and clears it, and later checkpoints print at once. Both methods are synchronized, so the
 * buffer and the name change together.
 */
package edu.belsavel.utilities.metrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Time and memory checkpoints, printed while metrics are started (-Metrics). Checkpoints recorded
 * before metrics start are kept and printed when they start.
 */
public final class PerformanceMetrics {

    /**
     * Set when the class is loaded, so times are measured from the first use of this class.
     */
    private static final long sStartTime = System.currentTimeMillis();
    private static volatile String sName = null;
    private static final List<String> sEarlyCheckpoints = new ArrayList<>();

    private PerformanceMetrics() {
    }

    public static synchronized void startMetrics(String aName) {
        sName = aName;
        sEarlyCheckpoints.forEach(aCheckpoint -> System.out.printf("Metrics %s: %s%n", aName, aCheckpoint));
        sEarlyCheckpoints.clear();
    }

    public static synchronized void recordTimeAndMemory(String aLabel) {
        Runtime aRuntime = Runtime.getRuntime();
        // For example, label "Open" 1500 ms after start with 52428800 bytes in use gives "Open at
        // 1500 ms, 50 MB used". The megabyte figure is whole megabytes rounded down by integer
        // division.
        String aCheckpoint = String.format("%s at %d ms, %d MB used", aLabel, System.currentTimeMillis() - sStartTime,
                (aRuntime.totalMemory() - aRuntime.freeMemory()) / 1048576);
        if (sName != null) {
            System.out.printf("Metrics %s: %s%n", sName, aCheckpoint);
        } else {
            sEarlyCheckpoints.add(aCheckpoint);
        }
    }
}
