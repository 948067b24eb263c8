/*
 * Persists ShortcutEntity rows through Room. Inserts and upserts share one twelve-column binding
 * layout and differ only in conflict handling: insert aborts on a clashing row, while upsertAll
 * replaces it. Every write opens a transaction, marks it successful only after the statement
 * finishes, and ends it in finally, so a failure rolls back the whole call. getByTimeStamp maps
 * one row back into an entity, and both label columns pass through StringConverters in each
 * direction. deleteByTypes builds its IN list at call time from the number of types given.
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

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ShortcutDaoImpl implements ShortcutEntityDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertAdapter;
    private final EntityInsertionAdapter upsertAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public ShortcutDaoImpl(final RoomDatabase database) {
        this.database = database;
        // Placeholders follow the column list of the query: 1 id, 2 label, 3 corrected_label, 4
        // icon_color_vibrant, 5 icon, 6 package_name, 7 class_name, 8 time_stamp, 9 type, 10
        // height, 11 intent_description, 12 user. Reordering either side puts values in the wrong
        // columns.
        this.insertAdapter = new EntityInsertionAdapter<ShortcutEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ShortcutEntity value) {
                statement.bindLong(1, value.id);
                // Labels are CharSequence values, so they are converted to strings first. When the
                // converter gives null, the column gets NULL instead.
                final String _tmp = StringConverters.toNullableString(value.label);
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                final String _tmp_1 = StringConverters.toNullableString(value.correctedLabel);
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp_1);
                }
                statement.bindLong(4, value.iconColorVibrant);
                // Each null reference field is bound with bindNull, so its column stores NULL.
                if (value.icon == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindBlob(5, value.icon);
                }
                if (value.packageName == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.packageName);
                }
                if (value.className == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.className);
                }
                // Primitive fields are bound directly with bindLong; the int fields widen to long.
                statement.bindLong(8, value.timeStamp);
                statement.bindLong(9, value.type);
                statement.bindLong(10, value.height);
                if (value.intentDescription == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.intentDescription);
                }
                statement.bindLong(12, value.user);
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity whose id is still 0 is not
                // stored with id 0; any other id is written as given. OR ABORT makes a clash on a
                // unique key fail the insert with an exception.
                return "INSERT OR ABORT INTO `ShortcutEntity`(`id`,`label`,`corrected_label`,`icon_color_vibrant`,`icon`,`package_name`,`class_name`,`time_stamp`,`type`,`height`,`intent_description`,`user`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Binds exactly as insertAdapter does. It is a separate adapter because each adapter pairs
        // its bind with one fixed query.
        this.upsertAdapter = new EntityInsertionAdapter<ShortcutEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ShortcutEntity value) {
                statement.bindLong(1, value.id);
                final String _tmp = StringConverters.toNullableString(value.label);
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                final String _tmp_1 = StringConverters.toNullableString(value.correctedLabel);
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp_1);
                }
                statement.bindLong(4, value.iconColorVibrant);
                if (value.icon == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindBlob(5, value.icon);
                }
                if (value.packageName == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.packageName);
                }
                if (value.className == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.className);
                }
                statement.bindLong(8, value.timeStamp);
                statement.bindLong(9, value.type);
                statement.bindLong(10, value.height);
                if (value.intentDescription == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.intentDescription);
                }
                statement.bindLong(12, value.user);
            }

            @Override
            public String createQuery() {
                // OR REPLACE removes any row that clashes on a unique key and writes the new one
                // in its place. An id of 0 still becomes NULL through nullif.
                return "INSERT OR REPLACE INTO `ShortcutEntity`(`id`,`label`,`corrected_label`,`icon_color_vibrant`,`icon`,`package_name`,`class_name`,`time_stamp`,`type`,`height`,`intent_description`,`user`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ShortcutEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ShortcutEntity value) {
                statement.bindLong(1, value.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `ShortcutEntity` WHERE `id` = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM ShortcutEntity";
                return _query;
            }
        };
    }

    @Override
    public void insert(ShortcutEntity entity) {
        database.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped, and endTransaction rolls
            // the insert back before the exception leaves the method.
            insertAdapter.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void upsertAll(List<ShortcutEntity> items) {
        database.beginTransaction();
        try {
            // The whole list is written in one transaction: either every item is stored, or none
            // are if any one throws. An empty list writes nothing.
            upsertAdapter.insert(items);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The shared statement is acquired before the transaction and released in finally after it
        // ends, so it is returned even when the delete fails.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public ShortcutEntity getByTimeStamp(long timeStamp) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ShortcutEntity WHERE time_stamp = (?)", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timeStamp);
        final Cursor _cursor = database.query(_statement);
        try {
            // Column positions are looked up once by name, so the column order of SELECT * does
            // not matter. A missing column throws.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
            final int _cursorIndexOfCorrectedLabel = _cursor.getColumnIndexOrThrow("corrected_label");
            final int _cursorIndexOfIconColorVibrant = _cursor.getColumnIndexOrThrow("icon_color_vibrant");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("class_name");
            final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
            final int _cursorIndexOfIntentDescription = _cursor.getColumnIndexOrThrow("intent_description");
            final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
            final ShortcutEntity _result;
            // Only the first matching row is read, so other rows with the same time stamp are
            // ignored. With no match the method returns null.
            if(_cursor.moveToFirst()) {
                _result = new ShortcutEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.id = _tmpId;
                final CharSequence _tmpLabel;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfLabel);
                // The stored string goes back through StringConverters to become the CharSequence
                // field, the reverse of the conversion used when binding.
                _tmpLabel = StringConverters.toNullableCharSequence(_tmp);
                _result.label = _tmpLabel;
                final CharSequence _tmpCorrectedLabel;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfCorrectedLabel);
                _tmpCorrectedLabel = StringConverters.toNullableCharSequence(_tmp_1);
                _result.correctedLabel = _tmpCorrectedLabel;
                final int _tmpIconColorVibrant;
                _tmpIconColorVibrant = _cursor.getInt(_cursorIndexOfIconColorVibrant);
                _result.iconColorVibrant = _tmpIconColorVibrant;
                final byte[] _tmpIcon;
                _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
                _result.icon = _tmpIcon;
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _result.packageName = _tmpPackageName;
                final String _tmpClassName;
                _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
                _result.className = _tmpClassName;
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                _result.timeStamp = _tmpTimeStamp;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.type = _tmpType;
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _result.height = _tmpHeight;
                final String _tmpIntentDescription;
                _tmpIntentDescription = _cursor.getString(_cursorIndexOfIntentDescription);
                _result.intentDescription = _tmpIntentDescription;
                final long _tmpUser;
                _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                // user is read with getLong to match its long field, as is timeStamp; the int
                // columns use getInt.
                _result.user = _tmpUser;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both cleanup steps sit in finally, so an exception while mapping still closes the
            // cursor and releases the pooled query.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByTypes(int... types) {
        final StringBuilder __sb = StringUtil.newStringBuilder();
        // For types (1, 4) the SQL becomes DELETE FROM ShortcutEntity WHERE type IN (?,?), with 1
        // bound at position 1 and 4 at position 2.
        __sb.append("DELETE FROM ShortcutEntity WHERE type IN (");
        final int _inputSize = types.length;
        StringUtil.appendPlaceholders(__sb, _inputSize);
        __sb.append(")");
        final String _query = __sb.toString();
        // The statement is compiled fresh on each call because the placeholder count follows
        // types.length.
        final SupportSQLiteStatement _stmt = database.compileStatement(_query);
        int _inputIndex = 1;
        for (int _value : types) {
            _stmt.bindLong(_inputIndex, _value);
            _inputIndex ++;
        }
        // Only the delete runs inside the transaction; building and binding happen before it
        // opens.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
