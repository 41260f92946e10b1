package edu.belsavel.tina.model;

import edu.belsavel.utilities.differences.DifferenceManager;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * A document kept as its whole XML element tree, so what a model does not read is written back
 * unchanged.
 */
public abstract class TinaDocument implements TinaDocumentIoInterface {

    private Document fXml;
    private File fFile = null;
    private String fName = null;
    private boolean fModified = false;

    protected TinaDocument(String aRootTag) {
        fXml = new Document(new Element(aRootTag));
    }

    public Element getRootElement() {
        return fXml.getRootElement();
    }

    /** Replaces the element tree with one read from a file or URL. */
    public void setXml(Document aXml) {
        fXml = aXml;
    }

    public void write(OutputStream aOut, XMLOutputter aOutputter) throws IOException {
        aOutputter.output(fXml, aOut);
    }

    @Override
    public File getFile() {
        return fFile;
    }

    public void setFile(File aFile) {
        fFile = aFile;
    }

    /** The file's name, else the name it was given, else "Untitled". */
    public String getName() {
        return fFile != null ? fFile.getName() : fName != null ? fName : "Untitled " + getTypeName();
    }

    public void setName(String aName) {
        fName = aName;
    }

    protected abstract String getTypeName();

    public boolean isModified() {
        return fModified;
    }

    public void setModified(boolean aModified) {
        fModified = aModified;
    }

    /** The file's directory; without a file, the working directory when asked for a default. */
    public File getDirectory(boolean aDefaultToWorkingDirectory) {
        if (fFile != null) {
            return fFile.getAbsoluteFile().getParentFile();
        }
        return aDefaultToWorkingDirectory ? new File(System.getProperty("user.dir")) : null;
    }

    @Override
    public FileInterface getFileInterface() {
        return FileInterface.JDOM;
    }

    /** The extension a new file of this document gets; null for the application's default. */
    public String getDefaultExtension() {
        return null;
    }

    /** The program ID, or null when there is none. */
    public Integer getDocumentID() {
        return null;
    }

    /** "Continue", or "Download Latest Version" when a newer version is to be fetched. */
    public String proposalActionBasedOnVersion(boolean aWaitForReply) {
        return "Continue";
    }

    /** Runs a developer command; false when the command is unknown. */
    public boolean doDeveloperAction(String aCommand) {
        if ("print".equals(aCommand)) {
            PrintWriter aOut = new PrintWriter(System.out, true, StandardCharsets.UTF_8);
            aOut.println(new XMLOutputter(Format.getPrettyFormat()).outputString(fXml));
            aOut.flush();
            return true;
        }
        return false;
    }

    /** Writes one line per difference to the named file in the directory. */
    public void reportDifferences(DifferenceManager aDifferences, File aDirectory, String aFileName) {
        File aReport = new File(aDirectory, aFileName);
        try {
            Files.createDirectories(aDirectory.toPath());
            Files.write(aReport.toPath(), aDifferences.getDifferences(), StandardCharsets.UTF_8);
            MessageLogger.getInstance().writeInfo(this, aDifferences.getDifferences().size() + " differences written to " + aReport);
        } catch (IOException e) {
            MessageLogger.getInstance().writeError(this, "Could not write " + aReport, e);
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
