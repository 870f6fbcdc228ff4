/*
 * Abstract callback for asynchronous requests. A subclass names its result type through a Class, a
 * TypeToken or a Type, or through all three, or through none. It then receives onSuccess with the
 * status and parsed value, or onFailure with a ThorException. onFinished is an empty hook that is
 * meant to cover both outcomes.
 */
package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.android.lib.adaptee.TypeToken;

import java.lang.reflect.Type;

/**
 * 接口异步请求的Callback
 */
public abstract class ThorCallback<T> {
    /**
     * The three type fields are independent. Each single-argument constructor sets only one of
     * them and leaves the other two null, so code reading the getters must handle null.
     */
    private Class<T> mClazz;
    private TypeToken<T> mTypeToken;
    private Type        mType;

    public ThorCallback() {
    }

    public ThorCallback(Class<T> clazz) {
        this.mClazz = clazz;
    }

    public ThorCallback(TypeToken<T> typeToken) {
        this.mTypeToken = typeToken;
    }

    public ThorCallback(Type type) {
        this.mType = type;
    }

    public ThorCallback(Class<T> clazz, TypeToken<T> typeToken, Type type) {
        this.mClazz = clazz;
        this.mTypeToken = typeToken;
        this.mType = type;
    }

    public final Class<T> getClazz() {
        return mClazz;
    }

    public final TypeToken<T> getTypeToken() {
        return mTypeToken;
    }

    /**
     * Unlike getClazz and getTypeToken, this getter is not final, so a subclass can override it to
     * supply the type instead of passing it to a constructor.
     */
    public Type getType() {
        return mType;
    }

    /**
     * 网络请求返回成功
     */
    public abstract void onSuccess(ThorStatus thorStatus, T t);

    /**
     * 网络请求出错、解析异常
     */
    public abstract void onFailure(ThorException te);

    /**
     * 无论成功还是失败都会来到这个回调
     */
    public void onFinished() {
    }
}
