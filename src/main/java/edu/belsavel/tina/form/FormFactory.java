package edu.belsavel.tina.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the form builder of a model: the class &lt;Model&gt;FormBuilder in the model's package or
 * in the sibling "view" package.
 */
public final class FormFactory {

    private static final Map<Class<?>, TinaFormBuilder<?>> sBuilders = new ConcurrentHashMap<>();

    private FormFactory() {
    }

    /** A new builder when asked, else the one kept for the model's class. */
    @SuppressWarnings("unchecked")
    public static <T> TinaFormBuilder<T> getFormBuilder(T aModel, boolean aNewBuilder) {
        Class<?> aModelClass = aModel.getClass();
        if (!aNewBuilder && sBuilders.containsKey(aModelClass)) {
            return (TinaFormBuilder<T>) sBuilders.get(aModelClass);
        }
        String aPackage = aModelClass.getPackageName();
        String aName = aModelClass.getSimpleName() + "FormBuilder";
        for (String aCandidate : new String[] {aPackage + "." + aName,
                aPackage.substring(0, Math.max(0, aPackage.lastIndexOf('.'))) + ".view." + aName}) {
            try {
                TinaFormBuilder<T> aBuilder = (TinaFormBuilder<T>) Class.forName(aCandidate).getDeclaredConstructor().newInstance();
                sBuilders.put(aModelClass, aBuilder);
                return aBuilder;
            } catch (ClassNotFoundException e) {
                // Try the next place.
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + aCandidate, e);
            }
        }
        throw new IllegalArgumentException("No form builder for " + aModelClass.getName());
    }
}
