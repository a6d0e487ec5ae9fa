package today.betters.artofgoodlife.ui

/**
 * Named lambda wrapper for the `null` LazyList `contentType` argument.
 */
object ChapterListNullContentType : (Any?) -> Nothing? {
    /**
     * Always returns null, so every item shares one content type regardless of its value.
     */
    override fun invoke(item: Any?): Nothing? = null
}
