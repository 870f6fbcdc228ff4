/*
 * Annotation kept at runtime for method parameters, holding one required string so that reflection
 * can read it while the app runs.
 */
package com.jalnelix.android.lib.protocol.thor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ThorParameter {

    String value();

}
