/*
 * Asks the user for a program number and resolves it to one available proposal from the proposal
 * library. The prompt is prefilled with the leading number of the most recent program id. The
 * number is then looked up, a mission is chosen when several share it, and a restricted proposal
 * triggers an error dialog. A restricted proposal is still returned. An empty result means the
 * user cancelled, entered a bad number, had no match, or an error occurred.
 */
package edu.belsavel.apt.controller;

import edu.belsavel.apt.APTServers;
import edu.belsavel.apt.APTServers.Mission;
import edu.belsavel.apt.ProposalLibrary.AvailableProposal;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.utilities.StringUtils;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.util.MessageLogger;

import java.awt.GridLayout;
import java.util.List;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RetrieveFromBelsaVel {

    public static Optional<AvailableProposal> retrieveFromWeb() {
        JPanel component = new JPanel(new GridLayout(2, 1));
        component.add(new JLabel("Enter a program number."));
        // Takes the first recent id and keeps the digits before its first space, so "1234 My
        // Program" gives 1234. An entry not matching that pattern is used as is, and with no
        // recent ids the field starts empty.
        final String recentId = AbstractTinaController.getTinaPreferences().getRecentProgramIds().stream().findFirst()
                .map(s -> s.replaceFirst("^(\\d+) .*", "$1")).orElse("");
        final Object value = TinaOptionPane.showInputDialog (null, component, "Retrieve Program", JOptionPane.QUESTION_MESSAGE, null, null, recentId);
        assert (value == null || value instanceof String);

        final String input = (String) value;
        // Cancelling gives null, so nothing is looked up.
        if (! StringUtils.isNullOrEmpty (input)) {
            try {
                AvailableProposal proposal = selectAvailableProposal(Integer.parseInt(input));
                checkAvailableProposal(proposal);
                return Optional.ofNullable(proposal);
            } catch (NumberFormatException e) {
                MessageLogger.getInstance().writeError(RetrieveFromBelsaVel.class, e.toString());
                TinaOptionPane.showMessageDialog(null, "Error: Invalid Program Number: " + input, "Error", JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                MessageLogger.getInstance().writeError(RetrieveFromBelsaVel.class, e.toString(), e);
            }
        }

        return Optional.empty();
    }

    public static Optional<AvailableProposal> getAvailableProposal(APTServers.Mission mission, int id) {
        // Empty when the library returns no entry for that mission and id.
        return Optional.ofNullable(APTServers.proposalLibrary().getAvailableProposal(mission, id));
    }

    private static AvailableProposal selectAvailableProposal(int proposalId) {
        AvailableProposal availableProposal;
        final List<AvailableProposal> availableProposals = APTServers.proposalLibrary().getAvailableProposals(proposalId);
        // No match shows an error and gives null, one match is taken directly, and several matches
        // ask the user to choose.
        switch (availableProposals.size()) {
            case 0 -> {
                TinaOptionPane.showMessageDialog(
                        null, "Proposal " + proposalId + " not found.", "Proposal not found",
                        JOptionPane.ERROR_MESSAGE);
                availableProposal = null;
            }
            case 1 -> {
                availableProposal = availableProposals.getFirst();
            }
            default -> {
                final List<Mission> missions = availableProposals.stream().map(AvailableProposal::mission).toList();
                // The options are the missions in list order, so the chosen index maps straight
                // back into availableProposals. Closing the dialog returns -1, which gives no
                // proposal.
                final int choice = TinaOptionPane.showOptionDialog(
                        null, "Which mission would you like to retrieve?", "Select Mission",
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                        null, missions.toArray(), missions.getFirst());
                availableProposal = (choice > -1) ? availableProposals.get(choice) : null;
            }
        }
        return availableProposal;
    }

    private static void checkAvailableProposal(AvailableProposal availableProposal) {
        // Restricted means publish() is false. The proposal still goes back to the caller after
        // this dialog.
        if (availableProposal != null && !availableProposal.publish()) {
            String errorMessage = "Access to program %d is restricted.".formatted(availableProposal.id());
            String addendum = "\n\nYou may contact the program coordinator (%s) to obtain the APT file.".formatted(availableProposal.pc());
            // The coordinator hint is added only in BelsaVel mode.
            TinaOptionPane.showMessageDialog(null, errorMessage + (AbstractTinaController.isBelsavelMode() ? addendum : ""), "Access Restricted", JOptionPane.ERROR_MESSAGE);
        }
    }

}
