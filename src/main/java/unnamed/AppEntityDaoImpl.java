/*
 * Maps rows of the AppEntity table to and from objects through Room's runtime classes. The
 * constructor builds four entity adapters and two shared statements once, and the write methods
 * reuse them. Each write runs inside a begin, mark-successful, end transaction, so an exception
 * from any step rolls that write back. Reads acquire a pooled query, bind their arguments, copy
 * cursor columns into new objects by column name, and close the cursor and release the query in
 * finally. Labels pass through StringConverters on the way in and on the way back out.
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

/**
 * Implements the abstract base's queries one by one; updateUsageRanks is the only method that
 * calls back into the base, and it wraps that call in a transaction.
 */
public final class AppEntityDaoImpl extends AppEntityDao {
  /**
   * Source of every transaction, cursor query and compiled statement used here; all four adapters
   * and both shared statements are built against this same instance.
   */
  private final RoomDatabase database;

  /**
   * Used only by insertAll; when a row clashes on a key, the stored row is replaced instead of the
   * insert failing.
   */
  private final EntityInsertionAdapter insertOrReplaceAdapter;

  /**
   * Used only by insert; a key clash aborts the statement, and the exception leaves insert without
   * marking its transaction successful.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Deletes by id alone; every other field of the entity passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Rewrites all seventeen columns of the row whose id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Touches only usage_rank, so a rank change does not rewrite labels or the icon blob the way the
   * full update does.
   */
  private final SharedSQLiteStatement updateUsageRankStatement;

