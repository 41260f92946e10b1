package edu.belsavel.utilities;

/**
 * Ends the process, first printing the exit message when one was set.
 */
public final class ExitStatus {

    private static volatile String sExitMessage = null;

    private ExitStatus() {
    }

    public static void setExitMessage(String aMessage) {
        sExitMessage = aMessage;
    }

    public static void exit() {
        exit(0);
    }

    public static void exit(int aStatus) {
        if (sExitMessage != null) {
            System.err.println(sExitMessage);
        }
        System.out.flush();
        System.err.flush();
        System.exit(aStatus);
    }
}
