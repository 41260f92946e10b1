/*
 * Exports the proposal information of a JWST or HST document as a file for the other mission. The
 * constructor and getType derive the action label and file type from that alternate mission.
 * exportFile builds an empty specification of the alternate type and copies the proposal
 * information into it through conversion info. It then saves and closes that temporary document
 * through the AptController and finally puts back whichever document was current beforehand.
 */
package edu.belsavel.apt.controller.actions;

import edu.belsavel.apt.controller.AptController;
import edu.belsavel.apt.controller.Mission;
import edu.belsavel.apt.model.ProposalInformation;
import edu.belsavel.apt.model.ProposalSpecification;
import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.jwst.apt.model.JwstProposalSpecification;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.controller.TinaController;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaExportAction;
import edu.belsavel.tina.model.TinaExportFileAction;

import java.io.File;
import java.util.Optional;

public class SaveAsAlternateMissionAction extends TinaExportFileAction<TinaDocument> {

	public SaveAsAlternateMissionAction(TinaDocument document) {
		// The label names the alternate mission and its file extension, so a JWST document offers
		// an HST file and an HST document offers a JWST file.
		super(String.format("Proposal Information As %s %s File",
							getAlternateMission(document),
							getAlternateMission(document).fileExtension),
			  document);
		addEngineeringModeExportHint();
	}

	/**
	 * Only JWST and HST specifications map to each other; any other document type throws
	 * IllegalStateException, so constructing this action for one fails.
	 */
	private static Mission getAlternateMission(TinaDocument document) {
		return switch (document) {
			case JwstProposalSpecification jwstProposalSpecification -> Mission.HST;
			case HstProposalSpecification hstProposalSpecification -> Mission.JWST;
			default -> throw new IllegalStateException("Unexpected value: " + document);
		};
	}

	@Override
	public String getType() {
		// Every dot is removed from the alternate mission's file extension, so a leading dot does
		// not appear in the type string.
		return getAlternateMission(getDocument()).fileExtension.replace(".", "");
	}

	@Override
	public ExportFileResult exportFile(File selectedFile) throws Exception {
		// We need a TinaDocument so we can use the AptController to save the document. We are saving
		// a different mission type than the getDocument(), so we will create a tmp TinaDocument of
		// that type.
		Optional<TinaDocument> currentDocument =
				Optional.ofNullable(AptController.getController())
						.map(TinaController::getContext)
						.map(TinaContext::getCurrentDocument);
		// The finally block restores the saved current document even when saving throws, since
		// saving or closing the temporary document may change the context's current document.
		try {
			ProposalSpecification tempDocument;
			ProposalInformation newProposalInformation;
			switch (getDocument()) {
				case JwstProposalSpecification oldDocument -> {
					tempDocument = new HstProposalSpecification();
					newProposalInformation = oldDocument.getProposalInformation();
				}
				case HstProposalSpecification oldDocument -> {
					tempDocument = new JwstProposalSpecification();
					newProposalInformation = oldDocument.getProposalInformation();
				}
				default -> throw new IllegalStateException("Unexpected value: " + getDocument().getClass());
			}
			// Going through conversion info fills the new specification's own proposal information
			// instead of sharing the old object.
			tempDocument.getProposalInformation().fromConversionInfo(newProposalInformation.toConversionInfo());
			AptController aptController = (AptController) AbstractTinaController.getController();

			boolean success = aptController.saveAsDocument(tempDocument, selectedFile, false);
			ExportFileResult result = new ExportFileResult(selectedFile,
					success ? TinaExportAction.ExportStatus.SUCCESS : TinaExportAction.ExportStatus.FAILURE);
			// The temporary document is closed whether or not the save succeeded, but this step is
			// skipped if saveAsDocument throws.
			aptController.closeDocument(tempDocument, false);
			return result;
		} finally {
			currentDocument.ifPresent(document -> AptController.getController().getContext().setCurrentDocument(document));
		}
	}
}
