/*
 * Stand-in for the GeTui push SDK's reflection helper (the SDK is not served): finds a method
 * declared by a class or one of its superclasses and makes it accessible.
 */
package com.igexin.base.util;

import java.lang.reflect.Method;

public class InvokeUtil {

    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
