/*
 * Marker annotation for types, itself tagged with Export and kept at runtime so reflection can see
 * it; it has no elements.
 */
package com.qualator.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Export
@Retention(RetentionPolicy.RUNTIME)//defined at runtime
@Target({ElementType.TYPE})
public @interface ExportMarker {

}
