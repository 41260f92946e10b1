/*
 * A fixed name, used by form builders to find the field, and a changeable value that editors read
 * and write.
 */
package edu.belsavel.tina.model.fields;

/**
 * A named value of a form model.
 */
public class TinaCosiField<T> {

    private final String fName;
    private T fValue;

    public TinaCosiField(String aName, T aValue) {
        fName = aName;
        fValue = aValue;
    }

    public String getName() {
        return fName;
    }

    public T getValue() {
        return fValue;
    }

    public void setValue(T aValue) {
        fValue = aValue;
    }
}
