/*
 * Entry starts at getHackDeclaration, which wraps a Class in a ClassRef. The ClassRef then
 * resolves named methods, fields or a constructor, makes each one accessible, and returns a small
 * handle (MethodInvoker, FieldAccessor, ConstructorRef) that holds just that reflective object.
 * Failures to resolve or open a member surface as HackAssertionException at lookup time. Failures
 * while a handle is used are either passed on as they are (invoke) or wrapped in
 * IllegalStateException (field access, construction). A handle keeps no other state, so it can be
 * built once and reused.
 */
package com.qualator.framework.hack;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective handles on hidden classes, fields, methods and constructors. Each lookup is checked
 * when it is declared: a missing member throws HackAssertionException there, not at its first use.
 */
public final class HackDef {

    public interface AssertionHandler {
        boolean onAssertionFailure(HackAssertionException e);
    }

    public abstract static class HackDeclaration {
    }

    /**
     * Wraps a class that is already loaded; no lookup happens, so this overload cannot fail.
     */
    public static <T> ClassRef<T> getHackDeclaration(Class<T> clazz) {
        return new ClassRef<>(clazz);
    }

    /**
     * Class.forName also runs the class's static initialiser, and any Throwable from loading, not
     * only ClassNotFoundException, becomes a HackAssertionException with the cause kept; the cast
     * to T is not checked.
     */
    @SuppressWarnings("unchecked")
    public static <T> ClassRef<T> getHackDeclaration(String className) throws HackAssertionException {
        try {
            return new ClassRef<>((Class<T>) Class.forName(className));
        } catch (Throwable e) {
            throw new HackAssertionException("class not found: " + className, e);
        }
    }

    /**
     * Every lookup goes through here, so a RuntimeException from setAccessible is reported at
     * lookup, naming the member, just like a missing member.
     */
    private static <A extends AccessibleObject> A accessible(A member, String name) throws HackAssertionException {
        try {
            member.setAccessible(true);
            return member;
        } catch (RuntimeException e) {
            throw new HackAssertionException("not accessible: " + name, e);
        }
    }

    public static final class ClassRef<C> {
        private final Class<C> clazz;

        ClassRef(Class<C> clazz) {
            this.clazz = clazz;
        }

        public Class<C> get() {
            return clazz;
        }

        /**
         * Looks in the class and then its superclasses.
         */
        public MethodInvoker getMethod(String name, Class<?>... parameterTypes) throws HackAssertionException {
            // Walks up from the class through its superclasses, so the most derived declaration
            // wins; interfaces are not searched, and parameter types must match exactly, e.g. a
            // method declared with Object is not found by asking for String.
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                try {
                    return new MethodInvoker(accessible(c.getDeclaredMethod(name, parameterTypes), name));
                } catch (NoSuchMethodException ignored) {
                }
            }
            // Reached only when no class in the chain declares the method; the cause is null
            // because the misses in each class are not kept.
            throw new HackAssertionException("method not found: " + clazz.getName() + "." + name, null);
        }

        /**
         * Same superclass walk as getMethod, so a subclass field hides a superclass field of the
         * same name; T is not checked here, and ofType or ofGenericType narrow it.
         */
        public <T> FieldAccessor<C, T> getField(String name) throws HackAssertionException {
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                try {
                    return new FieldAccessor<>(accessible(c.getDeclaredField(name), name));
                } catch (NoSuchFieldException ignored) {
                }
            }
            throw new HackAssertionException("field not found: " + clazz.getName() + "." + name, null);
        }

        public ConstructorRef getConstructor(Class<?>... parameterTypes) throws HackAssertionException {
            try {
                // Looked up on this class alone, as constructors are not inherited.
                return new ConstructorRef(accessible(clazz.getDeclaredConstructor(parameterTypes), clazz.getName()));
            } catch (NoSuchMethodException e) {
                throw new HackAssertionException("constructor not found: " + clazz.getName(), e);
            }
        }
    }

    public static final class FieldAccessor<C, T> {
        private final Field field;

        FieldAccessor(Field field) {
            this.field = field;
        }

        /**
         * Checks that the field holds the given raw type, whatever its type arguments.
         */
        public <T2> FieldAccessor<C, T2> ofGenericType(Class<?> type) throws HackAssertionException {
            // The test is on the declared type: a field declared as ArrayList passes
            // ofGenericType(List.class), but one declared as List fails ofType(ArrayList.class)
            // even when it holds an ArrayList.
            if (!type.isAssignableFrom(field.getType())) {
                throw new HackAssertionException("field " + field.getName() + " is not a " + type.getName(), null);
            }
            // The same Field under a new type parameter; the check above is all that backs the
            // unchecked cast in get.
            return new FieldAccessor<>(field);
        }

        public <T2> FieldAccessor<C, T2> ofType(Class<T2> type) throws HackAssertionException {
            return ofGenericType(type);
        }

        @SuppressWarnings("unchecked")
        public T get(C instance) {
            try {
                // For a static field the instance argument is ignored; an IllegalAccessException
                // is rethrown unchecked.
                return (T) field.get(instance);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        public void set(C instance, Object value) {
            try {
                field.set(instance, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class MethodInvoker {
        private final Method method;

        MethodInvoker(Method method) {
            this.method = method;
        }

        /**
         * Exceptions thrown by the target method come back wrapped in InvocationTargetException
         * and reach the caller, unlike field access and construction.
         */
        public Object invoke(Object target, Object... args) throws IllegalAccessException, InvocationTargetException {
            return method.invoke(target, args);
        }
    }

    public static final class ConstructorRef {
        private final Constructor<?> constructor;

        ConstructorRef(Constructor<?> constructor) {
            this.constructor = constructor;
        }

        public Object newInstance(Object... args) {
            try {
                // Each checked failure, including an exception thrown by the constructor itself,
                // is rethrown as IllegalStateException.
                return constructor.newInstance(args);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
