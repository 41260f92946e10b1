package edu.belsavel.utilities;

import java.util.function.Consumer;

public final class EmptyUtils {

    private EmptyUtils() {
    }

    /** Runs the action only when the value is non-null. */
    public static <T> void ifNonNull(T value, Consumer<? super T> action) {
        if (value != null) {
            action.accept(value);
        }
    }
}
