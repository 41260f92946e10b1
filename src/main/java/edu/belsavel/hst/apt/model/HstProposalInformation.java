package edu.belsavel.hst.apt.model;

import edu.belsavel.apt.model.ProposalInformation;

import org.jdom2.Element;

/**
 * HST proposal information, which adds the phase (Phase I unless the Phase attribute says
 * PHASE2MODE).
 */
public class HstProposalInformation extends ProposalInformation {

    public HstProposalInformation(Element aElement) {
        super(aElement);
    }

    public HstProposalPhase getProposalPhase() {
        return HstProposalPhase.PHASE2MODE.name().equals(fElement.getAttributeValue("Phase"))
                ? HstProposalPhase.PHASE2MODE : HstProposalPhase.PHASE1MODE;
    }
}
