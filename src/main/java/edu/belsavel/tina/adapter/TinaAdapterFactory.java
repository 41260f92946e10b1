package edu.belsavel.tina.adapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of adapters: for an adapted class and an adapter interface, the class that implements
 * the interface for it.
 */
public final class TinaAdapterFactory {

    private static final Map<String, Class<?>> sAdapters = new ConcurrentHashMap<>();

    private TinaAdapterFactory() {
    }

    public static void registerTinaAdapter(Class<?> aAdapterClass, Class<?> aAdaptedClass, Class<?> aAdapterInterface) {
        sAdapters.put(aAdaptedClass.getName() + "/" + aAdapterInterface.getName(), aAdapterClass);
    }

    /** A new adapter for the class or its nearest superclass; null when none is registered. */
    public static <A> A createAdapter(Class<?> aAdaptedClass, Class<A> aAdapterInterface) {
        for (Class<?> aClass = aAdaptedClass; aClass != null; aClass = aClass.getSuperclass()) {
            Class<?> aAdapter = sAdapters.get(aClass.getName() + "/" + aAdapterInterface.getName());
            if (aAdapter != null) {
                try {
                    return aAdapterInterface.cast(aAdapter.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create adapter " + aAdapter, e);
                }
            }
        }
        return null;
    }
}
