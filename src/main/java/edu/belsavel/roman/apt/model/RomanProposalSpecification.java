/*
 * Roman program document rooted at RomanProgram, using the generic proposal information and the
 * Roman server status for version checks.
 */
package edu.belsavel.roman.apt.model;

import edu.belsavel.apt.APTServers;
import edu.belsavel.apt.model.ProposalSpecification;

public class RomanProposalSpecification extends ProposalSpecification {

    public RomanProposalSpecification() {
        super("RomanProgram");
    }

    @Override
    protected APTServers.Mission getMission() {
        return APTServers.Mission.ROMAN;
    }

    @Override
    protected String getTypeName() {
        return "Roman Program";
    }
}
