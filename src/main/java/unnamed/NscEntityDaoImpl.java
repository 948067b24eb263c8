/*
 * Implements ShortcutDao over a Room database for the NSCEntity table, using adapters and shared
 * statements built once in the constructor and kept for the object's life. Each write runs inside
 * a transaction begun and ended on the shared RoomDatabase, so it commits as one unit or rolls
 * back when a statement throws. Each read acquires a RoomSQLiteQuery, binds its arguments by
 * position and maps cursor columns, looked up by name, into NscEntity or ChangedNscItem objects.
 * The read then closes the cursor and releases the query in a finally block. CharSequence labels
 * pass through StringConverters so they can be stored as text.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dralalio.launcher.savesystem.sql.StringConverters;

import java.util.ArrayList;
import java.util.List;

public final class NscEntityDaoImpl implements ShortcutDao {
    /**
     * Every adapter and shared statement below is built against this same database, and each write
     * method opens and ends its transaction on it.
     */
    private final RoomDatabase __db;

    /**
     * Used by insertShortcut; a row that clashes with an existing key replaces that row instead of
     * failing.
     */
    private final EntityInsertionAdapter __insert_OR_REPLACE_adapterOfNSCEntity;

    /**
     * Used by insertShortcuts; a key clash aborts with an exception, so the surrounding
     * transaction is never marked successful and rolls back.
     */
    private final EntityInsertionAdapter __insert_adapterOfNSCEntity;

    /**
     * Matches rows by id alone; the entity's other fields play no part in the delete.
     */
    private final EntityDeletionOrUpdateAdapter __delete_adapterOfNSCEntity;

    /**
     * Rewrites every column of the row whose id equals the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter __update_adapterOfNSCEntity;

    /**
     * Shared statements are acquired and released around each call so one compiled statement can
     * be reused across calls instead of being rebuilt.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearAll;

    private final SharedSQLiteStatement __preparedStmtOfDeleteItem;

    private final SharedSQLiteStatement __preparedStmtOfDeletePackage;

    /**
     * Builds every adapter and shared statement up front, each tied to the given database.
     */
    public NscEntityDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insert_OR_REPLACE_adapterOfNSCEntity = new EntityInsertionAdapter<NscEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) gives the database NULL instead of 0, so an entity whose id is
                // still 0 does not claim key 0, while any nonzero id is inserted as given.
                // Example: id 0 is sent as NULL; id 7 is sent as 7 and replaces an existing row 7.
                return "INSERT OR REPLACE INTO `NSCEntity`(`id`,`package_name`,`class_name`,`start_intent`,`categories`,`short_label`,`corrected_label`,`long_label`,`disabled_message`,`shortcut_id`,`rank`,`flags`,`icon`,`icon_color`,`time_stamp`,`user`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NscEntity value) {
                // Placeholders are numbered from 1 in the order of the column list above; id is
                // bound as a plain long and nullif decides whether it becomes NULL.
                stmt.bindLong(1, value.id);
                // Nullable reference fields go through bindNull because bindString does not accept
                // a null value.
                if (value.packageName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.packageName);
                }
                if (value.className == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.className);
                }
                if (value.startIntent == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.startIntent);
                }
                if (value.categories == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.categories);
                }
                final String _tmp;
                // The label is first converted to a nullable String so that a null label is stored
                // as NULL rather than as text.
                _tmp = StringConverters.toNullableString(value.shortLabel);
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = StringConverters.toNullableString(value.correctedLabel);
                if (_tmp_1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = StringConverters.toNullableString(value.longLabel);
                if (_tmp_2 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = StringConverters.toNullableString(value.disabledMessage);
                if (_tmp_3 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp_3);
                }
                if (value.shortcutId == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.shortcutId);
                }
                // Primitive fields have no null state and are bound directly, with int values
                // widened to long.
                stmt.bindLong(11, value.rank);
                stmt.bindLong(12, value.flags);
                // A missing icon is stored as NULL; a present one is stored as the raw byte array.
                if (value.icon == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindBlob(13, value.icon);
                }
                stmt.bindLong(14, value.iconColor);
                stmt.bindLong(15, value.timeStamp);
                stmt.bindLong(16, value.user);
            }
        };
        this.__insert_adapterOfNSCEntity = new EntityInsertionAdapter<NscEntity>(__db) {
            @Override
            public String createQuery() {
                // Same columns and binding as the replace variant; OR ABORT makes a duplicate key
                // fail the statement rather than overwrite the row.
                return "INSERT OR ABORT INTO `NSCEntity`(`id`,`package_name`,`class_name`,`start_intent`,`categories`,`short_label`,`corrected_label`,`long_label`,`disabled_message`,`shortcut_id`,`rank`,`flags`,`icon`,`icon_color`,`time_stamp`,`user`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NscEntity value) {
                // Binding order must stay identical to the replace adapter and the column list;
                // both adapters need changing together.
                stmt.bindLong(1, value.id);
                if (value.packageName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.packageName);
                }
                if (value.className == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.className);
                }
                if (value.startIntent == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.startIntent);
                }
                if (value.categories == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.categories);
                }
                final String _tmp;
                _tmp = StringConverters.toNullableString(value.shortLabel);
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = StringConverters.toNullableString(value.correctedLabel);
                if (_tmp_1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = StringConverters.toNullableString(value.longLabel);
                if (_tmp_2 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = StringConverters.toNullableString(value.disabledMessage);
                if (_tmp_3 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp_3);
                }
                if (value.shortcutId == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.shortcutId);
                }
                stmt.bindLong(11, value.rank);
                stmt.bindLong(12, value.flags);
                if (value.icon == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindBlob(13, value.icon);
                }
                stmt.bindLong(14, value.iconColor);
                stmt.bindLong(15, value.timeStamp);
                stmt.bindLong(16, value.user);
            }
        };
        this.__delete_adapterOfNSCEntity = new EntityDeletionOrUpdateAdapter<NscEntity>(__db) {
            @Override
            public String createQuery() {
                // Only the primary key is bound, at placeholder 1.
                return "DELETE FROM `NSCEntity` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NscEntity value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__update_adapterOfNSCEntity = new EntityDeletionOrUpdateAdapter<NscEntity>(__db) {
            @Override
            public String createQuery() {
                // id appears twice: placeholder 1 sets the column and placeholder 17 picks the
                // row, both bound from the same value, so the key of the row stays the same.
                return "UPDATE OR ABORT `NSCEntity` SET `id` = ?,`package_name` = ?,`class_name` = ?,`start_intent` = ?,`categories` = ?,`short_label` = ?,`corrected_label` = ?,`long_label` = ?,`disabled_message` = ?,`shortcut_id` = ?,`rank` = ?,`flags` = ?,`icon` = ?,`icon_color` = ?,`time_stamp` = ?,`user` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NscEntity value) {
                // Placeholders 1 to 16 follow the SET list, in the same order the insert adapters
                // use.
                stmt.bindLong(1, value.id);
                if (value.packageName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.packageName);
                }
                if (value.className == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.className);
                }
                if (value.startIntent == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.startIntent);
                }
                if (value.categories == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.categories);
                }
                final String _tmp;
                _tmp = StringConverters.toNullableString(value.shortLabel);
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = StringConverters.toNullableString(value.correctedLabel);
                if (_tmp_1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = StringConverters.toNullableString(value.longLabel);
                if (_tmp_2 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = StringConverters.toNullableString(value.disabledMessage);
                if (_tmp_3 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp_3);
                }
                if (value.shortcutId == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.shortcutId);
                }
                stmt.bindLong(11, value.rank);
                stmt.bindLong(12, value.flags);
                if (value.icon == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindBlob(13, value.icon);
                }
                stmt.bindLong(14, value.iconColor);
                stmt.bindLong(15, value.timeStamp);
                stmt.bindLong(16, value.user);
                // Binds the WHERE id, matching placeholder 17.
                stmt.bindLong(17, value.id);
            }
        };
        this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row with no condition; it takes no arguments.
                final String _query = "DELETE FROM NSCEntity";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteItem = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // All three values must match together; a null argument is bound as NULL, and
                // since NULL = NULL is not true in SQL, such a call matches no row.
                final String _query = "DELETE FROM NSCEntity WHERE shortcut_id = (?) AND package_name = (?) AND user = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfDeletePackage = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes all shortcuts of one package for one user; a null package matches no row
                // for the same reason as in deleteItem.
                final String _query = "DELETE FROM NSCEntity WHERE package_name = (?) AND user = (?)";
                return _query;
            }
        };
    }

    @Override
    public void insertShortcut(NscEntity shortcutEntity) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        __db.beginTransaction();
        try {
            __insert_OR_REPLACE_adapterOfNSCEntity.insert(shortcutEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertShortcuts(List<NscEntity> shortcutList) {
        // The whole list goes into one transaction: either every row is stored or, on the first
        // aborting duplicate, none are. An empty list commits without writing anything.
        __db.beginTransaction();
        try {
            __insert_adapterOfNSCEntity.insert(shortcutList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateShortcut(NscEntity shortcutEntity) {
        __db.beginTransaction();
        try {
            // handle updates the row carrying the entity's id; if no row has that id, nothing
            // changes and no exception is raised.
            __update_adapterOfNSCEntity.handle(shortcutEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clearAll() {
        // The statement is acquired before the transaction and released in finally after it ends,
        // so it goes back for reuse even when execute throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.execute();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearAll.release(_stmt);
        }
    }

    @Override
    public void deleteItem(String shortcutId, String pkg, long user) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItem.acquire();
        __db.beginTransaction();
        try {
            // Arguments are bound by position in the order of the WHERE clause: shortcut id,
            // package, then user.
            int _argIndex = 1;
            if (shortcutId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, shortcutId);
            }
            _argIndex = 2;
            if (pkg == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, pkg);
            }
            _argIndex = 3;
            _stmt.bindLong(_argIndex, user);
            _stmt.execute();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteItem.release(_stmt);
        }
    }

    @Override
    public List<ChangedNscItem> getItemsForPackage(String packageName, long user) {
        // Selects only key and ownership columns, not labels or icons, for every row of one
        // package and user.
        final String _sql = "SELECT id, shortcut_id, time_stamp, package_name, class_name,user FROM NSCEntity WHERE (package_name = (?) AND user = (?))";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, user);
        // query runs outside any transaction; the cursor and the acquired query are freed in
        // finally even if mapping throws.
        final Cursor _cursor = __db.query(_stmt);
        try {
            // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow
            // fails at once if the projection lacks a column.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfShortcutId = _cursor.getColumnIndexOrThrow("shortcut_id");
            final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("class_name");
            final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
            // Sized from the row count so the list does not grow; with no matching rows the result
            // is an empty list, never null.
            final List<ChangedNscItem> _result = new ArrayList<ChangedNscItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ChangedNscItem _item;
                _item = new ChangedNscItem();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.shortcutId = _cursor.getString(_cursorIndexOfShortcutId);
                _item.lastModified = _cursor.getLong(_cursorIndexOfTimeStamp);
                _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.className = _cursor.getString(_cursorIndexOfClassName);
                _item.userSerial = _cursor.getLong(_cursorIndexOfUser);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _stmt.release();
        }
    }

    @Override
    public List<ChangedNscItem> getAllItems() {
        // Same projection and mapping as getItemsForPackage, but with no filter and so no
        // arguments to bind.
        final String _sql = "SELECT id, shortcut_id, time_stamp, package_name, class_name,user FROM NSCEntity";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_stmt);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfShortcutId = _cursor.getColumnIndexOrThrow("shortcut_id");
            final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("class_name");
            final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
            final List<ChangedNscItem> _result = new ArrayList<ChangedNscItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ChangedNscItem _item;
                _item = new ChangedNscItem();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.shortcutId = _cursor.getString(_cursorIndexOfShortcutId);
                _item.lastModified = _cursor.getLong(_cursorIndexOfTimeStamp);
                _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.className = _cursor.getString(_cursorIndexOfClassName);
                _item.userSerial = _cursor.getLong(_cursorIndexOfUser);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _stmt.release();
        }
    }

    @Override
    public List<NscEntity> getShortcutsForItem(String pkgName, String className, long user,
            int flags) {
        // ORDER BY (flags & ?) DESC puts rows whose flags share bits with the mask first, then
        // higher rank first within equal values. Example: mask 4; a row with flags 5 sorts by 4
        // and a row with flags 2 by 0, so the flags-5 row comes first whatever their ranks.
        final String _sql = "SELECT * FROM NSCEntity WHERE package_name = (?) AND class_name = (?) AND user = (?) ORDER BY  (flags & (?)) DESC,rank DESC";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        if (pkgName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, pkgName);
        }
        _argIndex = 2;
        if (className == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, className);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, user);
        _argIndex = 4;
        // The flags argument is the bit mask used only for ordering; it does not filter rows.
        _stmt.bindLong(_argIndex, flags);
        final Cursor _cursor = __db.query(_stmt);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("class_name");
            final int _cursorIndexOfStartIntent = _cursor.getColumnIndexOrThrow("start_intent");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfShortLabel = _cursor.getColumnIndexOrThrow("short_label");
            final int _cursorIndexOfCorrectedLabel = _cursor.getColumnIndexOrThrow("corrected_label");
            final int _cursorIndexOfLongLabel = _cursor.getColumnIndexOrThrow("long_label");
            final int _cursorIndexOfDisabledMessage = _cursor.getColumnIndexOrThrow("disabled_message");
            final int _cursorIndexOfShortcutId = _cursor.getColumnIndexOrThrow("shortcut_id");
            final int _cursorIndexOfRank = _cursor.getColumnIndexOrThrow("rank");
            final int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("flags");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfIconColor = _cursor.getColumnIndexOrThrow("icon_color");
            final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
            final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
            // Every column of the table is read back into a full NscEntity, the reverse of the
            // insert binding.
            final List<NscEntity> _result = new ArrayList<NscEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final NscEntity _item;
                _item = new NscEntity();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.className = _cursor.getString(_cursorIndexOfClassName);
                _item.startIntent = _cursor.getString(_cursorIndexOfStartIntent);
                _item.categories = _cursor.getString(_cursorIndexOfCategories);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfShortLabel);
                // The stored string goes through the converter that pairs with toNullableString,
                // used when binding.
                _item.shortLabel = StringConverters.toNullableCharSequence(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfCorrectedLabel);
                _item.correctedLabel = StringConverters.toNullableCharSequence(_tmp_1);
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfLongLabel);
                _item.longLabel = StringConverters.toNullableCharSequence(_tmp_2);
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDisabledMessage);
                _item.disabledMessage = StringConverters.toNullableCharSequence(_tmp_3);
                _item.shortcutId = _cursor.getString(_cursorIndexOfShortcutId);
                _item.rank = _cursor.getInt(_cursorIndexOfRank);
                _item.flags = _cursor.getInt(_cursorIndexOfFlags);
                // getBlob returns null for a NULL icon column, matching the bindNull used when
                // writing.
                _item.icon = _cursor.getBlob(_cursorIndexOfIcon);
                _item.iconColor = _cursor.getInt(_cursorIndexOfIconColor);
                _item.timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                _item.user = _cursor.getLong(_cursorIndexOfUser);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _stmt.release();
        }
    }

    @Override
    public int[] getShortcutIdsForPackage(String pkg, long user) {
        // Yields the key of every row for one package and user, as a primitive array.
        final String _sql = "SELECT id FROM NSCEntity WHERE package_name = (?) AND user = (?)";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (pkg == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, pkg);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, user);
        final Cursor _cursor = __db.query(_stmt);
        try {
            // The array length is the cursor's row count, so every slot is filled by the loop;
            // with no rows it is empty.
            final int[] _result = new int[_cursor.getCount()];
            int _index = 0;
            while(_cursor.moveToNext()) {
                final int _item;
                // Column 0 is the only selected column, id.
                _item = _cursor.getInt(0);
                _result[_index] = _item;
                _index ++;
            }
            return _result;
        } finally {
            _cursor.close();
            _stmt.release();
        }
    }

    @Override
    public int findShortcutId(final String pkg, final String shortcutId, final long user) {
        // If several rows match, only the first row the cursor returns is used, and the query sets
        // no order.
        final String _sql = "SELECT id FROM NSCEntity WHERE package_name = (?) AND shortcut_id = (?) AND user = (?)";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (pkg == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, pkg);
        }
        _argIndex = 2;
        if (shortcutId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, shortcutId);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, user);
        final Cursor _cursor = __db.query(_stmt);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                // No matching row gives 0, the value that nullif turns into NULL on insert, so 0
                // marks absence.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _stmt.release();
        }
    }

    @Override
    public Cursor queryAllShortcuts() {
        // Groups rows by package, class and user, giving one row per group with a count column.
        final String _sql = "SELECT package_name, class_name, user, count(package_name + ' ' + class_name) AS count FROM NSCEntity GROUP BY package_name,class_name,user";
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_stmt);
        // The cursor is returned open, and closing it is left to the caller.
        return _cursor;
    }

    @Override
    public void deleteByIds(int[] ids) {
        // The IN list gets one placeholder per id, so this statement is compiled fresh on each
        // call rather than shared. Example: ids {3, 8} gives IN (?,?) with 3 bound to placeholder
        // 1 and 8 to placeholder 2. A null array throws at ids.length before any database work; an
        // empty one yields IN (), which SQLite accepts and which matches no row.
        final StringBuilder _builder = StringUtil.newStringBuilder();
        _builder.append("DELETE FROM NSCEntity WHERE id IN (");
        final int _inputSize = ids.length;
        StringUtil.appendPlaceholders(_builder, _inputSize);
        _builder.append(")");
        final String _query = _builder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_query);
        int _argIndex = 1;
        for (int _item : ids) {
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        // Binding happens before the transaction begins; only execute runs inside it, so a failure
        // there rolls back the delete.
        __db.beginTransaction();
        try {
            _stmt.execute();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
