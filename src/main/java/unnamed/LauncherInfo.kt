package unnamed

/**
 * Pairs an icon pack's package name with its display label.
 */
class LauncherInfo(
    val packageName: String,
    val label: String
)
