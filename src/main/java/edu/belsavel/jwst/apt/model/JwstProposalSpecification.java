/*
 * JWST proposal document rooted at JwstProposal, saved with the JWST mission's extension.
 */
package edu.belsavel.jwst.apt.model;

import edu.belsavel.apt.APTServers;
import edu.belsavel.apt.controller.Mission;
import edu.belsavel.apt.model.ProposalSpecification;

public class JwstProposalSpecification extends ProposalSpecification {

    public JwstProposalSpecification() {
        super("JwstProposal");
    }

    @Override
    protected APTServers.Mission getMission() {
        return APTServers.Mission.JWST;
    }

    @Override
    protected String getTypeName() {
        return "JWST Proposal";
    }

    @Override
    public String getDefaultExtension() {
        // The mission's file extension without its first character; saveWithChooser puts the dot
        // in front of what this returns.
        return Mission.JWST.fileExtension.substring(1);
    }

    @Override
    public FileInterface getFileInterface() {
        return FileInterface.JAXB;
    }
}
