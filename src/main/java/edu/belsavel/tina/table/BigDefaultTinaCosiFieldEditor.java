/*
 * Edits a value as word-wrapped text in an 8-row, 40-column area. The scroll pane is the component
 * placed in forms, and the text area supplies the committed text.
 */
package edu.belsavel.tina.table;

import edu.belsavel.tina.model.fields.TinaCosiField;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A multi-line editor for long text.
 */
public class BigDefaultTinaCosiFieldEditor extends TinaFieldEditor {

    public static final Factory DEFAULT_BIG_STRING_EDITOR_FACTORY = BigDefaultTinaCosiFieldEditor::new;

    private BigDefaultTinaCosiFieldEditor(TinaCosiField<?> aField) {
        // String.valueOf shows a null value as "null".
        this(aField, new JTextArea(String.valueOf(aField.getValue()), 8, 40));
    }

    private BigDefaultTinaCosiFieldEditor(TinaCosiField<?> aField, JTextArea aText) {
        super(aField, new JScrollPane(aText), aText::getText);
        aText.setLineWrap(true);
        aText.setWrapStyleWord(true);
    }
}
