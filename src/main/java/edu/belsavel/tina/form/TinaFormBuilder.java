/*
 * Builds a Swing form panel for one model object through a JGoodies DefaultFormBuilder. getForm
 * stores the model and a fresh builder, adds an optional header row, then calls the subclass's
 * appendEditors, which lays out rows with the protected helpers. Those helpers use the builder and
 * model from the latest getForm, so they work only once it has run. Each field is found by
 * reflection among the model's TinaCosiField members by the name it carries. Its editor comes from
 * an adapter-supplied provider, or else the default factory.
 */
package edu.belsavel.tina.form;

import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.tina.model.fields.TinaCosiField;
import edu.belsavel.tina.table.TinaFieldEditor;

import java.awt.Component;
import java.lang.reflect.Field;

import javax.swing.JLabel;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Paddings;
import com.jgoodies.forms.layout.FormLayout;

/**
 * Lays out a form over a model's fields with a JGoodies form builder. The fields are the model's
 * TinaCosiField members, found by their names.
 */
public abstract class TinaFormBuilder<T> {

    private T fFormModel = null;
    private DefaultFormBuilder fBuilder = null;
    private FormCellEditorProvider fEditors = null;

    protected String getHeader() {
        return null;
    }

    protected abstract void appendEditors();

    public String getColumnSpec() {
        return "right:pref, 3dlu, fill:pref:grow";
    }

    /** Builds the form for the model. */
    public Component getForm(T aModel, Object aParentForm) {
        fFormModel = aModel;
        // Looked up by the builder's own class, so each builder subclass can register its own
        // per-field editors; null means defaults for every field.
        fEditors = TinaAdapterFactory.createAdapter(getClass(), FormCellEditorProvider.class);
        fBuilder = new DefaultFormBuilder(new FormLayout(getColumnSpec()));
        fBuilder.padding(Paddings.DIALOG);
        if (getHeader() != null) {
            // The header spans all columns of the layout, three with the default spec.
            fBuilder.append(new JLabel(getHeader()), fBuilder.getColumnCount());
            fBuilder.nextLine();
        }
        appendEditors();
        return fBuilder.getPanel();
    }

    protected T getFormModel() {
        return fFormModel;
    }

    protected void appendFieldRow(String aFieldName, int aSpan) {
        appendFieldLabel(aFieldName);
        appendFieldEditor(aFieldName, aSpan);
        nextLine();
    }

    protected void appendFieldLabel(String aFieldName) {
        fBuilder.append(aFieldName + ":");
    }

    /** The field's editor; a negative span reaches the last column. */
    protected void appendFieldEditor(String aFieldName, int aSpan) {
        TinaCosiField<?> aField = getField(aFieldName);
        TinaFieldEditor.Factory aFactory = fEditors == null ? null : fEditors.getEditorFactory(aField.getClass(), aFieldName);
        append((aFactory == null ? TinaFieldEditor.DEFAULT_FACTORY : aFactory).create(aField).getComponent(), aSpan);
    }

    protected void append(Component aComponent) {
        fBuilder.append(aComponent);
    }

    protected void append(Component aComponent, int aSpan) {
        // A negative span covers from the current column to the last; at column 3 of 3 that is 3 -
        // 3 + 1 = 1 column.
        fBuilder.append(aComponent, aSpan < 0 ? fBuilder.getColumnCount() - fBuilder.getColumn() + 1 : aSpan);
    }

    protected void nextLine() {
        fBuilder.nextLine();
    }

    /** Later rows start this many columns to the right. */
    protected void setLeadingColumnOffset(int aOffset) {
        fBuilder.leadingColumnOffset(aOffset);
        // The leading offset applies to rows begun by nextLine, so the cursor is moved now as
        // well; an offset of 2 puts it at column 3.
        fBuilder.setColumn(aOffset + 1);
    }

    private TinaCosiField<?> getField(String aFieldName) {
        // Walks the class and its superclasses, so members declared in a base model are found. The
        // first non-null field whose getName matches wins, and the Java member name plays no part.
        for (Class<?> aClass = fFormModel.getClass(); aClass != null; aClass = aClass.getSuperclass()) {
            for (Field aField : aClass.getDeclaredFields()) {
                if (TinaCosiField.class.isAssignableFrom(aField.getType())) {
                    try {
                        aField.setAccessible(true);
                        TinaCosiField<?> aValue = (TinaCosiField<?>) aField.get(fFormModel);
                        if (aValue != null && aValue.getName().equals(aFieldName)) {
                            return aValue;
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // Reached when no field carries the name, including when the matching member is still
        // null.
        throw new IllegalArgumentException("No field " + aFieldName + " in " + fFormModel.getClass().getName());
    }
}
