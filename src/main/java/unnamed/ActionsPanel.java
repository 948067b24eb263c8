package unnamed;

/**
 * The panel a long press on an app opens: its shortcuts and notification cards, listed by a
 * LauncherAdapter.
 */
public final class ActionsPanel {

    private ActionsPanel() {
    }

    /**
     * Whoever shows the panel; LauncherAdapter keeps it for the panel's lifetime. No callback is
     * called on it yet.
     */
    public interface Listener {
    }
}
