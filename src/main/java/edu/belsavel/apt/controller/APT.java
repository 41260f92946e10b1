/*
 * Starts the application by deciding from the command-line flags whether AWT should run headless,
 * then passes the same arguments to AptController.main. The headless property is set before that
 * call, because AWT reads it when its toolkit first starts.
 */
package edu.belsavel.apt.controller;

import java.util.logging.Logger;

/**
 * Application entry point.  Simply delegates to {@link AptController}.
 */
public class APT {

    public static void main(String[] args) throws Throwable {
        if (canGoHeadless(args))
            System.setProperty("java.awt.headless", "true");

        AptController.main(args);
    }

    /**
     * Returns <code>true</code> if we can safely go headless.
     */
    private static boolean canGoHeadless(String[] args) {
        // An argument starting with -nog asks for headless mode. Any argument starting with -cer,
        // or any argument containing target-confirmation, cancels it. For example, -nogui with
        // -cer returns false and logs one warning.
        boolean headless = false;
        boolean targetConfirmation = false;
        boolean cer = false;
        for (String arg : args) {
            if (arg.startsWith("-nog")) {
                headless = true;
            }
            if (arg.startsWith("-cer")) {
                cer = true;
            }
            if (arg.contains("target-confirmation")) {
                targetConfirmation = true;
            }
        }
        if (headless) {
            if (targetConfirmation) {
                Logger.getAnonymousLogger().warning("Headless mode suppressed to support "
                                             + "-export target-confirmation");
                headless = false;
            }
            if (cer) {
                Logger.getAnonymousLogger().warning("Headless mode suppressed by -cer");
                headless = false;
            }
        }

        return headless;
    }
}
