/*
 * Provides a placeholder ItemInfo with key (0, 0), an empty title and no click or launch-animation
 * behaviour.
 */
package unnamed

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.AppComponents
import dralalio.launcher.savesystem.sql.CompositeKey

/**
 * The composite key (0, 0) is fixed, so every instance shares the same key.
 */
class EmptyItemInfo(launcher: AppComponents) : ItemInfo(launcher, CompositeKey(0, 0)) {

    override fun getTitle(): CharSequence {
        return placeholderText()
    }

    override fun getItemType(): Int {
        // It has no item type, and calling this throws UnsupportedOperationException.
        throw UnsupportedOperationException()
    }

    override fun onLaunchAnimation(rect: Rect?, bundle: Bundle?) {

    }

    override fun onClick(view: View?, hsi: ScreenItem?) {

    }

    fun placeholderText(): String {
        return ""
    }

    override fun hashCode(): Int {
        throw UnsupportedOperationException()
    }

    override fun equals(other: Any?): Boolean {
        // Returns false for every argument, so no placeholder ever matches another item.
        return false
    }

    override fun toString(): String {
        return "EmptyItemInfo{}"
    }
}
