package edu.belsavel.stubs.https;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stand-in for the network: with -Djava.protocol.handler.pkgs=edu.belsavel.stubs every https
 * request goes to the stub web server named by -Dapt.stub.server (for example
 * http://127.0.0.1:8765), the URL's path and query kept and its host dropped.
 */
public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL aUrl) throws IOException {
        String aServer = System.getProperty("apt.stub.server");
        if (aServer == null) {
            throw new IOException("No stub web server set (apt.stub.server) for " + aUrl);
        }
        return URI.create(aServer + aUrl.getFile()).toURL().openConnection();
    }
}
