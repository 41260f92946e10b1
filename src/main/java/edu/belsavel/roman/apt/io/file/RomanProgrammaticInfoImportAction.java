/*
 * Fills a Roman program's title, abstract and investigator names from a separate information file
 * and saves the program in place. importFile works out which of the two files it was given, reads
 * both, copies the mission-neutral fields across and writes the result.
 */
package edu.belsavel.roman.apt.io.file;

import edu.belsavel.apt.model.ProposalInformation;
import edu.belsavel.roman.apt.model.RomanProposalSpecification;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaImportAction;

import java.io.File;
import java.io.IOException;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Merges the programmatic information of &lt;id&gt;.info.xml into the Roman program &lt;id&gt;.apt
 * and saves it. Given the .apt file (-romanProgramInfo), the information file is the one named on
 * the command line; given the information file, the program is &lt;id&gt;.apt beside it.
 */
public class RomanProgrammaticInfoImportAction extends TinaImportAction {

    @Override
    public String getName() {
        return "Roman Programmatic Information";
    }

    @Override
    public String getImportType() {
        return "romanProgramInfo";
    }

    @Override
    public TinaDocument importFile(File aFile) throws Exception {
        boolean aIsProgram = aFile.getName().endsWith(".apt");
        File aInfoFile = aIsProgram ? new File(AbstractTinaController.getRomanProgramInfoImport()) : aFile;
        // Everything from the first dot is dropped: 1234.info.xml gives 1234 and the program
        // 1234.apt beside it. The .apt form needs the information path set through
        // setRomanProgramInfoImport.
        String aId = aInfoFile.getName().replaceFirst("\\..*$", "");
        File aProgramFile = aIsProgram ? aFile : new File(aInfoFile.getAbsoluteFile().getParentFile(), aId + ".apt");

        Element aInfoRoot = new SAXBuilder().build(aInfoFile).getRootElement();
        // The information file may have the information element as its root or as a direct child.
        Element aInfo = aInfoRoot.getName().equals(ProposalInformation.ELEMENT) ? aInfoRoot
                : aInfoRoot.getChild(ProposalInformation.ELEMENT);
        if (aInfo == null) {
            throw new IOException(aInfoFile + " holds no " + ProposalInformation.ELEMENT);
        }
        RomanProposalSpecification aProgram = new RomanProposalSpecification();
        aProgram.setXml(new SAXBuilder().build(aProgramFile));
        aProgram.setFile(aProgramFile);
        aProgram.getProposalInformation().fromConversionInfo(new ProposalInformation(aInfo).toConversionInfo());
        // Written over the program without asking; writeDocument still keeps a backup unless
        // backups are overridden.
        if (!AbstractTinaController.getController().saveAsDocument(aProgram, aProgramFile, false)) {
            throw new IOException("Could not save " + aProgramFile);
        }
        return aProgram;
    }
}
