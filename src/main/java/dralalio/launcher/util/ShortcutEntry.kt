package dralalio.launcher.util

/**
 * A package for one user, the user held as its serial number: the unit in which packages are
 * synced and their shortcuts reloaded. Equal fields give equal entries, so a UniqueList keeps one of
 * each.
 */
data class ShortcutEntry(val packageName: String, val userId: Long)
