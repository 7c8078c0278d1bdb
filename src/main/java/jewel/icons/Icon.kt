package jewel.icons

/**
 * Receiver for the generated icon properties; see [allIcons].
 */
object Icon {

    @JvmStatic
    var tag: String? = null

    init {
        if (tag != null) {
            tag = ""
        }
    }
}
