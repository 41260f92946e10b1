/*
 * Maps a field class and name pair to an editor factory that subclasses register; unregistered
 * pairs return null, which selects the default editor.
 */
package edu.belsavel.tina.form;

import edu.belsavel.tina.table.TinaFieldEditor;

import java.util.HashMap;
import java.util.Map;

/**
 * The editors that one form builder uses for particular fields.
 */
public class TinaFormCellEditorsInfo<B extends TinaFormBuilder<?>> implements FormCellEditorProvider {

    private final Map<String, TinaFieldEditor.Factory> fFactories = new HashMap<>();

    protected void setEditorForField(Class<?> aFieldClass, String aFieldName, TinaFieldEditor.Factory aFactory) {
        // The key uses the exact class name, so a subclass of the registered field class does not
        // match.
        fFactories.put(aFieldClass.getName() + ":" + aFieldName, aFactory);
    }

    @Override
    public TinaFieldEditor.Factory getEditorFactory(Class<?> aFieldClass, String aFieldName) {
        return fFactories.get(aFieldClass.getName() + ":" + aFieldName);
    }
}
