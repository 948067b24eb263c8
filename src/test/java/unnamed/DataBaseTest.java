/*
 * Boots AppComponents against a real Room database and exercises each DAO that DataBaseHolder
 * exposes. setUp marks a returning user and routes AsyncTasks onto a single worker thread. boot()
 * constructs the components, waits for the database task and idles the main looper. Every later
 * DAO call goes through onWorker or write on that same thread, so calls run one after another in
 * submission order. One test writes a version-40 file by hand to check that boot migrates its
 * rows.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.savesystem.sql.CompositeKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The database as the app opens it: AppComponents boots, DatabaseMigrationTask builds (and migrates) the Room
 * database "DataBase" and hands it to DataBaseHolder, whose DAOs the tasks use.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {
    /**
     * Package and activity used by every row the tests write.
     */
    private static final String PKG = "com.example.mail";
    private static final String CLS = "com.example.mail.Inbox";

    // Room refuses the main thread; the boot task and every DAO call run on this thread, as the app's AsyncTasks do.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;
    /**
     * Set by boot(); stays null in a test that fails before booting.
     */
    private AppComponents app;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A returning user: the boot only opens the database, without the first-start wipe.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        // In Robolectric's paused looper mode, each AsyncTask's background work now runs on the
        // single worker, so it queues with the DAO calls.
        ShadowPausedAsyncTask.overrideExecutor(worker);
    }

    @After
    public void tearDown() {
        // Components are released only if boot() ran.
        if (app != null) {
            app.releaseComponents();
        }
        // shutdownNow interrupts a task still blocked, so a hung call does not outlive the test.
        worker.shutdownNow();
    }

    /**
     * The worker is a single FIFO thread, so an empty task that has completed proves the migration
     * task queued before it has finished. Idling the main looper then runs any main-thread work
     * that task posted, before app.database is read.
     */
    private DataBaseHolder boot() throws Exception {
        app = new AppComponents(context);
        onWorker(() -> null); // DatabaseMigrationTask has run
        shadowOf(Looper.getMainLooper()).idle();
        return app.database;
    }

    /**
     * Waits at most 20 seconds, after which a TimeoutException fails the test. An
     * ExecutionException is unwrapped so tests see the real cause, for example
     * SQLiteConstraintException.
     */
    private <T> T onWorker(Callable<T> work) throws Exception {
        try {
            return worker.submit(work).get(20, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Like Runnable, but allows checked exceptions from DAO calls.
     */
    private interface Work {
        void run() throws Exception;
    }

    /**
     * Adapts a void Work to the Callable that onWorker needs, returning null.
     */
    private void write(Work work) throws Exception {
        onWorker(() -> {
            work.run();
            return null;
        });
    }

    /**
     * Fills every field with fixed values except identity and user. normalizedLabel is the
     * lowercased label, for example "Mail" becomes "mail", as the first test reads back.
     */
    private static AppEntity appEntity(String pkg, String cls, String label, long user) {
        AppEntity entity = new AppEntity();
        entity.packageName = pkg;
        entity.className = cls;
        entity.label = label;
        entity.normalizedLabel = label.toLowerCase();
        entity.flags = 8;
        entity.icon = new byte[]{1, 2, 3};
        entity.versionCode = 12;
        entity.installDate = 1000L;
        entity.usageRank = 4;
        entity.rank = 2;
        entity.user = user;
        return entity;
    }

    /**
     * timeStamp is unique per row in the shortcut table, and type is what deleteByTypes filters
     * on.
     */
    private static ShortcutEntity shortcut(long timeStamp, int type) {
        ShortcutEntity entity = new ShortcutEntity();
        entity.label = "Compose";
        entity.packageName = PKG;
        entity.className = "intent:#Intent;action=COMPOSE;end";
        entity.timeStamp = timeStamp;
        entity.type = type;
        entity.height = 1;
        return entity;
    }

    /**
     * The id doubles as the short label, and flags and rank decide the order getShortcutsForItem
     * returns.
     */
    private static NscEntity nsc(String shortcutId, int flags, int rank) {
        NscEntity entity = new NscEntity();
        entity.packageName = PKG;
        entity.className = CLS;
        entity.shortcutId = shortcutId;
        entity.shortLabel = shortcutId;
        entity.flags = flags;
        entity.rank = rank;
        return entity;
    }

    @Test
    public void everyTableWritesAndReadsBackThroughTheHolder() throws Exception {
        // Writes and reads one row per table, passing the generated app id on to the feed and
        // usage rows.
        DataBaseHolder db = boot();

        write(() -> db.getAppInfoDAO().insert(appEntity(PKG, CLS, "Mail", 0)));
        AppEntity stored = onWorker(() -> db.getAppInfoDAO().findEntity(PKG, CLS, 0));
        assertEquals("Mail", stored.label.toString());
        assertEquals("mail", stored.normalizedLabel.toString());
        assertArrayEquals(new byte[]{1, 2, 3}, stored.icon);
        assertEquals(2, stored.rank);
        assertEquals(1, onWorker(() -> db.getAppInfoDAO().getAll()).length);

        // Feed 6 holds one key built from the stored app's id, which getRows(6) returns.
        write(() -> db.getFeedDAO().insertAll(new FeedEntity(new CompositeKey(stored.id, 0), 6, 0)));
        assertArrayEquals(new CompositeKey[]{new CompositeKey(stored.id, 0)}, onWorker(() -> db.getFeedDAO().getRows(6)));

        write(() -> db.getOcDAO().insert(new OcEntity(stored.id, 5000L)));
        OcEntity[] uses = onWorker(() -> db.getOcDAO().getEntriesAfter(0L));
        assertEquals(stored.id, uses[0].id);
        assertEquals(5000L, uses[0].date);

        write(() -> db.getShortcutEntityDAO().insert(shortcut(77L, 0)));
        assertEquals("Compose", onWorker(() -> db.getShortcutEntityDAO().getByTimeStamp(77L)).label.toString());

        WidgetEntity widget = new WidgetEntity();
        widget.widgetId = 31;
        widget.width = 4;
        widget.packageName = PKG;
        widget.timeStamp = 88L;
        write(() -> db.getWidgetDAO().insert(widget));
        assertEquals(31, onWorker(() -> db.getWidgetDAO().getByTimeStamp(88L)).widgetId);

        // The shortcut is written through getNShortcutDAO and read through getShortcutDao, both
        // working on the same rows.
        write(() -> db.getNShortcutDAO().insertShortcut(nsc("compose", 8, 1)));
        List<NscEntity> shortcuts = onWorker(() -> db.getShortcutDao().getShortcutsForItem(PKG, CLS, 0, 0));
        assertEquals("compose", shortcuts.get(0).shortcutId);
    }

    @Test
    public void aVersion40DatabaseIsMigratedTo43WithItsRows() throws Exception {
        // The same file Room opens under the name "DataBase", so boot finds it already there.
        File file = context.getDatabasePath("DataBase");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The schema before the migrations: no AppEntity.rank, no user columns, the old indices.
        old.execSQL("CREATE TABLE `AppEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `class_name` TEXT, `label` TEXT, `corrected_label` TEXT, `flags` INTEGER NOT NULL, `modified_icon` BLOB, `icon_color_vibrant` INTEGER NOT NULL, `version_code` INTEGER NOT NULL, `store_category` TEXT, `app_type` INTEGER NOT NULL, `added_to_db_date` INTEGER NOT NULL, `install_date` INTEGER NOT NULL, `last_updated_date` INTEGER NOT NULL, `usage_rank` INTEGER NOT NULL)");
        old.execSQL("CREATE UNIQUE INDEX `index_AppEntity_package_name_class_name` ON `AppEntity` (`package_name`, `class_name`)");
        old.execSQL("CREATE TABLE `FeedEntity` (`feed_type` INTEGER NOT NULL, `feed_index` INTEGER NOT NULL, `id` INTEGER, `type` INTEGER, PRIMARY KEY(`feed_type`, `feed_index`))");
        old.execSQL("CREATE TABLE `OcEntity` (`id` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        old.execSQL("CREATE TABLE `ShortcutEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label` TEXT, `corrected_label` TEXT, `icon_color_vibrant` INTEGER NOT NULL, `icon` BLOB, `package_name` TEXT, `class_name` TEXT, `time_stamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `height` INTEGER NOT NULL, `intent_description` TEXT)");
        old.execSQL("CREATE UNIQUE INDEX `index_ShortcutEntity_time_stamp` ON `ShortcutEntity` (`time_stamp`)");
        old.execSQL("CREATE TABLE `NSCEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `class_name` TEXT, `start_intent` TEXT, `categories` TEXT, `short_label` TEXT, `corrected_label` TEXT, `long_label` TEXT, `disabled_message` TEXT, `shortcut_id` TEXT, `rank` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB, `icon_color` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL)");
        old.execSQL("CREATE INDEX `index_NShortcutEntity_shortcut_id` ON `NSCEntity` (`shortcut_id`)");
        old.execSQL("CREATE TABLE `WidgetEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `widget_id` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `alignment` INTEGER NOT NULL, `label` TEXT, `icon_color_vibrant` INTEGER NOT NULL, `package_name` TEXT, `class_name` TEXT, `time_stamp` INTEGER NOT NULL)");
        old.execSQL("CREATE UNIQUE INDEX `index_WidgetEntity_time_stamp` ON `WidgetEntity` (`time_stamp`)");
        // Room keeps its bookkeeping in room_master_table, and the file carries one so it looks
        // like an older Room database rather than a foreign one.
        old.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        old.execSQL("INSERT INTO room_master_table (id,identity_hash) VALUES(42, 'version 40')");
        // The explicit id 5 lets the test check that the migration keeps row ids, and the feed and
        // usage rows below point at it.
        old.execSQL("INSERT INTO AppEntity (id, package_name, class_name, label, corrected_label, flags, icon_color_vibrant, version_code, app_type, added_to_db_date, install_date, last_updated_date, usage_rank) VALUES (5, ?, ?, 'Mail', 'mail', 8, 0, 12, 0, 10, 10, 10, 3)", new Object[]{PKG, CLS});
        old.execSQL("INSERT INTO FeedEntity VALUES (6, 0, 5, 0)");
        old.execSQL("INSERT INTO OcEntity VALUES (5, 4000)");
        old.execSQL("INSERT INTO ShortcutEntity (label, icon_color_vibrant, package_name, time_stamp, type, height) VALUES ('Compose', 0, ?, 77, 0, 1)", new Object[]{PKG});
        old.execSQL("INSERT INTO NSCEntity (package_name, class_name, shortcut_id, rank, flags, icon_color, time_stamp) VALUES (?, ?, 'compose', 1, 8, 0, 5)", new Object[]{PKG, CLS});
        old.execSQL("INSERT INTO WidgetEntity (widget_id, width, height, alignment, icon_color_vibrant, package_name, time_stamp) VALUES (31, 4, 2, 0, 0, ?, 88)", new Object[]{PKG});
        // setVersion writes SQLite's user_version, which Room compares with its own schema version
        // to decide which migrations to run.
        old.setVersion(40);
        // The file is closed so Room is the only one holding it when boot() opens it.
        old.close();

        DataBaseHolder db = boot();
        long me = app.userRegistry.getMySerialNumber();

        // Rows stored before version 43 belong to the main profile; the new rank starts at 0.
        AppEntity mail = onWorker(() -> db.getAppInfoDAO().findEntity(PKG, CLS, me));
        // Id, label and usage rank survive the migration.
        assertEquals(5, mail.id);
        assertEquals("Mail", mail.label.toString());
        assertEquals(3, mail.usageRank);
        assertEquals(0, mail.rank);
        assertArrayEquals(new CompositeKey[]{new CompositeKey(5, 0)}, onWorker(() -> db.getFeedDAO().getRows(6)));
        assertEquals(4000L, onWorker(() -> db.getOcDAO().getEntriesAfter(0L))[0].date);
        // Shortcut and widget rows gain the current user's serial number.
        assertEquals(me, onWorker(() -> db.getShortcutEntityDAO().getByTimeStamp(77L)).user);
        assertEquals(me, onWorker(() -> db.getWidgetDAO().getByTimeStamp(88L)).user);
        assertEquals("compose", onWorker(() -> db.getShortcutDao().getShortcutsForItem(PKG, CLS, me, 0)).get(0).shortcutId);
        // The unique index now includes the user: the same activity may be stored once per profile.
        write(() -> db.getAppInfoDAO().insert(appEntity(PKG, CLS, "Mail", me + 10)));
        // Two rows for the same activity, one per profile.
        assertEquals(2, onWorker(() -> db.getAppInfoDAO().getAll()).length);
    }

    @Test
    public void anActivityIsStoredOncePerUser() throws Exception {
        DataBaseHolder db = boot();
        write(() -> db.getAppInfoDAO().insert(appEntity(PKG, CLS, "Mail", 0)));
        // onWorker unwraps the worker's ExecutionException, which is what lets this catch see the
        // constraint error.
        try {
            write(() -> db.getAppInfoDAO().insert(appEntity(PKG, CLS, "Mail again", 0)));
            fail("a second row for the same activity and user was stored");
        } catch (SQLiteConstraintException expected) {
            // the insert aborts and its transaction is rolled back
        }
        // Same package and class under user 10 is a separate row.
        write(() -> db.getAppInfoDAO().insert(appEntity(PKG, CLS, "Work mail", 10)));
        assertEquals("Mail", onWorker(() -> db.getAppInfoDAO().findEntity(PKG, CLS, 0)).label.toString());
        assertEquals("Work mail", onWorker(() -> db.getAppInfoDAO().findEntity(PKG, CLS, 10)).label.toString());
        // A user with no stored row gets null, not an exception.
        assertNull(onWorker(() -> db.getAppInfoDAO().findEntity(PKG, CLS, 11)));
    }

    @Test
    public void syncUpdatesKeptAppsAndDeletesStaleOnes() throws Exception {
        DataBaseHolder db = boot();
        // Both rows are inserted in list order, so the stale one gets the higher autoincrement id.
        write(() -> db.getAppInfoDAO().insertAll(Arrays.asList(appEntity(PKG, CLS, "Mail", 0),
                appEntity(PKG, CLS + "Old", "Old mail", 0))));
        AppEntity kept = onWorker(() -> db.getAppInfoDAO().findEntity(PKG, CLS, 0));
        AppEntity stale = onWorker(() -> db.getAppInfoDAO().findEntity(PKG, CLS + "Old", 0));
        assertEquals(kept.id, (int) onWorker(() -> db.getAppInfoDAO().findId(PKG, CLS, 0)));

        kept.label = "Mail 2";
        ArrayList<AppEntity> staleEntries = new ArrayList<>(Arrays.asList(stale));
        // Update and delete run in one worker task, one right after the other.
        write(() -> {
            db.getAppInfoDAO().update(kept);
            db.getAppInfoDAO().deleteAll(staleEntries);
        });

        AppEntity[] all = onWorker(() -> db.getAppInfoDAO().getAll());
        assertEquals(1, all.length);
        assertEquals("Mail 2", all[0].label.toString());
        // With the stale row (the higher id) deleted, the largest remaining id is the kept row's.
        assertEquals(kept.id, onWorker(() -> db.getAppInfoDAO().getMaxId()).intValue());
    }

    @Test
    public void usageLogGivesLaterUsesOldestFirstAndForgetsRemovedApps() throws Exception {
        DataBaseHolder db = boot();
        // App 3 used at 300 and 200, app 4 at 100.
        write(() -> {
            db.getOcDAO().insert(new OcEntity(3, 300L));
            db.getOcDAO().insert(new OcEntity(4, 100L));
            db.getOcDAO().insert(new OcEntity(3, 200L));
        });
        // Only uses strictly after 100 are returned, oldest first: 200, then 300.
        OcEntity[] later = onWorker(() -> db.getOcDAO().getEntriesAfter(100L));
        assertEquals(2, later.length);
        assertEquals(200L, later[0].date);
        assertEquals(300L, later[1].date);

        // resetIds sets the id of app 3's uses to 0. The use at 100 keeps id 4, and those at 200
        // and 300 become 0.
        write(() -> db.getOcDAO().resetIds(new int[]{3}));
        for (OcEntity use : onWorker(() -> db.getOcDAO().getEntriesAfter(0L))) {
            assertEquals(use.date == 100L ? 4 : 0, use.id);
        }
    }

    @Test
    public void deletingOneFeedLeavesTheOthersInOrder() throws Exception {
        DataBaseHolder db = boot();
        // Two entries in feed 6 at indices 1 and 0, and one in feed 9.
        write(() -> db.getFeedDAO().insertAll(new FeedEntity(new CompositeKey(7, 0), 6, 1),
                new FeedEntity(new CompositeKey(8, 5), 6, 0), new FeedEntity(new CompositeKey(9, 0), 9, 0)));
        // getRows orders by feed index, not insertion: key (8,5) at index 0 comes before (7,0) at
        // index 1.
        assertArrayEquals(new CompositeKey[]{new CompositeKey(8, 5), new CompositeKey(7, 0)},
                onWorker(() -> db.getFeedDAO().getRows(6)));

        // deleteRows returns the number of rows removed, here both of feed 6, and leaves feed 9 as
        // it was.
        assertEquals(2, (int) onWorker(() -> db.getFeedDAO().deleteRows(6)));
        assertEquals(0, onWorker(() -> db.getFeedDAO().getRows(6)).length);
        assertArrayEquals(new CompositeKey[]{new CompositeKey(9, 0)}, onWorker(() -> db.getFeedDAO().getRows(9)));
    }

    @Test
    public void shortcutsSharingTheWantedFlagsComeFirstThenByRank() throws Exception {
        DataBaseHolder db = boot();
        // a has flags 1 and rank 5; b has flags 2 and rank 1; c has flags 2 and rank 3.
        write(() -> db.getShortcutDao().insertShortcuts(Arrays.asList(nsc("a", 1, 5), nsc("b", 2, 1), nsc("c", 2, 3))));
        // With 2 as the wanted flags, b and c come first, c (rank 3) before b (rank 1). Then comes
        // a, despite its rank of 5.
        List<NscEntity> shortcuts = onWorker(() -> db.getShortcutDao().getShortcutsForItem(PKG, CLS, 0, 2));
        assertEquals("c", shortcuts.get(0).shortcutId);
        assertEquals("b", shortcuts.get(1).shortcutId);
        assertEquals("a", shortcuts.get(2).shortcutId);
    }

    @Test
    public void previewRefreshDeletesOnlyThePreviewTypes() throws Exception {
        DataBaseHolder db = boot();
        // Three shortcuts of types 0, 2 and 3, with time stamps 1, 2 and 3.
        write(() -> db.getShortcutEntityDAO().upsertAll(Arrays.asList(shortcut(1L, 0), shortcut(2L, 2), shortcut(3L, 3))));
        // Types 3 and 2 are removed, and the type 0 row stays.
        write(() -> db.getShortcutEntityDAO().deleteByTypes(3, 2));
        assertEquals(0, onWorker(() -> db.getShortcutEntityDAO().getByTimeStamp(1L)).type);
        assertNull(onWorker(() -> db.getShortcutEntityDAO().getByTimeStamp(2L)));
        assertNull(onWorker(() -> db.getShortcutEntityDAO().getByTimeStamp(3L)));
    }
}
