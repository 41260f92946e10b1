/*
 * Duplicates everything written: each write goes to the wrapped primary stream and then to a copy,
 * and flush flushes both. When built for an error stream, the copy is also flushed after every
 * array write, so error output shows there right away.
 */
package edu.belsavel.utilities.io;

import java.io.PrintStream;

/**
 * A print stream that writes everything to its primary stream and to a copy.
 */
public class TeePrintStream extends PrintStream {

    private final PrintStream fCopy;
    private final boolean fErrorStream;

    public TeePrintStream(PrintStream aPrimary, PrintStream aCopy, boolean aAutoFlush, boolean aErrorStream) {
        // The auto-flush flag applies to the primary stream only.
        super(aPrimary, aAutoFlush);
        fCopy = aCopy;
        fErrorStream = aErrorStream;
    }

    @Override
    public void write(int b) {
        super.write(b);
        fCopy.write(b);
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        super.write(buf, off, len);
        fCopy.write(buf, off, len);
        // Single-byte writes do not get this extra flush.
        if (fErrorStream) {
            fCopy.flush();
        }
    }

    @Override
    public void flush() {
        super.flush();
        fCopy.flush();
    }
}
