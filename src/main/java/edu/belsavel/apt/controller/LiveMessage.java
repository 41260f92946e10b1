/*
 * Polls a message URL on one background thread and shows its content in an APT Message display
 * each time. The first poll runs at once, and each later one runs refreshRateInSeconds after the
 * previous one ends.
 */
package edu.belsavel.apt.controller;

import edu.belsavel.tina.view.TinaURLDisplay;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.Component;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;

public class LiveMessage {

    private static final ScheduledExecutorService sExecutorService = Executors.newSingleThreadScheduledExecutor();

    public static void monitorMessageURL(Component component, final URL dynamicContentURL, int refreshRateInSeconds) {
        sExecutorService.scheduleWithFixedDelay(() -> {
            try {
                TinaURLDisplay.showURL(component, "APT Message", dynamicContentURL, new Action[0]);
            } catch (FileNotFoundException e) {
                // No Error
            } catch (Exception e) {
                // A missing file is ignored and other exceptions are only logged at debug level,
                // so none of these exceptions stops the repeating schedule.
                MessageLogger.getInstance().writeDebug("LiveMessage", "No message found: " + e.getMessage());
            }
        }, 0, refreshRateInSeconds, TimeUnit.SECONDS);
    }

}
