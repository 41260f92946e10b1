/*
 * Base of the mission proposal documents. The root starts with an empty proposal information
 * child, and the ID, title and investigator name reported to the framework are all read through
 * it. Subclasses name their mission, which picks the server status used by the version check, and
 * may supply their own information wrapper.
 */
package edu.belsavel.apt.model;

import edu.belsavel.apt.APTServers;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.utilities.view.TinaOptionPane;

import javax.swing.JOptionPane;

import org.jdom2.Element;

/**
 * A proposal of one mission: its element tree with the proposal information as one child.
 */
public abstract class ProposalSpecification extends TinaDocument implements AptDocument {

    private static final String DOWNLOAD_LATEST = "Download Latest Version";
    private static final String CONTINUE = "Continue";

    protected ProposalSpecification(String aRootTag) {
        super(aRootTag);
        getRootElement().addContent(new Element(ProposalInformation.ELEMENT));
    }

    protected abstract APTServers.Mission getMission();

    public ProposalInformation getProposalInformation() {
        // A missing child, for instance after ImportJwstXmlAction copies a file without one, is
        // recreated as the first child. Each call builds a new wrapper over the live element.
        Element aElement = getRootElement().getChild(ProposalInformation.ELEMENT);
        if (aElement == null) {
            aElement = new Element(ProposalInformation.ELEMENT);
            getRootElement().addContent(0, aElement);
        }
        return createProposalInformation(aElement);
    }

    protected ProposalInformation createProposalInformation(Element aElement) {
        return new ProposalInformation(aElement);
    }

    @Override
    public Integer getDocumentID() {
        return getProposalInformation().getProgramId();
    }

    @Override
    public String getTitle() {
        return getProposalInformation().getTitle();
    }

    @Override
    public String getPrincipalInvestigatorLastName() {
        return getProposalInformation().getPiLastName();
    }

    /** When the observatory holds a newer version, asks whether to download it. */
    @Override
    public String proposalActionBasedOnVersion(boolean aWaitForReply) {
        Integer aLatest = APTServers.status(getMission(), aWaitForReply).lookupLatestVersion(getDocumentID());
        // No answer, no program ID or a failed lookup gives null, so opening simply continues; a
        // latest version of 3 against a local 2 asks the user, while 2 against 2 does not.
        if (aLatest == null || aLatest <= getProposalInformation().getVersion()) {
            return CONTINUE;
        }
        Object[] aOptions = {DOWNLOAD_LATEST, CONTINUE};
        int aChoice = TinaOptionPane.showOptionDialog(null,
                "Version " + aLatest + " of program " + getDocumentID() + " is newer than the one you opened.",
                "Newer Version Available", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, aOptions, aOptions[0]);
        // Only the first button, Download, returns DOWNLOAD_LATEST; Continue or closing the dialog
        // (-1) continues.
        return aChoice == 0 ? DOWNLOAD_LATEST : CONTINUE;
    }
}
