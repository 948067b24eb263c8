package unnamed

/**
 * One icon of an icon pack as the picker lists it: its resource name and the resource id that
 * IconPackDrawables.loadDrawable loads and IconPicker caches under.
 */
interface IconEntry {
    fun getName(): String

    /**
     * Also the key IconSearchTask uses to list each icon once across packs.
     */
    fun getIconKey(): Int
}
