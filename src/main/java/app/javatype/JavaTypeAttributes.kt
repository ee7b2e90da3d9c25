package app.javatype

import jf.o0_2
import jf.r1_2
import jf.y_2
import util.array.u0_2
import sd.f1_2

class JavaTypeAttributes constructor(
    private val howThisTypeIsUsed: r1_2,
    val flexibility: JavaTypeFlexibility = JavaTypeFlexibility.INFLEXIBLE,
    val isRaw: Boolean = false,
    val isForAnnotationParameter: Boolean = false,
    private val visitedTypeParameters: Set<f1_2>? = null,
    private val defaultType: o0_2? = null
) : y_2(howThisTypeIsUsed, visitedTypeParameters, defaultType) {
    override fun a(): o0_2? = defaultType

    override fun b(): r1_2 = howThisTypeIsUsed

    override fun c(): Set<f1_2>? = visitedTypeParameters

    /**
     * Returns a copy that differs only in visitedTypeParameters. A null set and an existing set
     * are handled separately.
     */
    override fun d(typeParameter: f1_2): JavaTypeAttributes = copy(
        visitedTypeParameters = if (visitedTypeParameters != null) u0_2.k(visitedTypeParameters, typeParameter) else u0_2.c(typeParameter)
    )

    /**
     * visitedTypeParameters is left out, so attributes that differ only in visited parameters
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is JavaTypeAttributes) return false

        return other.defaultType == defaultType &&
            other.howThisTypeIsUsed == howThisTypeIsUsed &&
            other.flexibility == flexibility &&
            other.isRaw == isRaw &&
            other.isForAnnotationParameter == isForAnnotationParameter
    }

    /**
     * This uses the same fields as equals. Each step is result * 32 + x, since += adds result
     * again. For example, 2 then 3 gives 2 * 32 + 3 = 67.
     */
    override fun hashCode(): Int {
        var result = defaultType?.hashCode() ?: 0
        result += result * 31 + howThisTypeIsUsed.hashCode()
        result += result * 31 + flexibility.hashCode()
        result += result * 31 + (if (isRaw) 1 else 0)
        result += result * 31 + (if (isForAnnotationParameter) 1 else 0)
        return result
    }

    fun withIsRaw(isRaw: Boolean) = copy(isRaw = isRaw)

    fun withFlexibility(flexibility: JavaTypeFlexibility) = copy(flexibility = flexibility)

    override fun k(defaultType: o0_2?): JavaTypeAttributes = copy(defaultType = defaultType)

    /**
     * The copy carries every field, including visitedTypeParameters, which equals ignores.
     */
    fun copy (
        howThisTypeIsUsed:r1_2 = this.howThisTypeIsUsed,
        flexibility: JavaTypeFlexibility = this.flexibility,
        isRaw: Boolean = this.isRaw,
        isForAnnotationParameter: Boolean = this.isForAnnotationParameter,
        visitedTypeParameters: Set<f1_2>? = this.visitedTypeParameters,
        defaultType: o0_2? = this.defaultType
    ): JavaTypeAttributes = JavaTypeAttributes(howThisTypeIsUsed, flexibility, isRaw, isForAnnotationParameter, visitedTypeParameters, defaultType)

    override fun toString(): String = "JavaTypeAttributes(howThisTypeIsUsed=$howThisTypeIsUsed, flexibility=$flexibility, isRaw=$isRaw, isForAnnotationParameter=$isForAnnotationParameter, visitedTypeParameters=$visitedTypeParameters, defaultType=$defaultType)"
}
