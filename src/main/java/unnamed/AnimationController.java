package unnamed;

/**
 * Switches the list's item animations; the scrollbar turns them off while it jumps through the
 * list and back on when it lets go.
 */
public interface AnimationController {
    /**
     * False while the scrollbar jumps through the list, true when it lets go.
     */
    void setAnimationsEnabled(boolean enabled);
}
