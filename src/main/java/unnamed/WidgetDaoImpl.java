/*
 * Persists WidgetEntity rows through Room. insert and deleteAll run inside a transaction that is
 * marked successful only once the statement finishes. Shared statements are acquired and released
 * around each use, and pooled queries are released in finally. The insert binds eleven columns and
 * turns an id of 0 into NULL. getByTimeStamp maps at most one row back into a WidgetEntity and
 * converts the label back to a CharSequence.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import dralalio.launcher.savesystem.sql.StringConverters;

public final class WidgetDaoImpl implements WidgetDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    private final EntityDeletionOrUpdateAdapter updateAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public WidgetDaoImpl(final RoomDatabase database) {
        this.database = database;
        // Placeholders follow the column list: 1 id, 2 widget_id, 3 width, 4 height, 5 alignment,
        // 6 label, 7 icon_color_vibrant, 8 package_name, 9 class_name, 10 time_stamp, 11 user.
        // Changing either order puts values in the wrong columns.
        this.insertAdapter = new EntityInsertionAdapter<WidgetEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, WidgetEntity value) {
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.widgetId);
                statement.bindLong(3, value.width);
                statement.bindLong(4, value.height);
                statement.bindLong(5, value.alignment);
                // The CharSequence label is converted to a string first; a null result is bound as
                // NULL.
                final String _tmp = StringConverters.toNullableString(value.label);
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp);
                }
                statement.bindLong(7, value.iconColorVibrant);
                if (value.packageName == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.packageName);
                }
                if (value.className == null) {
                    statement.bindNull(9);
                } else {
                    // className is still written even though the field is marked deprecated, so
                    // stored rows keep its value.
                    statement.bindString(9, value.className);
                }
                statement.bindLong(10, value.timeStamp);
                statement.bindLong(11, value.user);
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL instead of 0 for the id, so an entity whose id is still
                // 0 is not saved with id 0. OR ABORT turns a clash on a unique key into an
                // exception.
                return "INSERT OR ABORT INTO `WidgetEntity`(`id`,`widget_id`,`width`,`height`,`alignment`,`label`,`icon_color_vibrant`,`package_name`,`class_name`,`time_stamp`,`user`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<WidgetEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, WidgetEntity value) {
                statement.bindLong(1, value.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `WidgetEntity` WHERE `id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<WidgetEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, WidgetEntity value) {
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.widgetId);
                statement.bindLong(3, value.width);
                statement.bindLong(4, value.height);
                statement.bindLong(5, value.alignment);
                final String _tmp = StringConverters.toNullableString(value.label);
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp);
                }
                statement.bindLong(7, value.iconColorVibrant);
                if (value.packageName == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.packageName);
                }
                if (value.className == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.className);
                }
                statement.bindLong(10, value.timeStamp);
                statement.bindLong(11, value.user);
                statement.bindLong(12, value.id);
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `WidgetEntity` SET `id` = ?,`widget_id` = ?,`width` = ?,`height` = ?,`alignment` = ?,`label` = ?,`icon_color_vibrant` = ?,`package_name` = ?,`class_name` = ?,`time_stamp` = ?,`user` = ? WHERE `id` = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM WidgetEntity ";
                return _query;
            }
        };
    }

    @Override
    public void insert(WidgetEntity entity) {
        database.beginTransaction();
        try {
            // An exception from the insert skips setTransactionSuccessful, so endTransaction rolls
            // the row back.
            insertAdapter.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally after it ends,
        // so the shared statement is returned even if the delete throws.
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
    public WidgetEntity getByTimeStamp(long timeStamp) {
        // Matches time_stamp exactly, with the single argument bound at position 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WidgetEntity WHERE time_stamp = (?)", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timeStamp);
        final Cursor _cursor = database.query(_statement);
        try {
            // Columns are located by name once, so the order in which SELECT * returns them does
            // not matter. A missing column throws.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfWidgetId = _cursor.getColumnIndexOrThrow("widget_id");
            final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
            final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
            final int _cursorIndexOfAlignment = _cursor.getColumnIndexOrThrow("alignment");
            final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
            final int _cursorIndexOfIconColorVibrant = _cursor.getColumnIndexOrThrow("icon_color_vibrant");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("class_name");
            final int _cursorIndexOfTimeStamp = _cursor.getColumnIndexOrThrow("time_stamp");
            final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
            final WidgetEntity _result;
            // Only the first matching row is mapped, so further rows with the same time stamp are
            // ignored. No match returns null.
            if(_cursor.moveToFirst()) {
                _result = new WidgetEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.id = _tmpId;
                final int _tmpWidgetId;
                _tmpWidgetId = _cursor.getInt(_cursorIndexOfWidgetId);
                _result.widgetId = _tmpWidgetId;
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                _result.width = _tmpWidth;
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _result.height = _tmpHeight;
                final int _tmpAlignment;
                _tmpAlignment = _cursor.getInt(_cursorIndexOfAlignment);
                _result.alignment = _tmpAlignment;
                final CharSequence _tmpLabel;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfLabel);
                // The stored string goes back through StringConverters, the reverse of the
                // conversion used when binding.
                _tmpLabel = StringConverters.toNullableCharSequence(_tmp);
                _result.label = _tmpLabel;
                final int _tmpIconColorVibrant;
                _tmpIconColorVibrant = _cursor.getInt(_cursorIndexOfIconColorVibrant);
                _result.iconColorVibrant = _tmpIconColorVibrant;
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _result.packageName = _tmpPackageName;
                final String _tmpClassName;
                _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
                _result.className = _tmpClassName;
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                _result.timeStamp = _tmpTimeStamp;
                final long _tmpUser;
                _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                // timeStamp and user are read with getLong to match their long fields; the other
                // numbers use getInt.
                _result.user = _tmpUser;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query both sit in finally, so they run
            // even if mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
