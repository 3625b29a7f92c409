package dev.zalvenex.offgrid.platform.condition;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Applies the annotated mixin only when the given mod is present. Repeated, every mod must be present.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(IfModPresent.List.class)
public @interface IfModPresent {
    /**
     * The mod id; an empty id is an error when the condition is checked.
     */
    String value();

    /** The container of repeated conditions. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface List {
        IfModPresent[] value();
    }
}
