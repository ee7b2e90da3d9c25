/*
 * Immutable set of attributes describing how a Java type is being used: its usage, flexibility,
 * whether it is raw, whether it belongs to an annotation parameter, the type parameters already
 * visited, and a default type. Every with method and withNewVisitedTypeParameter goes through
 * copy, so each returns a new instance and the receiver never changes. Equality and hashing leave
 * out visitedTypeParameters, so two instances that differ only in their visited set compare equal.
 */
package app.javatype

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.types.JavaTypeFlexibility
import kotlin.reflect.jvm.internal.impl.types.ErasureTypeAttributes
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.TypeUsage

class JavaTypeAttributes constructor(
    private val howThisTypeIsUsed: TypeUsage,
    val flexibility: JavaTypeFlexibility = JavaTypeFlexibility.INFLEXIBLE,
    val isRaw: Boolean = false,
    val isForAnnotationParameter: Boolean = false,
    private val visitedTypeParameters: Set<TypeParameterDescriptor>? = null,
    private val defaultType: SimpleType? = null
) : ErasureTypeAttributes(howThisTypeIsUsed, visitedTypeParameters, defaultType) {
    override fun getDefaultType(): SimpleType? = defaultType

    override fun getHowThisTypeIsUsed(): TypeUsage = howThisTypeIsUsed

    override fun getVisitedTypeParameters(): Set<TypeParameterDescriptor>? = visitedTypeParameters

    /**
     * Creates a one-element set when nothing has been visited yet; otherwise it adds to the
     * existing set, and adding a parameter that is already there leaves the set unchanged.
     */
    override fun withNewVisitedTypeParameter(typeParameter: TypeParameterDescriptor): JavaTypeAttributes = copy(
        visitedTypeParameters = if (visitedTypeParameters != null) visitedTypeParameters + typeParameter else setOf(typeParameter)
    )

    override fun equals(other: Any?): Boolean {
        // Instances of other ErasureTypeAttributes subclasses are never equal to this one, even
        // when their shared fields match.
        if (other !is JavaTypeAttributes) return false

        // visitedTypeParameters is deliberately left out here, matching hashCode, so the
        // equals/hashCode contract still holds.
        return other.defaultType == defaultType &&
            other.howThisTypeIsUsed == howThisTypeIsUsed &&
            other.flexibility == flexibility &&
            other.isRaw == isRaw &&
            other.isForAnnotationParameter == isForAnnotationParameter
    }

    override fun hashCode(): Int {
        var result = defaultType?.hashCode() ?: 0
        // Each step makes result 32 * result + field hash; with a null defaultType, result starts
        // at 0 and becomes the usage hash.
        result += result * 31 + howThisTypeIsUsed.hashCode()
        result += result * 31 + flexibility.hashCode()
        result += result * 31 + (if (isRaw) 1 else 0)
        result += result * 31 + (if (isForAnnotationParameter) 1 else 0)
        return result
    }

    fun withIsRaw(isRaw: Boolean) = copy(isRaw = isRaw)

    fun withFlexibility(flexibility: JavaTypeFlexibility) = copy(flexibility = flexibility)

    fun withDefaultType(defaultType: SimpleType?): JavaTypeAttributes = copy(defaultType = defaultType)

    fun copy (
        howThisTypeIsUsed: TypeUsage = this.howThisTypeIsUsed,
        flexibility: JavaTypeFlexibility = this.flexibility,
        isRaw: Boolean = this.isRaw,
        isForAnnotationParameter: Boolean = this.isForAnnotationParameter,
        visitedTypeParameters: Set<TypeParameterDescriptor>? = this.visitedTypeParameters,
        defaultType: SimpleType? = this.defaultType
    ): JavaTypeAttributes = JavaTypeAttributes(howThisTypeIsUsed, flexibility, isRaw, isForAnnotationParameter, visitedTypeParameters, defaultType)

    override fun toString(): String = "JavaTypeAttributes(howThisTypeIsUsed=$howThisTypeIsUsed, flexibility=$flexibility, isRaw=$isRaw, isForAnnotationParameter=$isForAnnotationParameter, visitedTypeParameters=$visitedTypeParameters, defaultType=$defaultType)"
}
