/*
 * HST proposal document rooted at HSTProposal.
 */
package edu.belsavel.hst.apt.model;

import edu.belsavel.apt.APTServers;
import edu.belsavel.apt.model.ProposalInformation;
import edu.belsavel.apt.model.ProposalSpecification;

import org.jdom2.Element;

public class HstProposalSpecification extends ProposalSpecification {

    public HstProposalSpecification() {
        super("HSTProposal");
    }

    @Override
    protected APTServers.Mission getMission() {
        return APTServers.Mission.HST;
    }

    @Override
    protected String getTypeName() {
        return "HST Proposal";
    }

    /**
     * Every getProposalInformation call gets an HstProposalInformation over the same element, so
     * callers can read the phase.
     */
    @Override
    protected ProposalInformation createProposalInformation(Element aElement) {
        return new HstProposalInformation(aElement);
    }
}
