/*
 * Stores ordered feed lists in the FeedEntity table, one row per position, keyed by a feed type
 * and an index. Writes run inside a database transaction that is marked successful only after the
 * statement finishes, so a failed write is rolled back rather than half-applied. Shared statements
 * are acquired before each use and released afterwards. getRows reads one feed back as
 * CompositeKey values in feed_index order.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import dralalio.launcher.savesystem.sql.CompositeKey;

import java.util.List;

public final class FeedDaoImpl extends RankListReplacer {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertAdapter;

    private final SharedSQLiteStatement deleteRowsStatement;

    private final SharedSQLiteStatement clearStatement;

    public FeedDaoImpl(final RoomDatabase database) {
        this.database = database;
        // Binds the four columns in the order the INSERT lists them. A null item stores NULL in
        // both id and type.
        this.insertAdapter = new EntityInsertionAdapter<FeedEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, FeedEntity value) {
                statement.bindLong(1, value.feedType);
                statement.bindLong(2, value.feedIndex);
                final CompositeKey _item = value.item;
                if (_item != null) {
                    statement.bindLong(3, _item.id);
                    statement.bindLong(4, _item.type);
                } else {
                    statement.bindNull(3);
                    statement.bindNull(4);
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes on a unique key is overwritten instead of
                // failing the insert.
                return "INSERT OR REPLACE INTO `FeedEntity`(`feed_type`,`feed_index`,`id`,`type`) VALUES (?,?,?,?)";
            }
        };
        this.deleteRowsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM FeedEntity WHERE feed_type = (?)";
                return _query;
            }
        };
        this.clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM FeedEntity";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(FeedEntity... entities) {
        database.beginTransaction();
        try {
            // All entities go in under one transaction. If any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every row of the
            // call.
            insertAdapter.insert(entities);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // Runs the inherited replacement as one transaction
    @Override
    public void replaceRanks(int feedType, List<ItemInfo> items) {
        database.beginTransaction();
        try {
            // If the parent call throws, success is never marked and endTransaction undoes
            // whatever it had written.
            super.replaceRanks(feedType, items);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int deleteRows(int feedType) {
        final SupportSQLiteStatement _stmt = deleteRowsStatement.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, feedType);
            // Returns the number of rows removed: for example 3 when feed type 2 held three
            // positions, or 0 when the type had none.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            // The statement is released in finally, after the transaction ends, so the shared
            // statement goes back even when the delete fails.
            deleteRowsStatement.release(_stmt);
        }
    }

    @Override
    public void clear() {
        final SupportSQLiteStatement _stmt = clearStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearStatement.release(_stmt);
        }
    }

    @Override
    public CompositeKey[] getRows(int feedType) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id, type FROM FeedEntity WHERE feed_type = (?) ORDER BY feed_index", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, feedType);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            // The array is sized from the row count up front, so a feed with no rows yields an
            // empty array, never null.
            final CompositeKey[] _result = new CompositeKey[_cursor.getCount()];
            int _index = 0;
            // Rows arrive sorted by feed_index, so array positions follow the stored order without
            // gaps; indexes 0, 2 and 5 land at positions 0, 1 and 2.
            while(_cursor.moveToNext()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result[_index] = new CompositeKey(_tmpId, _tmpType);
                _index ++;
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor is closed before the pooled query is released, and both sit in finally so
            // they also run on errors.
            _statement.release();
        }
    }
}
