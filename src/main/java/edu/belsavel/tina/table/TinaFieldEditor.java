package edu.belsavel.tina.table;

import edu.belsavel.tina.model.fields.TinaCosiField;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The editor of one form field: a component whose value is written to the field when editing
 * stops.
 */
public class TinaFieldEditor {

    /** Makes the editor of a field. */
    public interface Factory {
        TinaFieldEditor create(TinaCosiField<?> aField);
    }

    /** A text field for text, a check box for a yes/no value. */
    public static final Factory DEFAULT_FACTORY = aField -> {
        if (aField.getValue() instanceof Boolean aValue) {
            JCheckBox aBox = new JCheckBox();
            aBox.setSelected(aValue);
            return new TinaFieldEditor(aField, aBox, aBox::isSelected);
        }
        JTextField aText = new JTextField(String.valueOf(aField.getValue()));
        return new TinaFieldEditor(aField, aText, aText::getText);
    };

    private static final Set<TinaFieldEditor> sEditors = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private final TinaCosiField<Object> fField;
    private final JComponent fComponent;
    private final Supplier<Object> fValue;

    @SuppressWarnings("unchecked")
    protected TinaFieldEditor(TinaCosiField<?> aField, JComponent aComponent, Supplier<Object> aValue) {
        fField = (TinaCosiField<Object>) aField;
        fComponent = aComponent;
        fValue = aValue;
        sEditors.add(this);
    }

    public JComponent getComponent() {
        return fComponent;
    }

    /** Commits every edit in progress, so the models hold the last typed values. */
    public static void stopCurrentEditing() {
        List<TinaFieldEditor> aEditors;
        synchronized (sEditors) {
            aEditors = List.copyOf(sEditors);
        }
        aEditors.forEach(e -> e.fField.setValue(e.fValue.get()));
    }
}
