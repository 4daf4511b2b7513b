/*
 * Stand-in for LitePal's @Column (org.litepal.annotation): ignore leaves the field out of the
 * table, defaultValue is the column's default.
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    boolean ignore() default false;

    String defaultValue() default "";
}
