/*
 * Implements OcEntityDao over Room for a table of id and date pairs. Each write runs inside a
 * transaction that is marked successful only after the statement completes, so an exception leaves
 * the table unchanged. Read queries come from Room's pooled RoomSQLiteQuery objects and are
 * released in finally. resetIds builds its SQL at call time because the number of placeholders
 * depends on the array length.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class OcEntityDaoImpl implements OcEntityDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter __insertionAdapterOfOcEntity;

    private final EntityInsertionAdapter __upsertionAdapterOfOcEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteBefore;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public OcEntityDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfOcEntity = new EntityInsertionAdapter<OcEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, OcEntity value) {
                // id and date go to placeholders 1 and 2, matching the column order of the query
                // below.
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.date);
            }

            @Override
            public String createQuery() {
                // OR FAIL makes a conflicting row raise an error instead of replacing it. insert
                // then skips setTransactionSuccessful, and the transaction is rolled back.
                return "INSERT OR FAIL INTO `OcEntity`(`id`,`date`) VALUES (?,?)";
            }
        };
        this.__upsertionAdapterOfOcEntity = new EntityInsertionAdapter<OcEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, OcEntity value) {
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.date);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `OcEntity`(`id`,`date`) VALUES (?,?)";
            }
        };
        this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM OcEntity WHERE date < (?)";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM OcEntity ";
                return _query;
            }
        };
    }

    @Override
    public void insert(OcEntity entity) {
        database.beginTransaction();
        try {
            __insertionAdapterOfOcEntity.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The shared statement is acquired before the transaction opens and returned in finally
        // after the transaction ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public OcEntity[] getEntriesAfter(long date) {
        // The comparison is strict, so an entry whose date equals the argument is excluded.
        // Results come oldest first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM OcEntity WHERE date > (?) ORDER BY date ASC", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, date);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            // The array length equals the row count, so no matches give an empty array.
            final OcEntity[] _result = new OcEntity[_cursor.getCount()];
            int _index = 0;
            while(_cursor.moveToNext()) {
                final OcEntity _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                // id is read as an int and date as a long, then passed to the constructor in that
                // order.
                _item = new OcEntity(_tmpId,_tmpDate);
                _result[_index] = _item;
                _index ++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void resetIds(int[] ids) {
        final StringBuilder __sb = StringUtil.newStringBuilder();
        // For ids {3, 7} the finished SQL is UPDATE OcEntity SET id = 0 WHERE id in (?,?), with 3
        // bound at position 1 and 7 at position 2.
        __sb.append("UPDATE OcEntity SET id = 0 WHERE id in (");
        final int _inputSize = ids.length;
        StringUtil.appendPlaceholders(__sb, _inputSize);
        __sb.append(")");
        final String _query = __sb.toString();
        // The statement is compiled on each call rather than shared, because the SQL text changes
        // with the array length.
        final SupportSQLiteStatement _stmt = database.compileStatement(_query);
        int _inputIndex = 1;
        // Placeholders are 1-based, so the counter starts at 1 and advances once per id.
        for (int _value : ids) {
            _stmt.bindLong(_inputIndex, _value);
            _inputIndex ++;
        }
        // Binding happens before the transaction opens; only the update itself runs inside it.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
