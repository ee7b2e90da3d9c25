/*
 * Extension that builds JavaTypeAttributes from a TypeUsage, leaving flexibility and the default
 * type at their defaults.
 */
package app.javatype

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.TypeUsage

/**
 * A non-null typeParameter starts the visited set with only that parameter; null leaves the set
 * null.
 */
fun TypeUsage.createJavaTypeAttributes(
    isForAnnotationParameter: Boolean = false,
    isRaw: Boolean = false,
    typeParameter: TypeParameterDescriptor? = null
) = JavaTypeAttributes(
    this,
    isRaw = isRaw,
    isForAnnotationParameter = isForAnnotationParameter,
    visitedTypeParameters = typeParameter?.let { setOf(it) }
)
