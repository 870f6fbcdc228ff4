/*
 * Declares a runtime-visible annotation for types that carries a module's group, name, version and
 * two enabled flags; only name has no default.
 */
package com.jalnelix.android.lib.wdaccount.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 模块声明, 标注在类型上
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Module {
    String group() default "passport";

    String name();

    String version() default "1.0";

    boolean enabled() default false;

    boolean defaultEnabled() default true;
}
