package edu.belsavel.utilities.jdombinding;

/**
 * No document class is bound to an XML root tag.
 */
public class MissingBindingException extends Exception {

    private final String fMissingBinding;

    public MissingBindingException(String aRootTag) {
        super("No binding for XML root element " + aRootTag);
        fMissingBinding = aRootTag;
    }

    public String getMissingBinding() {
        return fMissingBinding;
    }
}
