/*
 * Header tile of view type 21. On each bind it fills the holder's header text from a format string
 * that combines an explanation string with a plural recommendation count fixed at 8.
 */
package unnamed

import dralalio.launcher.R
import dralalio.launcher.core.AppComponents
import unnamed.TileAdapter.TileHolder

class AddFavoritesHeaderHsi(launcher: AppComponents) : ScreenItem(launcher, 21) {

    public override fun bindViewHolder(viewHolder: TileHolder) {
        viewHolder.headerTextView.text = context.getString(R.string.add_favorites_text, context.getString(R.string.add_to_favorites_explanation),
                context.resources.getQuantityString(R.plurals.add_favorites_recommendation_count, 8, 8))
    }
}