  /**
   * Backs clear(); its statement has no WHERE clause, so it empties the whole table.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Builds every adapter and shared statement up front; each method below picks one of them by
   * conflict policy or by purpose.
   */
  public AppEntityDaoImpl(RoomDatabase database) {
    super();
    this.database = database;
    this.insertOrReplaceAdapter = new EntityInsertionAdapter<AppEntity>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, AppEntity entity) {
        // Index 1 feeds `nullif(?, 0)` in the SQL: an entity with id 0 is written with a NULL id,
        // which SQLite replaces with a new rowid when id is an INTEGER PRIMARY KEY, while any
        // other id, e.g. 12, is stored as given.
        stmt.bindLong(1, entity.id);
        // Each nullable column takes the bindNull branch for null, since the framework's
        // bindString does not accept a null argument.
        if (entity.packageName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.packageName);
        }
        if (entity.className == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.className);
        }
        // label is a CharSequence, so it is first turned into a String by StringConverters; a null
        // from the converter is stored as SQL NULL. Reads undo this with toNullableCharSequence.
        String labelString = StringConverters.toNullableString(entity.label);
        if (labelString == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, labelString);
        }
        // normalizedLabel is written to the column named corrected_label; the field name and the
        // column name differ, so both sides must be kept in step when either changes.
        String correctedLabelString = StringConverters.toNullableString(entity.normalizedLabel);
        if (correctedLabelString == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, correctedLabelString);
        }
        // Primitive fields never need a null branch; ints and longs alike go through bindLong.
        stmt.bindLong(6, entity.flags);
        // The icon field maps to the modified_icon column and is stored as a blob.
        if (entity.icon == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, entity.icon);
        }
        stmt.bindLong(8, entity.iconColorVibrant);
        stmt.bindLong(9, entity.versionCode);
        if (entity.storeCategory == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.storeCategory);
        }
        // Indices 11 through 17 must follow the order of the column list in createQuery, because
        // binding is positional and a swap would put values silently into the wrong columns.
        stmt.bindLong(11, entity.appType);
        stmt.bindLong(12, entity.addedToDBDate);
        stmt.bindLong(13, entity.installDate);
        stmt.bindLong(14, entity.lastUpdatedDate);
        stmt.bindLong(15, entity.usageRank);
        stmt.bindLong(16, entity.rank);
        stmt.bindLong(17, entity.user);
      }

      @Override
      public String createQuery() {
        // OR REPLACE deletes any existing row that clashes on the primary key or a unique key and
        // then inserts this one. Because of this, insertAll overwrites a stored id instead of
        // failing on it.
        return "INSERT OR REPLACE INTO `AppEntity`(`id`,`package_name`,`class_name`,`label`,`corrected_label`,`flags`,`modified_icon`,`icon_color_vibrant`,`version_code`,`store_category`,`app_type`,`added_to_db_date`,`install_date`,`last_updated_date`,`usage_rank`,`rank`,`user`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Binds in the same order as insertOrReplaceAdapter; only the conflict clause in createQuery
    // differs, so a change to one bind method has to be copied to the other.
    this.insertAdapter = new EntityInsertionAdapter<AppEntity>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, AppEntity entity) {
        stmt.bindLong(1, entity.id);
        if (entity.packageName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.packageName);
        }
        if (entity.className == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.className);
        }
        String labelString = StringConverters.toNullableString(entity.label);
        if (labelString == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, labelString);
        }
        String correctedLabelString = StringConverters.toNullableString(entity.normalizedLabel);
        if (correctedLabelString == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, correctedLabelString);
        }
        stmt.bindLong(6, entity.flags);
        if (entity.icon == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, entity.icon);
        }
        stmt.bindLong(8, entity.iconColorVibrant);
        stmt.bindLong(9, entity.versionCode);
        if (entity.storeCategory == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.storeCategory);
        }
        stmt.bindLong(11, entity.appType);
        stmt.bindLong(12, entity.addedToDBDate);
        stmt.bindLong(13, entity.installDate);
        stmt.bindLong(14, entity.lastUpdatedDate);
        stmt.bindLong(15, entity.usageRank);
        stmt.bindLong(16, entity.rank);
        stmt.bindLong(17, entity.user);
      }

      @Override
      public String createQuery() {
        // OR ABORT undoes this one statement on a constraint clash and raises an error, which
        // propagates out of insert before setTransactionSuccessful runs.
        return "INSERT OR ABORT INTO `AppEntity`(`id`,`package_name`,`class_name`,`label`,`corrected_label`,`flags`,`modified_icon`,`icon_color_vibrant`,`version_code`,`store_category`,`app_type`,`added_to_db_date`,`install_date`,`last_updated_date`,`usage_rank`,`rank`,`user`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<AppEntity>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, AppEntity entity) {
        // Only the id is bound, so an entity whose id matches no row deletes nothing and raises no
        // error.
        stmt.bindLong(1, entity.id);
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `AppEntity` WHERE `id` = ?";
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<AppEntity>(database) {
      @Override
      public void bind(SupportSQLiteStatement stmt, AppEntity entity) {
        // Index 1 sets id to the entity's own id, which is also the WHERE key bound last, so this
        // adapter never changes a row's id.
        stmt.bindLong(1, entity.id);
        if (entity.packageName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.packageName);
        }
        if (entity.className == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.className);
        }
        String labelString = StringConverters.toNullableString(entity.label);
        if (labelString == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, labelString);
        }
        String correctedLabelString = StringConverters.toNullableString(entity.normalizedLabel);
        if (correctedLabelString == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, correctedLabelString);
        }
        stmt.bindLong(6, entity.flags);
        if (entity.icon == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, entity.icon);
        }
        stmt.bindLong(8, entity.iconColorVibrant);
        stmt.bindLong(9, entity.versionCode);
        if (entity.storeCategory == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.storeCategory);
        }
        stmt.bindLong(11, entity.appType);
        stmt.bindLong(12, entity.addedToDBDate);
        stmt.bindLong(13, entity.installDate);
        stmt.bindLong(14, entity.lastUpdatedDate);
        stmt.bindLong(15, entity.usageRank);
        stmt.bindLong(16, entity.rank);
        stmt.bindLong(17, entity.user);
        // id again for the WHERE clause
        stmt.bindLong(18, entity.id);
      }

      @Override
      public String createQuery() {
        // If no row has the given id, nothing changes and no error is raised; a constraint clash
        // on any set column aborts the statement and throws.
        return "UPDATE OR ABORT `AppEntity` SET `id` = ?,`package_name` = ?,`class_name` = ?,`label` = ?,`corrected_label` = ?,`flags` = ?,`modified_icon` = ?,`icon_color_vibrant` = ?,`version_code` = ?,`store_category` = ?,`app_type` = ?,`added_to_db_date` = ?,`install_date` = ?,`last_updated_date` = ?,`usage_rank` = ?,`rank` = ?,`user` = ? WHERE `id` = ?";
      }
    };
    // Reuses one compiled statement; acquire and release in updateUsageRank must pair, or it is held
    // and not reused.
    this.updateUsageRankStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new usage_rank and placeholder 2 the id; updateUsageRank binds them in
        // that order.
        return "UPDATE AppEntity SET usage_rank = (?) WHERE id = (?);";
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM AppEntity";
      }
    };
  }

  @Override
  public void insertAll(final List<AppEntity> entities) {
    // endTransaction commits only when setTransactionSuccessful has run first, so an exception
    // from any entity in the list rolls back the whole batch. Entities are inserted in list order,
    // so with OR REPLACE two entries sharing a non-zero id leave only the later one stored.
    database.beginTransaction();
    try {
      insertOrReplaceAdapter.insert(entities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insert(final AppEntity entity) {
    database.beginTransaction();
    try {
      // If a row already holds this entity's id, or clashes on another unique key, the insert
      // throws and nothing is written.
      insertAdapter.insert(entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll(final ArrayList<AppEntity> entities) {
    database.beginTransaction();
    try {
      // One DELETE runs per entity, all inside this one transaction; an empty list runs no
      // statement and the empty transaction still ends normally.
      deleteAdapter.handleMultiple(entities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateAll(final AppEntity... entities) {
    database.beginTransaction();
    try {
      // Varargs: each entity is updated by its id in argument order, and a call with no arguments
      // updates nothing.
      updateAdapter.handleMultiple(entities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final AppEntity entity) {
    database.beginTransaction();
    try {
      // Matches on the entity's id; an id with no stored row leaves the table unchanged without an
      // error.
      updateAdapter.handle(entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateUsageRanks(final RankingTask.ScoredItem[] records) {
    database.beginTransaction();
    try {
      // Runs the base class's logic inside one outer transaction, so the statements it issues
      // through this database commit together or roll back together.
      super.updateUsageRanks(records);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateUsageRank(final int id, final int rank) {
    // The statement is acquired before the transaction begins and released after it ends, in
    // finally, so it goes back for reuse even when execute throws.
    final SupportSQLiteStatement stmt = updateUsageRankStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      stmt.bindLong(_argIndex, rank);
      _argIndex = 2;
      stmt.bindLong(_argIndex, id);
      // Example: updateUsageRank(12, 3) runs UPDATE AppEntity SET usage_rank = 3 WHERE id = 12; an
      // id with no row changes nothing.
      stmt.execute();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateUsageRankStatement.release(stmt);
    }
  }

  @Override
  public void clear() {
    // Removes every row with one statement in one transaction; the table itself is kept.
    final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      stmt.execute();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(stmt);
    }
  }

  @Override
  public int getMaxId() {
    // An aggregate without GROUP BY returns one row even on an empty table, and that row holds
    // NULL, so the value read then depends on how getInt treats NULL; the else branch only covers
    // a cursor with no rows at all.
    final String _sql = "SELECT MAX(id) FROM AppEntity";
    // No arguments are bound; the pooled query is released in finally so that later calls can
    // reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppEntity[] getAll() {
    final String _sql = "SELECT * FROM AppEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if a column is missing from the result, e.g. after the table lost or renamed one of these
      // columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("class_name");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfCorrectedLabel = _cursor.getColumnIndexOrThrow("corrected_label");
      final int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("flags");
      final int _cursorIndexOfModifiedIcon = _cursor.getColumnIndexOrThrow("modified_icon");
      final int _cursorIndexOfIconColorVibrant = _cursor.getColumnIndexOrThrow("icon_color_vibrant");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("version_code");
      final int _cursorIndexOfStoreCategory = _cursor.getColumnIndexOrThrow("store_category");
      final int _cursorIndexOfAppType = _cursor.getColumnIndexOrThrow("app_type");
      final int _cursorIndexOfAddedToDbDate = _cursor.getColumnIndexOrThrow("added_to_db_date");
      final int _cursorIndexOfInstallDate = _cursor.getColumnIndexOrThrow("install_date");
      final int _cursorIndexOfLastUpdatedDate = _cursor.getColumnIndexOrThrow("last_updated_date");
      final int _cursorIndexOfUsageRank = _cursor.getColumnIndexOrThrow("usage_rank");
      final int _cursorIndexOfRank = _cursor.getColumnIndexOrThrow("rank");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      // The array is sized from getCount and filled one slot per row, so for 5 rows slots 0 to 4
      // are used and no slot is left null.
      final AppEntity[] _result = new AppEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AppEntity _item;
        _item = new AppEntity();
        final int _tmpId;
        // Each column is copied into a new AppEntity through a temporary, by the index found
        // before the loop rather than by a fixed position.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.packageName = _tmpPackageName;
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        _item.className = _tmpClassName;
        final CharSequence _tmpLabel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLabel);
        // The stored text goes back through StringConverters.toNullableCharSequence, the reverse
        // of the write-side conversion, before it lands in the CharSequence field.
        _tmpLabel = StringConverters.toNullableCharSequence(_tmp);
        _item.label = _tmpLabel;
        final CharSequence _tmpCorrectedLabel;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCorrectedLabel);
        _tmpCorrectedLabel = StringConverters.toNullableCharSequence(_tmp_1);
        // The corrected_label column fills the normalizedLabel field.
        _item.normalizedLabel = _tmpCorrectedLabel;
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        _item.flags = _tmpFlags;
        final byte[] _tmpModifiedIcon;
        _tmpModifiedIcon = _cursor.getBlob(_cursorIndexOfModifiedIcon);
        // The modified_icon column fills icon as a byte array.
        _item.icon = _tmpModifiedIcon;
        final int _tmpIconColorVibrant;
        _tmpIconColorVibrant = _cursor.getInt(_cursorIndexOfIconColorVibrant);
        _item.iconColorVibrant = _tmpIconColorVibrant;
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.versionCode = _tmpVersionCode;
        final String _tmpStoreCategory;
        _tmpStoreCategory = _cursor.getString(_cursorIndexOfStoreCategory);
        _item.storeCategory = _tmpStoreCategory;
        final int _tmpAppType;
        _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
        _item.appType = _tmpAppType;
        final long _tmpAddedToDbDate;
        _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
        _item.addedToDBDate = _tmpAddedToDbDate;
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        _item.installDate = _tmpInstallDate;
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        _item.lastUpdatedDate = _tmpLastUpdatedDate;
        final int _tmpUsageRank;
        _tmpUsageRank = _cursor.getInt(_cursorIndexOfUsageRank);
        _item.usageRank = _tmpUsageRank;
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        _item.rank = _tmpRank;
        final long _tmpUser;
        // user is read with getLong, matching the long that the write side binds.
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        _item.user = _tmpUser;
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppEntity[] findEntities(final String packageName, final long user) {
    // A null packageName binds SQL NULL, and a comparison with NULL is never true in SQL, so such
    // a call returns an empty array instead of rows that have no package name.
    final String _sql = "SELECT * FROM AppEntity WHERE package_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, user);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("class_name");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfCorrectedLabel = _cursor.getColumnIndexOrThrow("corrected_label");
      final int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("flags");
      final int _cursorIndexOfModifiedIcon = _cursor.getColumnIndexOrThrow("modified_icon");
      final int _cursorIndexOfIconColorVibrant = _cursor.getColumnIndexOrThrow("icon_color_vibrant");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("version_code");
      final int _cursorIndexOfStoreCategory = _cursor.getColumnIndexOrThrow("store_category");
      final int _cursorIndexOfAppType = _cursor.getColumnIndexOrThrow("app_type");
      final int _cursorIndexOfAddedToDbDate = _cursor.getColumnIndexOrThrow("added_to_db_date");
      final int _cursorIndexOfInstallDate = _cursor.getColumnIndexOrThrow("install_date");
      final int _cursorIndexOfLastUpdatedDate = _cursor.getColumnIndexOrThrow("last_updated_date");
      final int _cursorIndexOfUsageRank = _cursor.getColumnIndexOrThrow("usage_rank");
      final int _cursorIndexOfRank = _cursor.getColumnIndexOrThrow("rank");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      // Sized from getCount, like getAll; an empty match gives a zero-length array, never null.
      final AppEntity[] _result = new AppEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AppEntity _item;
        _item = new AppEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.packageName = _tmpPackageName;
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        _item.className = _tmpClassName;
        final CharSequence _tmpLabel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLabel);
        _tmpLabel = StringConverters.toNullableCharSequence(_tmp);
        _item.label = _tmpLabel;
        final CharSequence _tmpCorrectedLabel;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCorrectedLabel);
        _tmpCorrectedLabel = StringConverters.toNullableCharSequence(_tmp_1);
        _item.normalizedLabel = _tmpCorrectedLabel;
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        _item.flags = _tmpFlags;
        final byte[] _tmpModifiedIcon;
        _tmpModifiedIcon = _cursor.getBlob(_cursorIndexOfModifiedIcon);
        _item.icon = _tmpModifiedIcon;
        final int _tmpIconColorVibrant;
        _tmpIconColorVibrant = _cursor.getInt(_cursorIndexOfIconColorVibrant);
        _item.iconColorVibrant = _tmpIconColorVibrant;
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.versionCode = _tmpVersionCode;
        final String _tmpStoreCategory;
        _tmpStoreCategory = _cursor.getString(_cursorIndexOfStoreCategory);
        _item.storeCategory = _tmpStoreCategory;
        final int _tmpAppType;
        _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
        _item.appType = _tmpAppType;
        final long _tmpAddedToDbDate;
        _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
        _item.addedToDBDate = _tmpAddedToDbDate;
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        _item.installDate = _tmpInstallDate;
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        _item.lastUpdatedDate = _tmpLastUpdatedDate;
        final int _tmpUsageRank;
        _tmpUsageRank = _cursor.getInt(_cursorIndexOfUsageRank);
        _item.usageRank = _tmpUsageRank;
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        _item.rank = _tmpRank;
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        _item.user = _tmpUser;
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppEntity findEntity(final String packageName, final String className, final long user) {
    // Returns at most one entity: only the first cursor row is read, and without ORDER BY it is up
    // to SQLite which row comes first when several match.
    final String _sql = "SELECT * FROM AppEntity WHERE package_name = (?) AND class_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    if (className == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, className);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, user);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("class_name");
      final int _cursorIndexOfLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfCorrectedLabel = _cursor.getColumnIndexOrThrow("corrected_label");
      final int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("flags");
      final int _cursorIndexOfModifiedIcon = _cursor.getColumnIndexOrThrow("modified_icon");
      final int _cursorIndexOfIconColorVibrant = _cursor.getColumnIndexOrThrow("icon_color_vibrant");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("version_code");
      final int _cursorIndexOfStoreCategory = _cursor.getColumnIndexOrThrow("store_category");
      final int _cursorIndexOfAppType = _cursor.getColumnIndexOrThrow("app_type");
      final int _cursorIndexOfAddedToDbDate = _cursor.getColumnIndexOrThrow("added_to_db_date");
      final int _cursorIndexOfInstallDate = _cursor.getColumnIndexOrThrow("install_date");
      final int _cursorIndexOfLastUpdatedDate = _cursor.getColumnIndexOrThrow("last_updated_date");
      final int _cursorIndexOfUsageRank = _cursor.getColumnIndexOrThrow("usage_rank");
      final int _cursorIndexOfRank = _cursor.getColumnIndexOrThrow("rank");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      final AppEntity _result;
      // If no row matches, or any argument is null and so matches nothing, the method returns
      // null, and callers must check for that before use.
      if(_cursor.moveToFirst()) {
        _result = new AppEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.packageName = _tmpPackageName;
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        _result.className = _tmpClassName;
        final CharSequence _tmpLabel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLabel);
        _tmpLabel = StringConverters.toNullableCharSequence(_tmp);
        _result.label = _tmpLabel;
        final CharSequence _tmpCorrectedLabel;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCorrectedLabel);
        _tmpCorrectedLabel = StringConverters.toNullableCharSequence(_tmp_1);
        _result.normalizedLabel = _tmpCorrectedLabel;
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        _result.flags = _tmpFlags;
        final byte[] _tmpModifiedIcon;
        _tmpModifiedIcon = _cursor.getBlob(_cursorIndexOfModifiedIcon);
        _result.icon = _tmpModifiedIcon;
        final int _tmpIconColorVibrant;
        _tmpIconColorVibrant = _cursor.getInt(_cursorIndexOfIconColorVibrant);
        _result.iconColorVibrant = _tmpIconColorVibrant;
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _result.versionCode = _tmpVersionCode;
        final String _tmpStoreCategory;
        _tmpStoreCategory = _cursor.getString(_cursorIndexOfStoreCategory);
        _result.storeCategory = _tmpStoreCategory;
        final int _tmpAppType;
        _tmpAppType = _cursor.getInt(_cursorIndexOfAppType);
        _result.appType = _tmpAppType;
        final long _tmpAddedToDbDate;
        _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
        _result.addedToDBDate = _tmpAddedToDbDate;
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        _result.installDate = _tmpInstallDate;
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        _result.lastUpdatedDate = _tmpLastUpdatedDate;
        final int _tmpUsageRank;
        _tmpUsageRank = _cursor.getInt(_cursorIndexOfUsageRank);
        _result.usageRank = _tmpUsageRank;
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        _result.rank = _tmpRank;
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        _result.user = _tmpUser;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CheckForUpdateAppEntity[] getUpdateCheckEntities() {
    // Selects only the six columns that CheckForUpdateAppEntity holds, so labels, rank columns and
    // icon blobs are not read during this scan of every row.
    final String _sql = "SELECT package_name,class_name,flags,version_code,last_updated_date,user FROM AppEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("class_name");
      final int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("flags");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("version_code");
      final int _cursorIndexOfLastUpdatedDate = _cursor.getColumnIndexOrThrow("last_updated_date");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      // One element per table row, sized from getCount like getAll; an empty table gives a
      // zero-length array.
      final CheckForUpdateAppEntity[] _result = new CheckForUpdateAppEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final CheckForUpdateAppEntity _item;
        _item = new CheckForUpdateAppEntity();
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.packageName = _tmpPackageName;
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        _item.className = _tmpClassName;
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        _item.flags = _tmpFlags;
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.versionCode = _tmpVersionCode;
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        _item.lastUpdatedDate = _tmpLastUpdatedDate;
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        _item.user = _tmpUser;
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int findId(final String packageName, final String className, final long user) {
    // Reads only the first matching id; the method returns 0 when no row matches the package,
    // class and user.
    final String _sql = "SELECT id FROM AppEntity WHERE package_name = (?) AND class_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    if (className == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, className);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, user);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the single selected id column.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int[] findIds(final String packageName, final long user) {
    // Returns every id for the package and user, in whatever order SQLite yields them; when none
    // match, the array is empty.
    final String _sql = "SELECT id FROM AppEntity WHERE package_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, user);
    final Cursor _cursor = database.query(_statement);
    try {
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _item;
        _item = _cursor.getInt(0);
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void removeByIds(final int[] ids) {
    // The IN list holds one placeholder per id, so the SQL text changes with the array's length
    // and is compiled fresh on each call instead of being a shared statement. Example: ids {4, 9,
    // 15} gives DELETE FROM AppEntity WHERE id IN (?,?,?), with 4, 9 and 15 bound at indices 1 to
    // 3.
    final StringBuilder builder = StringUtil.newStringBuilder();
    builder.append("DELETE FROM AppEntity");
    builder.append(" WHERE");
    builder.append(" id IN (");
    // A null array throws here, before any SQL is built.
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(builder, _inputSize);
    builder.append(")");
    final String _sql = builder.toString();
    final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Binding finishes before the transaction starts, and only execute runs inside it; ids that
    // match no row are skipped without error.
    database.beginTransaction();
    try {
      _stmt.execute();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
