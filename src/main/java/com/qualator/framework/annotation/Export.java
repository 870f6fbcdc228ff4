package com.qualator.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotation to generate class that exported
 */
@Retention(RetentionPolicy.RUNTIME)//defined at runtime
@Target({ElementType.TYPE})
public @interface Export {

}
