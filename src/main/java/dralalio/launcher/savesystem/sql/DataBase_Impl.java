/*
 * Implements DataBase on top of Room. createOpenHelper builds a RoomOpenHelper whose delegate
 * creates, drops and validates six tables and passes create and open events on to registered
 * callbacks, then lets the configured factory make the SQLite helper. createInvalidationTracker
 * watches the same six tables, and clearAllTables empties them in one transaction. Each DAO getter
 * builds its implementation on first call and caches it in a volatile field, so every caller
 * shares one instance per DAO type. Table names are repeated in the create, drop, validate,
 * tracker and delete steps, so a table added or renamed in one step must change in all of them.
 */
package dralalio.launcher.savesystem.sql;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import unnamed.AppEntityDao;
import unnamed.AppEntityDaoImpl;
import unnamed.FeedDaoImpl;
import unnamed.NscEntityDaoImpl;
import unnamed.OcEntityDao;
import unnamed.OcEntityDaoImpl;
import unnamed.RankListReplacer;
import unnamed.ShortcutDao;
import unnamed.ShortcutEntityDao;
import unnamed.ShortcutDaoImpl;
import unnamed.WidgetDao;
import unnamed.WidgetDaoImpl;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class DataBase_Impl extends DataBase {
    /**
     * Each DAO field starts null and is written at most once, inside the synchronized block of its
     * own getter; volatile makes that write visible to the getter's unlocked first read on other
     * threads.
     */
    private volatile AppEntityDao appDao;

    /**
     * Holds a FeedDaoImpl under the RankListReplacer type; feedDao() is the only code that writes
     * it.
     */
    private volatile RankListReplacer feedDao;

    private volatile OcEntityDao ocDao;

    /**
     * Filled with a ShortcutDaoImpl by shortcutEntityDao(), while the shortcutDao field below gets
     * an NscEntityDaoImpl, so the two shortcut fields hold different classes.
     */
    private volatile ShortcutEntityDao shortcutEntityDao;

    private volatile ShortcutDao shortcutDao;

    private volatile WidgetDao widgetDao;

    /**
     * RoomDatabase calls this while it is being set up; the helper it returns runs the delegate's
     * hooks when the database file is created or opened.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Every statement below must agree with the column and index checks in validateMigration(), or opening the
        // database throws. The hash passed after this callback must equal the one written into
        // room_master_table.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(43) {
            // Runs on a new database file. It must only meet a file without these tables, because
            // the CREATE INDEX statements have no IF NOT EXISTS and fail if an index already
            // exists. It ends by writing the identity hash, which later opens compare with the
            // hash given to RoomOpenHelper.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The NOT NULL columns here are the ones validateMigration() expects with the flag true; nullable
                // TEXT and BLOB columns are expected with false.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AppEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `class_name` TEXT, `label` TEXT, `corrected_label` TEXT, `flags` INTEGER NOT NULL, `modified_icon` BLOB, `icon_color_vibrant` INTEGER NOT NULL, `version_code` INTEGER NOT NULL, `store_category` TEXT, `app_type` INTEGER NOT NULL, `added_to_db_date` INTEGER NOT NULL, `install_date` INTEGER NOT NULL, `last_updated_date` INTEGER NOT NULL, `usage_rank` INTEGER NOT NULL, `rank` INTEGER NOT NULL, `user` INTEGER NOT NULL)");
                // The unique index allows one row per package_name, class_name and user; SQLite
                // counts NULLs as distinct in a unique index, so rows with a null in any of the
                // three never clash.
                _db.execSQL("CREATE UNIQUE INDEX `index_AppEntity_package_name_class_name_user` ON `AppEntity` (`package_name`, `class_name`, `user`)");
                // feed_type and feed_index together form the primary key, matching positions 1 and
                // 2 in validateMigration(). A feed slot holds at most one row, and id and type may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FeedEntity` (`feed_type` INTEGER NOT NULL, `feed_index` INTEGER NOT NULL, `id` INTEGER, `type` INTEGER, PRIMARY KEY(`feed_type`, `feed_index`))");
                // date, not id, is the primary key: two rows cannot share a date, while ids may
                // repeat.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `OcEntity` (`id` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
                // AUTOINCREMENT makes SQLite hand out ids that keep rising and are never reused,
                // even after rows are deleted.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ShortcutEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label` TEXT, `corrected_label` TEXT, `icon_color_vibrant` INTEGER NOT NULL, `icon` BLOB, `package_name` TEXT, `class_name` TEXT, `time_stamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `height` INTEGER NOT NULL, `intent_description` TEXT, `user` INTEGER NOT NULL)");
                // No two shortcuts may share a time_stamp value; a second insert with the same
                // value breaks this unique index.
                _db.execSQL("CREATE UNIQUE INDEX `index_ShortcutEntity_time_stamp` ON `ShortcutEntity` (`time_stamp`)");
                // NSCEntity gets no index, so searches on columns such as shortcut_id or
                // package_name scan the whole table; validateMigration() expects an empty index
                // set here.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `NSCEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `class_name` TEXT, `start_intent` TEXT, `categories` TEXT, `short_label` TEXT, `corrected_label` TEXT, `long_label` TEXT, `disabled_message` TEXT, `shortcut_id` TEXT, `rank` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB, `icon_color` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `user` INTEGER NOT NULL)");
                // widget_id is NOT NULL but not unique; only time_stamp is unique, through the
                // index created next.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `WidgetEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `widget_id` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `alignment` INTEGER NOT NULL, `label` TEXT, `icon_color_vibrant` INTEGER NOT NULL, `package_name` TEXT, `class_name` TEXT, `time_stamp` INTEGER NOT NULL, `user` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX `index_WidgetEntity_time_stamp` ON `WidgetEntity` (`time_stamp`)");
                // Room reads identity_hash from this table when it opens the file, to tell whether
                // the schema on disk matches this code.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps the table at one row for this id even if a row is
                // already there.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"61ac97cdb802b41af0ce4ac477a2d683\")");
            }

            // Drops the six entity tables but not room_master_table; IF EXISTS lets it run on a
            // half-built file. Dropping a table also drops its indices, so no DROP INDEX is
            // needed.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `AppEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `FeedEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `OcEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `ShortcutEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `NSCEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `WidgetEntity`");
            }

            // Runs when the file is first created; it creates nothing itself and only notifies
            // callbacks.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks may be null, so it is checked before each callback receives the newly
                // created database.
                if (DataBase_Impl.this.mCallbacks != null) {
                    // The size is read once before the loop, so a callback added while the loop
                    // runs is not called this time.
                    final int _size = DataBase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        DataBase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs on each open of the database, not only after creation.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The field is set before internalInitInvalidationTracker(_db) and the callbacks run, so code they reach already
                // sees the open database.
                DataBase_Impl.this.mDatabase = _db;
                // Sets up change tracking for the tables named in createInvalidationTracker() on
                // this connection, before any callback can start a query.
                DataBase_Impl.this.internalInitInvalidationTracker(_db);
                if (DataBase_Impl.this.mCallbacks != null) {
                    final int _size = DataBase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        DataBase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // A mismatch throws IllegalStateException, which stops the open; the message shows the
            // expected and the found shape so the log shows which column or index differs.
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Rebuilds the expected shape of each table and compares it with what is on disk.
                // The last TableInfo.Column argument is the column's primary-key position, with 0 meaning it
                // is not part of the key.
                final HashMap<String, TableInfo.Column> _columnsAppEntity = new HashMap<String, TableInfo.Column>(17);
                // A true flag means NOT NULL, and it must match the CREATE statement: id is
                // INTEGER NOT NULL with key position 1, as in PRIMARY KEY AUTOINCREMENT NOT NULL.
                _columnsAppEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsAppEntity.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0));
                _columnsAppEntity.put("class_name", new TableInfo.Column("class_name", "TEXT", false, 0));
                _columnsAppEntity.put("label", new TableInfo.Column("label", "TEXT", false, 0));
                _columnsAppEntity.put("corrected_label", new TableInfo.Column("corrected_label", "TEXT", false, 0));
                _columnsAppEntity.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0));
                _columnsAppEntity.put("modified_icon", new TableInfo.Column("modified_icon", "BLOB", false, 0));
                _columnsAppEntity.put("icon_color_vibrant", new TableInfo.Column("icon_color_vibrant", "INTEGER", true, 0));
                _columnsAppEntity.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0));
                _columnsAppEntity.put("store_category", new TableInfo.Column("store_category", "TEXT", false, 0));
                _columnsAppEntity.put("app_type", new TableInfo.Column("app_type", "INTEGER", true, 0));
                _columnsAppEntity.put("added_to_db_date", new TableInfo.Column("added_to_db_date", "INTEGER", true, 0));
                _columnsAppEntity.put("install_date", new TableInfo.Column("install_date", "INTEGER", true, 0));
                _columnsAppEntity.put("last_updated_date", new TableInfo.Column("last_updated_date", "INTEGER", true, 0));
                _columnsAppEntity.put("usage_rank", new TableInfo.Column("usage_rank", "INTEGER", true, 0));
                _columnsAppEntity.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0));
                _columnsAppEntity.put("user", new TableInfo.Column("user", "INTEGER", true, 0));
                // All six tables declare no foreign keys, so each foreign-key set stays empty, and
                // a table on disk with any foreign key fails the check.
                final HashSet<TableInfo.ForeignKey> _foreignKeysAppEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAppEntity = new HashSet<TableInfo.Index>(1);
                // The expected index is unique, with its columns in this order; a non-unique index
                // or one with its columns in a different order fails the comparison.
                _indicesAppEntity.add(new TableInfo.Index("index_AppEntity_package_name_class_name_user", true, Arrays.asList("package_name", "class_name", "user")));
                final TableInfo _infoAppEntity = new TableInfo("AppEntity", _columnsAppEntity, _foreignKeysAppEntity, _indicesAppEntity);
                // TableInfo.read reads the table's shape from the open database; a table that does
                // not exist has no columns and so never equals the expected info.
                final TableInfo _existingAppEntity = TableInfo.read(_db, "AppEntity");
                if (!_infoAppEntity.equals(_existingAppEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle AppEntity(dralalio.launcher.savesystem.sql.app.AppEntity).\n"
                            + " Expected:\n" + _infoAppEntity + "\n"
                            + " Found:\n" + _existingAppEntity);
                }
                final HashMap<String, TableInfo.Column> _columnsFeedEntity = new HashMap<String, TableInfo.Column>(4);
                _columnsFeedEntity.put("feed_type", new TableInfo.Column("feed_type", "INTEGER", true, 1));
                _columnsFeedEntity.put("feed_index", new TableInfo.Column("feed_index", "INTEGER", true, 2));
                // CompositeKey names its two int fields id and type after these columns; an int
                // cannot be null, so any code that builds a CompositeKey from a row must choose a
                // value when a column is null.
                _columnsFeedEntity.put("id", new TableInfo.Column("id", "INTEGER", false, 0));
                _columnsFeedEntity.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFeedEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFeedEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFeedEntity = new TableInfo("FeedEntity", _columnsFeedEntity, _foreignKeysFeedEntity, _indicesFeedEntity);
                final TableInfo _existingFeedEntity = TableInfo.read(_db, "FeedEntity");
                if (!_infoFeedEntity.equals(_existingFeedEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle FeedEntity(dralalio.launcher.savesystem.sql.feed.FeedEntity).\n"
                            + " Expected:\n" + _infoFeedEntity + "\n"
                            + " Found:\n" + _existingFeedEntity);
                }
                final HashMap<String, TableInfo.Column> _columnsOcEntity = new HashMap<String, TableInfo.Column>(2);
                _columnsOcEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
                // date carries key position 1 and id carries 0, which matches PRIMARY KEY(`date`)
                // in createAllTables(); switching them would make every existing file fail this
                // check.
                _columnsOcEntity.put("date", new TableInfo.Column("date", "INTEGER", true, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysOcEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesOcEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoOcEntity = new TableInfo("OcEntity", _columnsOcEntity, _foreignKeysOcEntity, _indicesOcEntity);
                final TableInfo _existingOcEntity = TableInfo.read(_db, "OcEntity");
                if (!_infoOcEntity.equals(_existingOcEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle OcEntity(dralalio.launcher.savesystem.sql.oc.OcEntity).\n"
                            + " Expected:\n" + _infoOcEntity + "\n"
                            + " Found:\n" + _existingOcEntity);
                }
                // The twelve ShortcutEntity columns must match the CREATE statement one for one,
                // including which ones allow null.
                final HashMap<String, TableInfo.Column> _columnsShortcutEntity = new HashMap<String, TableInfo.Column>(12);
                _columnsShortcutEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsShortcutEntity.put("label", new TableInfo.Column("label", "TEXT", false, 0));
                _columnsShortcutEntity.put("corrected_label", new TableInfo.Column("corrected_label", "TEXT", false, 0));
                _columnsShortcutEntity.put("icon_color_vibrant", new TableInfo.Column("icon_color_vibrant", "INTEGER", true, 0));
                _columnsShortcutEntity.put("icon", new TableInfo.Column("icon", "BLOB", false, 0));
                _columnsShortcutEntity.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0));
                _columnsShortcutEntity.put("class_name", new TableInfo.Column("class_name", "TEXT", false, 0));
                // time_stamp is checked here as a NOT NULL column and below as the only column of
                // a unique index; both have to match the file.
                _columnsShortcutEntity.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0));
                _columnsShortcutEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                _columnsShortcutEntity.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
                _columnsShortcutEntity.put("intent_description", new TableInfo.Column("intent_description", "TEXT", false, 0));
                _columnsShortcutEntity.put("user", new TableInfo.Column("user", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysShortcutEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesShortcutEntity = new HashSet<TableInfo.Index>(1);
                _indicesShortcutEntity.add(new TableInfo.Index("index_ShortcutEntity_time_stamp", true, Arrays.asList("time_stamp")));
                final TableInfo _infoShortcutEntity = new TableInfo("ShortcutEntity", _columnsShortcutEntity, _foreignKeysShortcutEntity, _indicesShortcutEntity);
                final TableInfo _existingShortcutEntity = TableInfo.read(_db, "ShortcutEntity");
                if (!_infoShortcutEntity.equals(_existingShortcutEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ShortcutEntity(dralalio.launcher.savesystem.sql.shortcut.ShortcutEntity).\n"
                            + " Expected:\n" + _infoShortcutEntity + "\n"
                            + " Found:\n" + _existingShortcutEntity);
                }
                // NSCEntity has no foreign keys and no indices, so only its sixteen columns decide
                // the check; nine of them are nullable TEXT.
                final HashMap<String, TableInfo.Column> _columnsNSCEntity = new HashMap<String, TableInfo.Column>(16);
                _columnsNSCEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsNSCEntity.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0));
                _columnsNSCEntity.put("class_name", new TableInfo.Column("class_name", "TEXT", false, 0));
                _columnsNSCEntity.put("start_intent", new TableInfo.Column("start_intent", "TEXT", false, 0));
                _columnsNSCEntity.put("categories", new TableInfo.Column("categories", "TEXT", false, 0));
                _columnsNSCEntity.put("short_label", new TableInfo.Column("short_label", "TEXT", false, 0));
                _columnsNSCEntity.put("corrected_label", new TableInfo.Column("corrected_label", "TEXT", false, 0));
                _columnsNSCEntity.put("long_label", new TableInfo.Column("long_label", "TEXT", false, 0));
                _columnsNSCEntity.put("disabled_message", new TableInfo.Column("disabled_message", "TEXT", false, 0));
                _columnsNSCEntity.put("shortcut_id", new TableInfo.Column("shortcut_id", "TEXT", false, 0));
                _columnsNSCEntity.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0));
                _columnsNSCEntity.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0));
                _columnsNSCEntity.put("icon", new TableInfo.Column("icon", "BLOB", false, 0));
                _columnsNSCEntity.put("icon_color", new TableInfo.Column("icon_color", "INTEGER", true, 0));
                _columnsNSCEntity.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0));
                _columnsNSCEntity.put("user", new TableInfo.Column("user", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNSCEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesNSCEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoNSCEntity = new TableInfo("NSCEntity", _columnsNSCEntity, _foreignKeysNSCEntity, _indicesNSCEntity);
                final TableInfo _existingNSCEntity = TableInfo.read(_db, "NSCEntity");
                if (!_infoNSCEntity.equals(_existingNSCEntity)) {
                    // This message names a class in another package, but the table that is checked
                    // is still NSCEntity.
                    throw new IllegalStateException("Migration didn't properly handle NSCEntity(dralalio.launcher.nougat_shortcut.NSCEntity).\n"
                            + " Expected:\n" + _infoNSCEntity + "\n"
                            + " Found:\n" + _existingNSCEntity);
                }
                // Eleven columns are expected; width, height and alignment are NOT NULL, so every
                // stored widget row has a value for each.
                final HashMap<String, TableInfo.Column> _columnsWidgetEntity = new HashMap<String, TableInfo.Column>(11);
                _columnsWidgetEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsWidgetEntity.put("widget_id", new TableInfo.Column("widget_id", "INTEGER", true, 0));
                _columnsWidgetEntity.put("width", new TableInfo.Column("width", "INTEGER", true, 0));
                _columnsWidgetEntity.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
                _columnsWidgetEntity.put("alignment", new TableInfo.Column("alignment", "INTEGER", true, 0));
                _columnsWidgetEntity.put("label", new TableInfo.Column("label", "TEXT", false, 0));
                _columnsWidgetEntity.put("icon_color_vibrant", new TableInfo.Column("icon_color_vibrant", "INTEGER", true, 0));
                _columnsWidgetEntity.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0));
                _columnsWidgetEntity.put("class_name", new TableInfo.Column("class_name", "TEXT", false, 0));
                _columnsWidgetEntity.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0));
                _columnsWidgetEntity.put("user", new TableInfo.Column("user", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWidgetEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWidgetEntity = new HashSet<TableInfo.Index>(1);
                // Must match index_WidgetEntity_time_stamp from createAllTables(): unique, on
                // time_stamp alone.
                _indicesWidgetEntity.add(new TableInfo.Index("index_WidgetEntity_time_stamp", true, Arrays.asList("time_stamp")));
                final TableInfo _infoWidgetEntity = new TableInfo("WidgetEntity", _columnsWidgetEntity, _foreignKeysWidgetEntity, _indicesWidgetEntity);
                final TableInfo _existingWidgetEntity = TableInfo.read(_db, "WidgetEntity");
                if (!_infoWidgetEntity.equals(_existingWidgetEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle WidgetEntity(dralalio.launcher.savesystem.sql.widget.WidgetEntity).\n"
                            + " Expected:\n" + _infoWidgetEntity + "\n"
                            + " Found:\n" + _existingWidgetEntity);
                }
            }
        }, "61ac97cdb802b41af0ce4ac477a2d683", "0f8a88791181725ed63f8e9413fa20a5");
        // Uses the database name from the Room configuration; with a null name,
        // SupportSQLiteOpenHelper opens an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        // The factory comes from the Room configuration, so whoever builds the database picks the
        // SQLite implementation, not this class.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * room_master_table is left out, so writes to it never notify observers; a table added to
     * createAllTables() must also be listed here, or observers never see its changes.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "AppEntity", "FeedEntity", "OcEntity", "ShortcutEntity", "NSCEntity", "WidgetEntity");
    }

    @Override
    public void clearAllTables() {
        // Required by RoomDatabase; empties every table above in one transaction.
        super.assertNotMainThread();
        // assertNotMainThread, called just above, throws when this runs on the main thread unless
        // the database allows main-thread queries.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All six deletes share one transaction: if any of them throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every delete.
            super.beginTransaction();
            // DELETE removes rows but keeps tables and indices, and it does not reset the
            // AUTOINCREMENT counters, so new ids carry on from the old ones.
            _db.execSQL("DELETE FROM `AppEntity`");
            _db.execSQL("DELETE FROM `FeedEntity`");
            _db.execSQL("DELETE FROM `OcEntity`");
            _db.execSQL("DELETE FROM `ShortcutEntity`");
            _db.execSQL("DELETE FROM `NSCEntity`");
            _db.execSQL("DELETE FROM `WidgetEntity`");
            super.setTransactionSuccessful();
        } finally {
            // Runs in finally, so the transaction is closed even when a delete throws.
            super.endTransaction();
        }
    }

    /**
     * Double-checked locking: after the first call, the unlocked read returns the cached DAO with
     * no lock. The second null check inside the lock stops two threads that both saw null from
     * building two instances.
     */
    @Override
    public AppEntityDao appDao() {
        if (appDao != null) {
            return appDao;
        } else {
            synchronized(this) {
                if(appDao == null) {
                    appDao = new AppEntityDaoImpl(this);
                }
                return appDao;
            }
        }
    }

    /**
     * Same pattern as appDao(); the instance is a FeedDaoImpl returned as RankListReplacer.
     */
    @Override
    public RankListReplacer feedDao() {
        if (feedDao != null) {
            return feedDao;
        } else {
            synchronized(this) {
                if(feedDao == null) {
                    feedDao = new FeedDaoImpl(this);
                }
                return feedDao;
            }
        }
    }

    /**
     * Same pattern; all six getters lock on this, so first calls to different getters can briefly
     * wait for one another.
     */
    @Override
    public OcEntityDao ocDao() {
        if (ocDao != null) {
            return ocDao;
        } else {
            synchronized(this) {
                if(ocDao == null) {
                    ocDao = new OcEntityDaoImpl(this);
                }
                return ocDao;
            }
        }
    }

    /**
     * Same pattern, building a ShortcutDaoImpl for the ShortcutEntityDao type.
     */
    @Override
    public ShortcutEntityDao shortcutEntityDao() {
        if (shortcutEntityDao != null) {
            return shortcutEntityDao;
        } else {
            synchronized(this) {
                if(shortcutEntityDao == null) {
                    shortcutEntityDao = new ShortcutDaoImpl(this);
                }
                return shortcutEntityDao;
            }
        }
    }

    /**
     * Same pattern, but it builds an NscEntityDaoImpl for the ShortcutDao type; pick the getter by
     * the interface you need, not by the implementation's name.
     */
    @Override
    public ShortcutDao shortcutDao() {
        if (shortcutDao != null) {
            return shortcutDao;
        } else {
            synchronized(this) {
                if(shortcutDao == null) {
                    shortcutDao = new NscEntityDaoImpl(this);
                }
                return shortcutDao;
            }
        }
    }

    /**
     * Same pattern, building a WidgetDaoImpl on first call.
     */
    @Override
    public WidgetDao widgetDao() {
        if (widgetDao != null) {
            return widgetDao;
        } else {
            synchronized(this) {
                if(widgetDao == null) {
                    widgetDao = new WidgetDaoImpl(this);
                }
                return widgetDao;
            }
        }
    }
}
