/*
 * Tile of view type 16 for an item info entry with a checked state; its section defaults to the
 * item's sort key. Binding runs the parent bind, then copies the state into the holder's compound
 * button, and it needs a CheckableHolder to do so. The flag comparison also counts the checked
 * state, so toggling shows up as a content change.
 */
package unnamed

import android.view.View
import dralalio.launcher.core.AppComponents
import dralalio.launcher.scrollbar.ScrollManager
import dralalio.launcher.util.IdGenerator
import unnamed.TileAdapter.CheckableHolder
import unnamed.TileAdapter.TileHolder

class ToggleItemHsi @JvmOverloads constructor(launcher: AppComponents,
                                itemInfo: ItemInfo,
                                checked: Boolean,
                                id: Long = IdGenerator.nextId(),
                                section: ScrollManager.Section = itemInfo.getSortKey())
    : ItemInfoHsi(launcher,
        16,
        itemInfo,
        id,
        section), Checkable {
    private var checked = checked

    fun toggle()
            = setChecked(!isChecked())

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    override fun isChecked()
            = checked

    override fun bindCheckState(viewHolder: TileHolder) {
        (viewHolder as CheckableHolder).compoundButton.isChecked = isChecked()
    }

    /**
     * A click removes this item from favorites instead of toggling it.
     */
    public override fun onItemClick(viewHolder: TileHolder, v: View) {
        screenManager.removeFavorite(this)
    }

    public override fun bindViewHolder(viewHolder: TileHolder) {
        super.bindViewHolder(viewHolder)
        if (viewHolder !is CheckableHolder) {
            // Any other holder type throws, since the check state needs a compound button.
            throw RuntimeException()
        }
        bindCheckState(viewHolder)
    }

    override fun hasSameFlags(other: ScreenItem)
            = super.hasSameFlags(other) && other is ToggleItemHsi
            && other.isChecked() == isChecked()
}
