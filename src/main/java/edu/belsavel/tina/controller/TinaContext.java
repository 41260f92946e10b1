/*
 * Tracks the open documents, the current one and the selected ones, and calls Cosi.update after
 * changes. Adding a document makes it current, and making a document current resets the selection
 * to just that document. Callers get copies of the list and array, so only these methods change
 * the state.
 */
package edu.belsavel.tina.controller;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.tina.model.TinaDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * The open documents, the current one and the selection. A change re-runs the Cosi constraints.
 */
public class TinaContext {

    private final List<TinaDocument> fDocuments = new ArrayList<>();
    private TinaDocument fCurrentDocument = null;
    private TinaDocument[] fSelections = new TinaDocument[0];

    public List<TinaDocument> getDocuments() {
        return List.copyOf(fDocuments);
    }

    public void addDocument(TinaDocument aDocument) {
        fDocuments.add(aDocument);
        setCurrentDocument(aDocument);
    }

    public void removeDocument(TinaDocument aDocument) {
        // When the current document is removed, the last remaining one becomes current, or none.
        // In every other case, including a document that was never open, only the update runs.
        if (fDocuments.remove(aDocument) && aDocument == fCurrentDocument) {
            setCurrentDocument(fDocuments.isEmpty() ? null : fDocuments.getLast());
        } else {
            Cosi.update();
        }
    }

    public TinaDocument getCurrentDocument() {
        return fCurrentDocument;
    }

    public void setCurrentDocument(TinaDocument aDocument) {
        if (aDocument != fCurrentDocument) {
            fCurrentDocument = aDocument;
            fSelections = aDocument == null ? new TinaDocument[0] : new TinaDocument[] {aDocument};
            Cosi.update();
        }
    }

    public TinaDocument[] getSelections() {
        return fSelections.clone();
    }

    public void setSelections(TinaDocument[] aSelections) {
        if (aSelections.length > 0) {
            // The first entry is made current before storing, because setCurrentDocument would
            // otherwise overwrite the new selection; an empty array leaves the current document
            // alone and skips Cosi.update.
            setCurrentDocument(aSelections[0]);
        }
        fSelections = aSelections.clone();
    }
}
