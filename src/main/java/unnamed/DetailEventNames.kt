/*
 * Maps detail-screen action codes to the event names that AnalyticsLogger.logDetailAction sends.
 * The pairs 5 and 9, and 14 and 15, share one name each. Unlisted codes, such as 4, 8 or 16,
 * return null.
 */
package unnamed

object DetailEventNames {
    fun getEventName(detailAction: Int): String? {
        when (detailAction) {
            1 -> return "details_mu_bl_add"
            2 -> return "details_mu_bl_remove"
            3 -> return "details_default_clock"
            5, 9 -> return "details_favorites_add"
            6 -> return "details_favorites_remove"
            7 -> return "details_favorites_edit"
            10 -> return "details_media_expanded"
            11 -> return "details_rename"
            12 -> return "details_edit_icon"
            13 -> return "details_blacklist_remove"
            14, 15 -> return "details_blacklist_add"
            17 -> return "details_uninstall"
        }
        return null
    }
}
