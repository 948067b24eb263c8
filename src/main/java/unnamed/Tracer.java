package unnamed;

import timber.log.Timber;

/**
 * The app's log front: each level goes to Timber, so nothing is written until a tree is registered
 * (LauncherApplication does that in debuggable builds only).
 */
public final class Tracer {

    private Tracer() {
    }

    /** The tree debug builds register: Timber's logcat tree, tagged with the calling class. */
    public static class Impl extends Timber.DebugTree {
    }

    /**
     * Nothing is logged until a tree is planted; every planted tree gets every line.
     */
    public static void register(Timber.Tree tree) {
        Timber.plant(tree);
    }

    public static void trace(String message, Object... args) {
        // With no tree planted, the message is never formatted with its args.
        Timber.v(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void log(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void log(Throwable t) {
        // Timber writes the throwable's stack trace at info level.
        Timber.i(t);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void logException(Throwable t) {
        // Same as log(Throwable), but at error level.
        Timber.e(t);
    }
}
