/*
 * Builds an AptController directly in batch mode and registers two run-all tools. It runs a batch
 * over two HST specifications and presses Stop while the first tool is asleep. Only that tool's
 * one name should be recorded: the interrupted tool finishes its run, but neither the next tool
 * nor the second document is reached.
 */
package edu.belsavel.tina.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.tina.model.TinaDocument;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stop interrupts a running Batch, and the tools after the interrupted one do not run */
class BatchStopTest {

    @Test
    void stopEndsTheRunningBatch(@TempDir Path aHome) throws Exception {
        // The home folder and batch mode are both set before the controller is constructed.
        System.setProperty("user.home", aHome.toString());
        AbstractTinaController.setBatchMode(true);
        AptController aApt = new AptController();
        CountDownLatch aStarted = new CountDownLatch(1);
        List<String> aRan = new CopyOnWriteArrayList<>();
        // Slow releases the latch and then sleeps 60 seconds. An interrupt ends the sleep and sets
        // the flag again, and only after that is its name recorded.
        aApt.enableForRunAllTools(new TinaTool("Slow") {
            @Override
            public JComponent createView(TinaDocument aDocument) {
                return null;
            }

            @Override
            public void run(TinaDocument aDocument) {
                aStarted.countDown();
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                aRan.add(getName());
            }
        });
        // Next records its name only if the batch ever reaches it.
        aApt.enableForRunAllTools(new TinaTool("Next") {
            @Override
            public JComponent createView(TinaDocument aDocument) {
                return null;
            }

            @Override
            public void run(TinaDocument aDocument) {
                aRan.add(getName());
            }
        });
        aApt.runBatch(List.of(new HstProposalSpecification(), new HstProposalSpecification()));
        // Blocks until Slow has started, so Stop arrives while it sleeps.
        aStarted.await();
        aApt.StopAction.actionPerformed(null);
        // Gives the batch one second to react to the stop before the names are checked.
        Thread.sleep(1000);
        // A single Slow means the first document's first tool finished after the interrupt, and
        // nothing after it ran.
        assertEquals(List.of("Slow"), aRan);
    }
}
