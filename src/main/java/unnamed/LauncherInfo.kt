package unnamed

/**
 * Pairs a package name with its display label.
 */
class LauncherInfo(
    val packageName: String,
    val label: String
)
