/*
 * Turns interfaces whose methods carry ThorApi into working clients by building a dynamic proxy
 * and caching one per interface. Each proxied call is routed by return type. A ThorResult return
 * runs synchronously through ThorManager.execute, while a Cancellable, void or Void return runs
 * through executeAsync. Arguments become the request parameter in one of two forms: a single
 * object passed through unchanged, or a name-to-value map built from ThorParameter annotations. A
 * trailing ThorCallback is split off for async calls. Declaration mistakes surface as
 * IllegalArgumentException when a method is called, not when the proxy is built.
 */
package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ThorService {

	/**
	 * Cache of proxies keyed by interface; ConcurrentHashMap allows concurrent lookups without
	 * locking.
	 */
	private static Map<Class<?>, Object> serviceMap = new ConcurrentHashMap<Class<?>, Object>();


    /**
     * Returns false for the eight primitives, their wrappers and String, and true for anything
     * else. Callers treat false as a value that must be named in a map, and true as an object to
     * send as it is. Proxy arguments arrive boxed, so when called from invoke only the wrapper and
     * String checks can match.
     */
    static boolean shouldSendRequestParamDirect(Class<?> type) {
        if (boolean.class == type) {
            return false;
        }
        if (byte.class == type) {
            return false;
        }
        if (char.class == type) {
            return false;
        }
        if (double.class == type) {
            return false;
        }
        if (float.class == type) {
            return false;
        }
        if (int.class == type) {
            return false;
        }
        if (long.class == type) {
            return false;
        }
        if (short.class == type) {
            return false;
        }

        if (Boolean.class == type) {
            return false;
        }
        if (Byte.class == type) {
            return false;
        }
        if (Character.class == type) {
            return false;
        }
        if (Double.class == type) {
            return false;
        }
        if (Float.class == type) {
            return false;
        }
        if (Integer.class == type) {
            return false;
        }
        if (Long.class == type) {
            return false;
        }
        if (Short.class == type) {
            return false;
        }
        if (String.class == type) {
            return false;
        }
        return true;
    }

    static Map<String, Object> getParamsByAnnotation(Method method, Object[] args, ThorApi api) throws ThorException {
        Map<String, Object> params = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        int count = annotations.length;
        if (annotations != null && count > 0) {
            for (int i = 0; i < count; i++) {
                Annotation[] items = annotations[i];
                if (items != null && items.length > 0) {
                    boolean find = false;
                    for (Annotation annotation : items) {
                        if (annotation instanceof ThorParameter) {
                            if (params == null) {
                                params = new HashMap<String, Object>();
                            }
                            params.put(((ThorParameter) annotation).value(), args[i]);
                            find = true;
                            break;
                        }
                    }
                    if (!find && ThorManager.getInstance().getAdapteeManager().isDebug()) {
                        ThorManager.getInstance().getAdapteeManager().log("find a paramter not annotated with ThorParameter");
                    }
                } else {
                    if (ThorManager.getInstance().getAdapteeManager().isDebug()) {
                        ThorManager.getInstance().getAdapteeManager().log("find a paramter not annotated with ThorParameter");
                    }
                }

            }
            if (params != null && params.size() > 0) {
                return params;
            }
        } else {
            if(ThorManager.getInstance().getAdapteeManager().isDebug()) {
                ThorManager.getInstance().getAdapteeManager().log("find paramters not annotated with ThorParameter");
            }
        }
        return null;
    }

	@SuppressWarnings("unchecked")
	static final <T> T getService(ClassLoader loader, Class<T> service) {
		Object obj = serviceMap.get(service);
		if (obj == null) {
			obj = Proxy.newProxyInstance(loader, new Class<?>[] { service }, new InvocationHandler() {
				@Override
				public Object invoke(Object instance, Method method, Object[] args) throws Throwable {

                    // Every call on the proxy reaches this handler, including hashCode, equals and
                    // toString inherited from Object, so any method without ThorApi fails here.
                    if (!method.isAnnotationPresent(ThorApi.class)) {
                        throw new IllegalArgumentException("you must decalare annotation ThorApi on method");
                    }
                    ThorApi api = method.getAnnotation(ThorApi.class);
                    Class<?> returnType = method.getReturnType();
                    if (returnType == null) {
                        return null;
                    }

                    // Sync methods must declare exactly one exception, ThorException or a subtype.
                    // A ThorException thrown from here then reaches the caller directly instead of
                    // being wrapped in UndeclaredThrowableException.
                    if (ThorResult.class.isAssignableFrom(returnType)) {//同步请求
                        Class<?>[] exceptions = method.getExceptionTypes();
                        if (exceptions == null || exceptions.length == 0) {
                            throw new IllegalArgumentException("you must decalare throws ThorException on method");
                        }
                        if (exceptions.length != 1) {
                            throw new IllegalArgumentException("you must decalare only one Exception named ThorException on method");
                        }
                        if (!ThorException.class.isAssignableFrom(exceptions[0])) {
                            throw new IllegalArgumentException("you must decalare throws ThorException on method");
                        }
                        if (args == null || args.length == 0) {
                            return ThorManager.getInstance().execute(method.getGenericReturnType(), api, null);
                        } else if (args.length == 1) {
                            // A null argument or a non-simple object is sent as it is. A simple
                            // value such as an Integer or String needs ThorParameter so that it
                            // can be named in a map.
                            if (args[0] != null && !shouldSendRequestParamDirect(args[0].getClass())) {
                                Map<String, Object> params = getParamsByAnnotation(method, args, api);
                                if (params != null) {
                                    return ThorManager.getInstance().execute(method.getGenericReturnType(), api, params);
                                } else {
                                    throw new IllegalArgumentException("not support for 1 primary type param with sync method without ThorParameter Annotation");
                                }
                            } else {
                                return ThorManager.getInstance().execute(method.getGenericReturnType(), api, args[0]);
                            }
                        } else {
                            // With two or more arguments a map is mandatory, because several
                            // values cannot be sent as one object.
                            Map<String, Object> params = getParamsByAnnotation(method, args, api);
                            if (params != null) {
                                return ThorManager.getInstance().execute(method.getGenericReturnType(), api, params);
                            } else {
                                throw new IllegalArgumentException("not support for more than 1 param with sync method without ThorParameter Annotation");
                            }
                        }
                    } else if (Cancellable.class.isAssignableFrom(returnType)
                            || void.class.isAssignableFrom(returnType)
                            || Void.class.isAssignableFrom(returnType)) {//异步请求
                        Class<?>[] exceptions = method.getExceptionTypes();
                        if (exceptions != null && exceptions.length > 0) {
                            throw new IllegalArgumentException("you should not decalare throws ThorException on method");
                        }

                        if (args == null || args.length == 0) {
                            // The result of executeAsync is returned so that Cancellable methods
                            // get a handle; for void methods the proxy discards it.
                            return ThorManager.getInstance().executeAsync(api, null, null);
                        } else if (args.length == 1) {
                            // A lone callback means the request has no parameter.
                            if (args[0] instanceof ThorCallback) {
                                return ThorManager.getInstance().executeAsync(api, null, (ThorCallback) args[0]);
                            } else if (args[0] != null && !shouldSendRequestParamDirect(args[0].getClass())) {
                                Map<String, Object> params = getParamsByAnnotation(method, args, api);
                                if (params != null) {
                                    return ThorManager.getInstance().executeAsync(api, params, null);
                                } else {
                                    throw new IllegalArgumentException("not support for 1 primary type param with async method without ThorParameter Annotation");
                                }
                            } else {
                                return ThorManager.getInstance().executeAsync(api, args[0], null);
                            }
                        } else if (args.length == 2) {
                            // With two arguments, a trailing callback makes the first argument
                            // follow the single-argument rule. For example, f(5, cb) with f's
                            // first parameter annotated "id" sends {"id": 5} together with cb.
                            Object param = args[args.length - 1];
                            boolean hasCallback = false;
                            if (param instanceof ThorCallback) {
                                hasCallback = true;
                            }
                            if (hasCallback) {
                                if (args[0] != null && !shouldSendRequestParamDirect(args[0].getClass())) {
                                    Map<String, Object> params = getParamsByAnnotation(method, args, api);
                                    if (params != null) {
                                        return ThorManager.getInstance().executeAsync(api, params, (ThorCallback) param);
                                    } else {
                                        throw new IllegalArgumentException("not support for 1 primary type param with async method without ThorParameter Annotation");
                                    }
                                } else {
                                    return ThorManager.getInstance().executeAsync(api, args[0], (ThorCallback) param);
                                }
                            } else {
                                // Without a callback both arguments must map to names; hasCallback
                                // is false here, so no callback is passed.
                                Map<String, Object> params = getParamsByAnnotation(method, args, api);
                                if (params != null) {
                                    return ThorManager.getInstance().executeAsync(api, params, hasCallback ? (ThorCallback) param : null);
                                } else if (param != null) {
                                    throw new IllegalArgumentException("not support for 2 params with async method without ThorParameter Annotation");
                                } else {
                                    return ThorManager.getInstance().executeAsync(api, args[0], null);
                                }
                            }
                        } else {
                            // Three or more arguments always need annotations. A trailing
                            // ThorCallback, if present, is passed alongside the map, and it is
                            // also put into the map when it is itself annotated.
                            Object param = args[args.length - 1];
                            boolean hasCallback = false;
                            if (param instanceof ThorCallback) {
                                hasCallback = true;
                            }
                            Map<String, Object> params = getParamsByAnnotation(method, args, api);
                            if (params != null) {
                                return ThorManager.getInstance().executeAsync(api, params, hasCallback ? (ThorCallback) param : null);
                            } else {
                                throw new IllegalArgumentException("not support for more than 2 params with async method without ThorParameter Annotation");
                            }
                        }
                    } else {//不允许非异步非ThorResult类型返回值存在
                        // Any other return type, such as String, is rejected.
                        throw new IllegalArgumentException("not support for return type " + returnType + " only support ThorResult, void and Cancellable");
                    }
				}
			});
			// Caching lets later getService calls for the same interface reuse this proxy.
			serviceMap.put(service, obj);
		}
		return (T) obj;
	}

}
