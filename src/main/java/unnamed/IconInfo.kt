/*
 * Collects the ResourceEntry icons filed under one title. The icons property returns the backing
 * list itself, so entries added later show up through it.
 */
package unnamed

class IconInfo(private val title: String) {

    private val entryList: ArrayList<ResourceEntry>

    val icons: List<ResourceEntry>
        get() = entryList

    init {
        this.entryList = ArrayList()
    }

    fun addItem(entry: ResourceEntry) {
        entryList.add(entry)
    }
}
