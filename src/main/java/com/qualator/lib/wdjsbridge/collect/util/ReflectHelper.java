/*
 * Wraps one class for reflective lookups and calls: a builder chain picks a method or a
 * constructor and stores it in a field, and invoke or newInstance then uses whichever was stored
 * last. Every lookup and call catches its exceptions, so a missing class, method or constructor,
 * or a call that throws, ends as a null result instead of an exception. A null result therefore
 * can't be told apart from a real null return value.
 */
package com.qualator.lib.wdjsbridge.collect.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 反射工具: 找不到类、方法或构造器, 或调用失败时返回 null
 */
public class ReflectHelper {
    private final Class<?> clazz;
    private Method method;
    private Constructor<?> constructor;

    private ReflectHelper(Class<?> clazz) {
        this.clazz = clazz;
    }

    public static ReflectHelper forName(String className) {
        try {
            return new ReflectHelper(Class.forName(className));
        } catch (ClassNotFoundException e) {
            // An unknown class still yields a helper, with a null class; the later lookups then
            // throw inside their try blocks and leave method or constructor null.
            return new ReflectHelper(null);
        }
    }

    public static ReflectHelper forClass(Class<?> clazz) {
        return new ReflectHelper(clazz);
    }

    public ReflectHelper method(String name, Class<?>[] parameterTypes) {
        try {
            method = clazz.getDeclaredMethod(name, parameterTypes);
            // getDeclaredMethod finds only members declared on this class itself, not inherited
            // ones, and setAccessible lets private ones be called.
            method.setAccessible(true);
        } catch (Exception e) {
            method = null;
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T invoke(Object target, Object... args) {
        try {
            // A void method also comes back as null here, the same as a failed call.
            return method == null ? null : (T) method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    public ReflectHelper constructor(Class<?>[] parameterTypes) {
        try {
            constructor = clazz.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
        } catch (Exception e) {
            constructor = null;
        }
        return this;
    }

    public ReflectHelper defaultConstructor() {
        // An empty parameter-type array selects the no-argument constructor.
        return constructor(new Class[0]);
    }

    @SuppressWarnings("unchecked")
    public <T> T newInstance(Object... args) {
        try {
            return constructor == null ? null : (T) constructor.newInstance(args);
        } catch (Exception e) {
            return null;
        }
    }

    public <T> T create() {
        return newInstance();
    }
}
