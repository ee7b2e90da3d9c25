package util.array

/**
 * The empty annotation set that the JSON adapters hand to Moshi.adapter when a property carries no
 * qualifier annotation.
 */
object EmptyAnnotations {
    fun emptySet(): Set<Annotation> = kotlin.collections.emptySet()
}
