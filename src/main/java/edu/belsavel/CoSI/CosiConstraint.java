package edu.belsavel.CoSI;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that Cosi runs again whenever the state it reads may have changed. Lower
 * priorities run first.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CosiConstraint {
    int priority() default 50;
}
