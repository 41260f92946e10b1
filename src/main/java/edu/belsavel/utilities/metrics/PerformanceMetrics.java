package edu.belsavel.utilities.metrics;

/**
 * Time and memory checkpoints, printed while metrics are started (-Metrics).
 */
public final class PerformanceMetrics {

    private static final long sStartTime = System.currentTimeMillis();
    private static volatile String sName = null;

    private PerformanceMetrics() {
    }

    public static void startMetrics(String aName) {
        sName = aName;
    }

    public static void recordTimeAndMemory(String aLabel) {
        if (sName != null) {
            Runtime aRuntime = Runtime.getRuntime();
            long aUsedMb = (aRuntime.totalMemory() - aRuntime.freeMemory()) / 1048576;
            System.out.printf("Metrics %s: %s at %d ms, %d MB used%n", sName, aLabel,
                    System.currentTimeMillis() - sStartTime, aUsedMb);
        }
    }
}
