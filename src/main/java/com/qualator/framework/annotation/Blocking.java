package com.qualator.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an init task that its bundle must finish before the bundle can start.
 */
@Export
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Blocking {

}
