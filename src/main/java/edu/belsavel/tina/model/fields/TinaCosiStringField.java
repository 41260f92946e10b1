/*
 * A text value that starts as the empty string rather than null.
 */
package edu.belsavel.tina.model.fields;

public class TinaCosiStringField extends TinaCosiField<String> {

    public TinaCosiStringField(String aName) {
        super(aName, "");
    }
}
