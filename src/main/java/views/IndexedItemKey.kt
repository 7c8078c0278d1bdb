/*
 * Turns an index-and-item key function into one that takes only an index.
 */
package views

class IndexedItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    /**
     * Throws when itemIdx falls outside the list's bounds.
     */
    override fun invoke(itemIdx: Int): Any = key(itemIdx, items[itemIdx])
}
