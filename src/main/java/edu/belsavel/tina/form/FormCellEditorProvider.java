package edu.belsavel.tina.form;

import edu.belsavel.tina.table.TinaFieldEditor;

/**
 * Chooses the editors of a form's fields.
 */
public interface FormCellEditorProvider {

    /** The editor factory for the field, or null for the default one. */
    TinaFieldEditor.Factory getEditorFactory(Class<?> aFieldClass, String aFieldName);
}
