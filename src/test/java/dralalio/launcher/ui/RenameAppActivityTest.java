/*
 * Drives a rename through the screens a user passes: a long press on a home tile starts
 * DetailsActivity, its rename row starts RenameAppActivity, and saving writes the app's AppEntity
 * row, which the tests read back from the database. openRename builds each activity from the
 * intent the one before it started. save types the new title and confirms it. stored looks up the
 * row for the notes app under the current user's serial number. Each test runs after setUp, which
 * starts the home screen.
 */
package dralalio.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.HomeUser;
import dralalio.launcher.InstalledApps;
import dralalio.launcher.R;
import dralalio.launcher.details.DetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AppEntity;

/**
 * Rename, from an app's options: RenameTask stores the new title (AppEntity's label with the custom-label flag)
 * and the tile shows it; an empty title goes back to the app's own label.
 */
public class RenameAppActivityTest extends HomeUser {
    /**
     * The installed app at index 4 of InstalledApps.read(). Its package and activity key the
     * database lookup in stored(), and the tests expect its tile to be titled "Notes".
     */
    private InstalledApps.App notes;

    @Before
    public void setUp() throws Exception {
        start(1);
        // Index 4 must be the app whose tile reads "Notes", because both tests open the rename
        // from that tile.
        notes = InstalledApps.read().get(4);
        show(1);
    }

    /** Long press on the tile, then the rename row of its options. */
    private RenameAppActivity openRename(String title) throws Exception {
        // Robolectric records started activities without launching them, so the intent the long
        // press started is taken from the home activity's shadow and built into a DetailsActivity
        // by hand.
        tile(title).itemView.performLongClick();
        settle();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        RecyclerView rows = details.findViewById(R.id.recycler_view);
        // Rows are matched by header text rather than by position, and only children the
        // RecyclerView has laid out are checked. If no row matches, nothing is clicked and no
        // rename intent is started.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView header = row.findViewById(R.id.header_text_view);
            // contentEquals compares a String with the header's CharSequence, which may be a
            // styled text object rather than a String.
            if (header != null && context.getString(R.string.app_options_rename).contentEquals(header.getText())) {
                row.performClick();
            }
        }
        settle();
        Intent rename = shadowOf(details).getNextStartedActivity();
        RenameAppActivity activity = Robolectric.buildActivity(RenameAppActivity.class, rename).setup().get();
        settle();
        return activity;
    }

    /**
     * Any text may be entered, including the empty string, which the second test uses to restore
     * the app's own label.
     */
    private void save(RenameAppActivity activity, String text) throws Exception {
        EditText field = activity.findViewById(R.id.edit_text);
        field.setText(text);
        activity.findViewById(R.id.button_positive).performClick();
        settle();
    }

    /**
     * The query runs on the worker thread and is keyed by package, activity and this user's serial
     * number, so a row stored for another profile is not returned.
     */
    private AppEntity stored() throws Exception {
        long me = app.userRegistry.getMySerialNumber();
        return onWorker(() -> app.database.getAppInfoDAO().findEntity(notes.packageName, notes.activity, me));
    }

    @Test
    public void aNewNameIsStoredAndShownOnTheTile() throws Exception {
        // The field opens prefilled with the tile's current title.
        RenameAppActivity rename = openRename("Notes");
        assertEquals("Notes", ((EditText) rename.findViewById(R.id.edit_text)).getText().toString());

        save(rename, "Journal");

        // A successful save finishes the rename activity.
        assertTrue(rename.isFinishing());
        AppEntity entity = stored();
        assertEquals("Journal", entity.label.toString());
        // Saving a custom title sets bit 0x20 in the stored flags.
        assertTrue((entity.flags & 0x20) != 0);
        assertTrue(tileTitles().toString(), tileTitles().contains("Journal"));
    }

    @Test
    public void anEmptyNameGoesBackToTheAppsOwnLabel() throws Exception {
        // A first rename to "Journal" makes the second pass open the rename from the tile titled
        // "Journal".
        save(openRename("Notes"), "Journal");

        RenameAppActivity rename = openRename("Journal");
        save(rename, "");

        AppEntity entity = stored();
        assertEquals("Notes", entity.label.toString());
        // After the empty save, bit 0x20 is clear again and the label is back to "Notes".
        assertEquals(0, entity.flags & 0x20);
        assertTrue(tileTitles().toString(), tileTitles().contains("Notes"));
    }
}
