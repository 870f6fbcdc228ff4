/*
 * Finds the type that a given type supplies for one type parameter of declaredClass, searching its
 * generic interfaces first and then its superclass, recursively. Each level records its raw class,
 * actual type arguments and declared type variables; when a deeper call returns a type variable,
 * resolveTypeVariable swaps it for the argument this level supplied in its place.
 */
package com.peltevan.direct.library.net

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable

/**
 * 类型解析工具类
 * 用于解析泛型类型信息，主要用于网络请求中的类型处理
 */
object TypeResolver {
    /**
     * 解析父类泛型参数的类型
     * @param type 类型
     * @param declaredClass 来源类
     * @param typeArgIndex 泛型参数索引
     * @return 泛型参数类型，如果参数不为指定类型则返回null
     */
    fun resolveTypeArgument(type: Type?, declaredClass: Class<*>, typeArgIndex: Int): Type? {
        val actualTypeArguments: Array<Type>?
        val typeVariables: Array<out TypeVariable<*>>?
        var superClass: Class<*>?

        // 解析泛型信息
        if (type is ParameterizedType) {
            superClass = type.rawType as Class<*>
            actualTypeArguments = type.actualTypeArguments
            typeVariables = superClass.typeParameters
        } else {
            superClass = type as? Class<*>
            actualTypeArguments = null
            typeVariables = null
        }

        // 如果是目标类直接返回泛型参数
        if (declaredClass == superClass) {
            // A parameterized type yields its argument at typeArgIndex, and an index out of range
            // throws; a plain class yields Object.
            return if (actualTypeArguments != null) actualTypeArguments[typeArgIndex] else Any::class.java
        }

        // 在父接口中查找
        val interfaces: Array<Type?>? = superClass?.genericInterfaces

        if (interfaces != null) {
            for (genericInterface in interfaces) {
                if (genericInterface is ParameterizedType) {
                    val rawInterface: Class<*> = genericInterface.rawType as Class<*>
                    if (declaredClass.isAssignableFrom(rawInterface)) {
                        // A failure in one interface is swallowed, and the loop moves on to the
                        // next interface and then to the superclass.
                        try {
                            return resolveTypeVariable(
                                resolveTypeArgument(genericInterface, declaredClass, typeArgIndex),
                                typeVariables,
                                actualTypeArguments
                            )
                        } catch (e: Throwable) {
                            // 忽略解析异常
                        }
                    }
                }
            }
        }

        // 在父类中查找
        val rawType = superClass?.superclass
        // Example: for class A : B<String> with open class B<T>, resolving index 0 against B
        // recurses on B<String>, which matches and returns String; A has no type variables, so
        // String comes back unchanged.
        return if (rawType != null && declaredClass.isAssignableFrom(rawType)) {
            resolveTypeVariable(
                resolveTypeArgument(superClass?.genericSuperclass, declaredClass, typeArgIndex),
                typeVariables,
                actualTypeArguments
            )
        } else {
            // Also reached when type is null or neither a Class nor a ParameterizedType, because
            // superClass is then null.
            null
        }
    }

    /**
     * 处理泛型变量和数组类型
     * @param type 类型
     * @param typeVariables 泛型变量列表
     * @param actualTypes 实际类型
     * @return 处理后的类型
     */
    private fun resolveTypeVariable(
        type: Type?,
        typeVariables: Array<out TypeVariable<*>>?,
        actualTypes: Array<out Type?>?
    ): Type? {
        if (type is TypeVariable<*>) {
            val variableName = type.name
            if (actualTypes != null) {
                // actualTypes and typeVariables are both set only in the ParameterizedType branch,
                // so the !! holds whenever actualTypes is non-null; an unmatched name falls
                // through and the variable is returned as is.
                typeVariables!!.forEachIndexed { index, t ->
                    if (variableName == t.name) {
                        return actualTypes[index]
                    }
                }
            }
        } else if (type is GenericArrayType && type.genericComponentType is Class<*>) {
            // 处理数组类型
            return java.lang.reflect.Array.newInstance(type.genericComponentType as Class<*>, 0).javaClass
        }

        return type
    }
}
