/*
 * Test support that serves a folder over a JDK SimpleFileServer on a loopback port. It launches
 * the APT main class in a child JVM with the test classpath, a given home, and URL handlers from
 * edu.belsavel.stubs pointed at that server, and captures the combined output. The server address
 * lives in a static field, so run starts the server only when none has been started yet. The same
 * address is also set as a system property in this JVM. proposal writes minimal proposal XML files
 * that the tests open.
 */
package edu.belsavel.apt;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs APT as a user would, in its own process, with the stub web server of stubs/www. */
final class AptProcess {

    /**
     * The exit code of the child and its stdout and stderr merged into one string.
     */
    record Result(int status, String output) {
    }

    /**
     * Resolved against the working directory when the class loads, so it depends on where the
     * tests are run from.
     */
    static final Path WWW = Path.of("stubs/www").toAbsolutePath();

    /**
     * Base address of the running server, null until startServer runs.
     */
    private static String sServer = null;

    private AptProcess() {
    }

    /** The stub web server over the folder, on a free loopback port; https goes there. */
    static synchronized String startServer(Path aRoot) {
        // Port 0 lets the system pick a free port, which is read back from the server after start.
        HttpServer aServer = SimpleFileServer.createFileServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
                aRoot, SimpleFileServer.OutputLevel.NONE);
        aServer.start();
        sServer = "http://127.0.0.1:" + aServer.getAddress().getPort();
        System.setProperty("apt.stub.server", sServer);
        return sServer;
    }

    static Result run(Path aDirectory, Path aHome, String... aArgs) throws IOException, InterruptedException {
        if (sServer == null) {
            startServer(WWW);
        }
        // The protocol handler property makes the child look up URL handlers in
        // edu.belsavel.stubs, and user.home keeps its settings and logs under the test's home.
        List<String> aCommand = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Djava.protocol.handler.pkgs=edu.belsavel.stubs",
                "-Dapt.stub.server=" + sServer, "-Duser.home=" + aHome, "edu.belsavel.apt.controller.APT"));
        aCommand.addAll(List.of(aArgs));
        // Output goes to a temporary file rather than a pipe, so a child that writes a lot never
        // stalls on a full pipe buffer.
        File aOutput = Files.createTempFile("apt", ".out").toFile();
        Process aProcess = new ProcessBuilder(aCommand).directory(aDirectory.toFile()).redirectErrorStream(true)
                .redirectOutput(aOutput).start();
        // After 90 seconds the child is killed, so a hung APT cannot block the test run forever.
        if (!aProcess.waitFor(90, TimeUnit.SECONDS)) {
            aProcess.destroyForcibly();
        }
        return new Result(aProcess.exitValue(), Files.readString(aOutput.toPath(), StandardCharsets.UTF_8));
    }

    /** A proposal file: root tag, program ID (may be null), title and PI last name. */
    static Path proposal(Path aFile, String aRoot, Integer aId, String aTitle, String aPi) throws IOException {
        // The values are inserted as raw text. A null aId leaves out both ProgramID and Version;
        // for example, aId 7 writes ProgramID="7" Version="1".
        Files.writeString(aFile, "<" + aRoot + "><ProposalInformation" + (aId == null ? "" : " ProgramID=\"" + aId + "\" Version=\"1\"")
                + "><Title>" + aTitle + "</Title><Abstract>About " + aTitle + "</Abstract><PrincipalInvestigator FirstName=\"Ann\" LastName=\""
                + aPi + "\"/></ProposalInformation><Targets><Target Name=\"M31\"/></Targets></" + aRoot + ">");
        return aFile;
    }
}
