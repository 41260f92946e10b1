package edu.belsavel.tina.form;

/**
 * Finds the form builder of a model: the class &lt;Model&gt;FormBuilder in the "view" package beside
 * the model's package.
 */
public final class FormFactory {

    private FormFactory() {
    }

    /** A new builder for the model's class. */
    @SuppressWarnings("unchecked")
    public static <T> TinaFormBuilder<T> getFormBuilder(T aModel, boolean aNewBuilder) {
        String aPackage = aModel.getClass().getPackageName();
        String aName = aPackage.substring(0, Math.max(0, aPackage.lastIndexOf('.'))) + ".view."
                + aModel.getClass().getSimpleName() + "FormBuilder";
        try {
            return (TinaFormBuilder<T>) Class.forName(aName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No form builder for " + aModel.getClass().getName(), e);
        }
    }
}
