package edu.belsavel.utilities.jdombinding;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds XML root tags to the document classes that read them.
 */
public final class JdomBindingFactory {

    private static final Map<String, Class<?>> sBindings = new ConcurrentHashMap<>();

    private JdomBindingFactory() {
    }

    public static void addJdomBinding(String aRootTag, Class<?> aDocumentClass) {
        sBindings.put(aRootTag, aDocumentClass);
    }

    /** A new instance of the class bound to the root tag. */
    public static Object newInstance(String aRootTag) throws MissingBindingException, ReflectiveOperationException {
        Class<?> aClass = sBindings.get(aRootTag);
        if (aClass == null) {
            throw new MissingBindingException(aRootTag);
        }
        return aClass.getDeclaredConstructor().newInstance();
    }
}
