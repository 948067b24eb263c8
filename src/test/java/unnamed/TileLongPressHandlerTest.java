/*
 * Opens search before each test, then presses back twice, expecting each press to undo one layer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

/**
 * Back on the home activity (TileLongPressHandler.handleBack): what is open on top closes first.
 */
public class TileLongPressHandlerTest extends ReturningUser {

    @Before
    public void setUp() {
        openSearch();
    }

    @Test
    public void backClosesSearchBeforeLeavingForHome() {
        app.tileLongPressHandler.handleBack();

        assertFalse(app.homeController.isSearchActive());
        // The first press only closes search; mode 1 stays until the second press sets 0.
        assertEquals(1, app.modeController.getMode());

        app.tileLongPressHandler.handleBack();

        assertEquals(0, app.modeController.getMode());
    }

}
