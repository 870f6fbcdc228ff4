/*
 * Runtime-retained annotation for types, itself tagged with Export, carrying two string arrays,
 * includes and excludes, which are both empty when not given.
 */
package com.qualator.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Export
@Retention(RetentionPolicy.RUNTIME)//defined at runtime
@Target({ElementType.TYPE})
public @interface ExportRules {
    String[] includes() default {};
    String[] excludes() default {};
}
