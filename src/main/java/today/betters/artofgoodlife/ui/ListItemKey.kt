/*
 * Turns a per-item key function into a key lookup by index into a fixed list.
 */
package today.betters.artofgoodlife.ui

internal class ListItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
