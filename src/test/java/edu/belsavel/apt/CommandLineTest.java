/*
 * Runs the program through AptProcess.run in a fresh temporary folder and checks how it handles
 * its command line. It covers the usage text and every rejected option, the version output, the
 * properties set by -Property, -OverridePhase and -config, debug logging, log files and their
 * limit, the -exitEarly timeout, and an export type that cannot run.
 */
package edu.belsavel.apt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command line: usage, option errors, version, properties, logs and batch runs. */
class CommandLineTest {

    /**
     * A new folder is made for each test. It is both where the run works and where the .APTLogs
     * and logs folders checked below appear.
     */
    @TempDir
    Path fDir;

    private AptProcess.Result run(String... aArgs) throws Exception {
        return AptProcess.run(fDir, fDir, aArgs);
    }

    @Test
    void helpAndBadOptionsPrintUsageAndReasonsThenExitOneAfterTenSeconds() throws Exception {
        // The run waits at least ten seconds before exiting with status 1, so the start time is
        // taken before it.
        long aStart = System.currentTimeMillis();
        // Every bad option is given in one run. The program collects a reason for each, and -?
        // adds the help request.
        AptProcess.Result aResult = run("-?", "-mode", "x", "-reprocessId", "-1", "-OverridePhase", "q",
                "-Property", "-x", "-dbupdate", "-reprocessId", "x", "-bogus");
        assertEquals(1, aResult.status());
        assertTrue(System.currentTimeMillis() - aStart >= 10000);
        for (String aExpected : List.of("Usage: apt [options]", "APT startup aborted for the following reasons:",
                "Help message requested.", "Invalid mode specified: x. Only valid mode is BelsaVel",
                "negative argument (-1)", "--reprocessId requires an integer argument, but found: x",
                "(d)raft,(s)ubmitted, or (a)pproved", "APT found the command line option \"-x\"",
                "-dbupdate must be used in conjunction with the -diff option", "Error parsing command line arguments")) {
            // The expected text is the failure message, so a failure names the reason that was not
            // printed.
            assertTrue(aResult.output().contains(aExpected), aExpected);
        }
    }

    @Test
    void versionPrintsTheVersionAndExits() throws Exception {
        AptProcess.Result aResult = run("-version");
        assertEquals(0, aResult.status());
        assertTrue(aResult.output().contains("APT version: Version 21.1.1"));
        assertTrue(aResult.output().contains("APT 21.1.1 (build"));
    }

    @Test
    void batchRunSetsPropertiesRaisesLoggingAndCopiesTheConsoleToALog() throws Exception {
        Files.writeString(fDir.resolve("extra.properties"), "from.config=yes\n");
        // A -Property with no equals sign is printed as true. The short phase s is expanded to
        // submitted.
        AptProcess.Result aResult = run("-nogui", "-Property", "a.b=c", "-Property", "flag", "-OverridePhase", "s",
                "-config", "extra.properties", "-config", "missing.properties", "-debug", "FINEST");
        assertEquals(0, aResult.status());
        String aOutput = aResult.output();
        // The (?s) flag lets . cross newlines. Each property is printed as its name, spaces, a
        // colon and its value, ending the line.
        assertTrue(aOutput.matches("(?s).*a\\.b +: c\n.*"));
        assertTrue(aOutput.matches("(?s).*flag +: true\n.*"));
        assertTrue(aOutput.matches("(?s).*jwst\\.overridephase +: submitted\n.*"));
        assertTrue(aOutput.matches("(?s).*from\\.config +: yes\n.*"));
        // A missing config file is reported, but the run still ends with status 0.
        assertTrue(aOutput.contains("Config Property file missing.properties not found."));
        assertTrue(aOutput.contains("[DEBUG]"));
        // The console is copied to a log under .APTLogs in the run's folder, named with digits and
        // the version.
        try (Stream<Path> aLogs = Files.list(fDir.resolve(".APTLogs"))) {
            Path aLog = aLogs.findFirst().orElseThrow();
            assertTrue(aLog.getFileName().toString().matches("\\d+-v21\\.1\\.1\\.log"));
            assertTrue(Files.readString(aLog).contains("Command Line Arguments:"));
        }
    }

    @Test
    void logOutputMovesTheLogsAndMaxLogsKeepsThatMany() throws Exception {
        Path aLogs = fDir.resolve("logs");
        // Two runs with maxLogs=1 leave a single log in the logOutput folder. One further run with
        // maxLogs=0 leaves none.
        for (int i = 0; i < 2; i++) {
            run("-nogui", "-Property", "logOutput=" + aLogs, "-Property", "maxLogs=1");
        }
        assertEquals(1, aLogs.toFile().list().length);
        run("-nogui", "-Property", "logOutput=" + aLogs, "-Property", "maxLogs=0");
        assertEquals(0, aLogs.toFile().list().length);
    }

    @Test
    void exitEarlyEndsABusyRunWithItsMessage() throws Exception {
        // Reading a named pipe that nobody writes keeps the run busy.
        new ProcessBuilder("mkfifo", fDir.resolve("stuck.apt").toString()).start().waitFor();
        // The busy read never ends, so -exitEarly 0 stops the run with status 1 and its timeout
        // message.
        AptProcess.Result aResult = run("-nogui", "-exitEarly", "0", "stuck.apt");
        assertEquals(1, aResult.status());
        assertTrue(aResult.output().contains("APT timed out due to option -exitEarly=0"));
    }

    @Test
    void properExportWithProperDownIsLoggedAndEndsTheRun() throws Exception {
        // x.apt does not exist. The missing-file error is absent, which shows the run ends at the
        // ProPer message before looking for its inputs.
        AptProcess.Result aResult = run("-nogui", "-export", "proper", "x.apt");
        assertTrue(aResult.output().contains("-export 'proper' requested but ProPer not available."));
        assertTrue(!aResult.output().contains("File not found: x.apt"));
    }
}
