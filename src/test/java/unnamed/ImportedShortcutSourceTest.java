/*
 * Tests ImportedShortcutSource reading the shortcuts XML of a notes app built from test resources.
 * The app is installed with meta-data that points "android.app.shortcuts" at the resource id of
 * its xml/shortcuts file. getImportedShortcuts is asked per component: the main activity yields
 * three parsed shortcuts, and another activity of the same package yields none.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import dralalio.launcher.TestApps;
import dralalio.launcher.imported.ShortcutInfoBase;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The shortcuts an app declares in its XML (the "android.app.shortcuts" meta-data of its launcher
 * activity), read as the launcher reads them where LauncherApps has none to give.
 */
public class ImportedShortcutSourceTest extends ReturningUser {
    private static final String NOTES = "com.example.notes";
    private static final ComponentName MAIN = new ComponentName(NOTES, NOTES + ".MainActivity");

    @Override
    protected void beforeStart() throws Exception {
        File apk = TestApps.build("notes");
        Resources resources = TestApps.resources(context, apk, NOTES);
        Bundle metaData = new Bundle();
        // The meta-data holds the id found by name in the built apk, as a manifest resource
        // reference would.
        metaData.putInt("android.app.shortcuts", TestApps.id(resources, NOTES, "xml", "shortcuts"));
        TestApps.install(context, apk, NOTES, "Notes", MAIN.getClassName(), null, metaData);
    }

    @Test
    public void anAppsXmlShortcutsAreRead() {
        List<ShortcutInfoCompat> shortcuts = ImportedShortcutSource.getImportedShortcuts(app, MAIN);

        // The third shortcut's second intent has no action, so it is dropped, and its first intent with it.
        assertEquals(3, shortcuts.size());
        ShortcutInfoBase newNote = (ShortcutInfoBase) shortcuts.get(0);
        assertEquals("new_note", newNote.getId());
        assertEquals(NOTES, newNote.getPackageName());
        assertEquals(MAIN, newNote.getActivity());
        assertEquals("New note", newNote.getShortLabel().toString());
        assertEquals("Write a new note", newNote.getLongLabel().toString());
        // Ranks count up in the order of the shortcuts in the XML, 0 for the first and 1 for the
        // second.
        assertEquals(0, newNote.getRank());
        assertTrue(newNote.isEnabled());
        assertEquals(Collections.singleton("android.shortcut.conversation"), newNote.getCategories());
        Intent intent = newNote.getIntents()[0];
        assertEquals("com.example.notes.NEW", intent.getAction());
        assertEquals(MAIN, intent.getComponent());
        // Started from the launcher in a task of its own.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ShortcutInfoBase search = (ShortcutInfoBase) shortcuts.get(1);
        assertEquals("search", search.getId());
        // A shortcut can be declared disabled and is still returned, with isEnabled false.
        assertFalse(search.isEnabled());
        assertEquals(1, search.getRank());
        // A shortcut without a long label gives null for it.
        assertNull(search.getLongLabel());

        Intent[] archive = ((ShortcutInfoBase) shortcuts.get(2)).getIntents();
        assertEquals(1, archive.length);
        assertEquals("com.example.notes.ARCHIVE", archive[0].getAction());
    }

    @Test
    public void anActivityWithoutShortcutsGivesNone() {
        List<ShortcutInfoCompat> shortcuts = ImportedShortcutSource.getImportedShortcuts(app,
                new ComponentName(NOTES, NOTES + ".SettingsActivity"));

        // An activity without the meta-data gives an empty list rather than null.
        assertTrue(shortcuts.isEmpty());
    }
}
