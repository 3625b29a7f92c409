package dev.zalvenex.offgrid.platform.condition;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Applies the annotated mixin when at least one of the listed mods is present.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IfAnyModPresent {
    /**
     * An empty array never matches, so the annotated mixin is always skipped.
     */
    String[] value();
}
