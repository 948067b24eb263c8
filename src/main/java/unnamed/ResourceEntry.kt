/*
 * Describes one icon-pack drawable by its resource id and its entry name, which is resolved once
 * when the entry is built.
 */
package unnamed

class ResourceEntry(iconPack: IconPackDrawables, val resourceId: Int) : IconEntry {

    val resourceName: String

    init {
        this.resourceName = resolveName(iconPack)
    }

    override fun getName(): String = resourceName

    override fun getIconKey(): Int = resourceId

    private fun resolveName(iconPack: IconPackDrawables): String {
        try {
            // Resolves to an empty string when the pack has no resources or the lookup throws, for
            // example for an id that is not in the pack.
            return iconPack.resources?.getResourceEntryName(resourceId) ?: ""
        } catch (e: Exception) {
            return ""
        }

    }
}
