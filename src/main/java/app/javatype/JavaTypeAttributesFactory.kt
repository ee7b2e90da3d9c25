package app.javatype

import jf.r1_2
import util.array.u0_2
import sd.f1_2

/**
 * visitedTypeParameters stays null when no typeParameter is given, and flexibility keeps its
 * INFLEXIBLE default.
 */
fun r1_2.createJavaTypeAttributes(
    isForAnnotationParameter: Boolean = false,
    isRaw: Boolean = false,
    typeParameter: f1_2? = null
) = JavaTypeAttributes(
    this,
    isRaw = isRaw,
    isForAnnotationParameter = isForAnnotationParameter,
    visitedTypeParameters = typeParameter?.let { u0_2.c(it) }
)
