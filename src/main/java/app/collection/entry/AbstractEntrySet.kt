package app.collection.entry

/**
 * Map.Entryを要素とする抽象Setクラス
 */
abstract class AbstractEntrySet<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {
    /**
     * 要素がEntryとして含まれているかを返します。
     * 渡された要素がMap.Entryでない場合は、false。
     */
    final override fun contains(element: E): Boolean = element.let { entry -> containsEntry(entry) }

    /**
     * 要素を取得し、マップに含まれているかどうかを識別します。
     */
    fun containsEntry(element: E): Boolean = hasEntry(element)

    /**
     * 渡された要素をEntryとして削除し、成功したかを返す。
     * 渡された要素がMap.Entryでない場合は、false。
     */
    final override fun remove(element: E): Boolean = element.let { entry -> removeEntry(entry) }

    /**
     * Map内のEntryの中に渡した要素が存在するかを返します。
     *
     * @param element 要素
     * @return 存在する場合はtrue,しない場合はfalse。
     */
    abstract fun hasEntry(element: Map.Entry<K, V>): Boolean

    /**
     * Mapから渡された要素をEntryとして削除し、成功したかを返す。
     *
     * @param element 要素
     * @return 成功した場合はtrue,しない場合はfalse
     */
    abstract fun removeEntry(element: Map.Entry<*, *>): Boolean
}
