package unnamed;

/**
 * Something drawn over the home list that the home activity keeps for the time it is shown.
 */
public interface HomeOverlay {
}
