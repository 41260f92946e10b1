/*
 * Builds an unsaved JWST proposal from copies of another XML file's top-level elements.
 */
package edu.belsavel.jwst.apt.model;

import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaImportAction;

import java.io.File;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Reads the elements of a JWST XML file into a new, unsaved JWST proposal.
 */
public class ImportJwstXmlAction extends TinaImportAction {

    @Override
    public String getName() {
        return "JWST XML";
    }

    @Override
    public TinaDocument importFile(File aFile) throws Exception {
        Element aRoot = new SAXBuilder().build(aFile).getRootElement();
        JwstProposalSpecification aProposal = new JwstProposalSpecification();
        // Clears the root, including the empty information element the constructor added, so the
        // file's own one is not doubled.
        aProposal.getRootElement().removeContent();
        for (Element aChild : aRoot.getChildren()) {
            aProposal.getRootElement().addContent(aChild.clone());
        }
        // plan.v2.xml becomes plan.v2.aptx; no file is set, so Save asks where to write.
        aProposal.setName(aFile.getName().replaceFirst("\\.[^.]*$", "") + ".aptx");
        aProposal.setModified(true);
        return aProposal;
    }
}
