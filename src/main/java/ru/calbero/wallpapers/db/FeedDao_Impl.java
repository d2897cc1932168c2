/*
 * Room data access for the `init` table, which holds FeedEntity rows. Each method makes a blocking
 * call through DBUtil.performBlocking on the shared RoomDatabase. Inserts and deletes run on a
 * writable connection inside a transaction, and queries run read-only without one. Reads prepare a
 * statement, bind the tab or id, look up each column index by name, then step through the rows and
 * rebuild FeedEntity objects with the six-argument constructor. The two list queries and the two
 * trimming deletes use the same 200-row window per tab, newest-first or oldest-first, so the
 * matching delete keeps exactly the rows the matching query returns.
 */
package ru.calbero.wallpapers.db;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FeedDao_Impl implements FeedDao {
  // The database every call runs against; apart from this, the DAO holds only the insert adapter
  // built from it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insert call, so the INSERT text and its
  // binding logic live in one place.
  private final EntityInsertAdapter<FeedEntity> __insertAdapterOfFeedEntity;

  public FeedDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfFeedEntity = new EntityInsertAdapter<FeedEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // OR IGNORE turns a row whose ID already exists into a silent no-op: the stored row keeps
        // its old values and no constraint error is raised.
        return "INSERT OR IGNORE INTO `init` (`ID`,`Imageurl`,`time`,`tab_type`,`page_url`,`file_url`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final FeedEntity entity) {
        // Placeholders are 1-based and follow the column list above; the id is bound without a
        // null check because it is a primitive int.
        statement.bindLong(1, entity.id);
        // Each text field binds SQL NULL when the Java field is null, because bindText takes a
        // non-null string.
        if (entity.imageUrl == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.imageUrl);
        }
        if (entity.time == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.time);
        }
        if (entity.tabType == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.tabType);
        }
        if (entity.pageURL == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.pageURL);
        }
        if (entity.fileURL == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.fileURL);
        }
      }
    };
  }

  @Override
  public void insert(final FeedEntity feed) {
    // The arguments are read-only false and in-transaction true, so the single insert runs on a
    // writer connection and commits as its own transaction.
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      this.__insertAdapterOfFeedEntity.insert(_connection, feed);
      return null;
    });
  }

  @Override
  public List<FeedEntity> getAllByTab(final String tabType) {
    // Returns at most 200 rows of one tab, highest id first; for a tab holding ids 1 to 250 the
    // list runs from 250 down to 51.
    final String _sql = "SELECT * FROM init WHERE tab_type = ? ORDER BY id DESC LIMIT 200";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null tab binds NULL, and `tab_type = NULL` is never true in SQL, so a null argument
        // gives an empty list rather than the rows whose tab is null.
        if (tabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, tabType);
        }
        // Indices are looked up by name on the prepared statement, so the column order of SELECT *
        // does not matter; a missing column throws before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ID");
        final int _columnIndexOfImageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Imageurl");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfTabType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tab_type");
        final int _columnIndexOfPageURL = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "page_url");
        final int _columnIndexOfFileURL = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_url");
        final List<FeedEntity> _result = new ArrayList<FeedEntity>();
        while (_stmt.step()) {
          final FeedEntity _item;
          final int _tmpId;
          // The stored integer is narrowed to int to fit FeedEntity.id.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpImageUrl;
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null;
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl);
          }
          final String _tmpTime;
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null;
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime);
          }
          final String _tmpTabType;
          if (_stmt.isNull(_columnIndexOfTabType)) {
            _tmpTabType = null;
          } else {
            _tmpTabType = _stmt.getText(_columnIndexOfTabType);
          }
          final String _tmpPageURL;
          if (_stmt.isNull(_columnIndexOfPageURL)) {
            _tmpPageURL = null;
          } else {
            _tmpPageURL = _stmt.getText(_columnIndexOfPageURL);
          }
          final String _tmpFileURL;
          if (_stmt.isNull(_columnIndexOfFileURL)) {
            _tmpFileURL = null;
          } else {
            _tmpFileURL = _stmt.getText(_columnIndexOfFileURL);
          }
          _item = new FeedEntity(_tmpId,_tmpImageUrl,_tmpTime,_tmpTabType,_tmpPageURL,_tmpFileURL);
          _result.add(_item);
        }
        // An empty result is an empty list, never null.
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when binding or column lookup
        // throws.
        _stmt.close();
      }
    });
  }

  @Override
  public List<FeedEntity> getAllByTabAscending(final String tabType) {
    // The same read as getAllByTab but oldest first: for ids 1 to 250 it returns 1 through 200,
    // the rows clearOldByTabAscending keeps.
    final String _sql = "SELECT * FROM init WHERE tab_type = ? ORDER BY id ASC LIMIT 200";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (tabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, tabType);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ID");
        final int _columnIndexOfImageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Imageurl");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfTabType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tab_type");
        final int _columnIndexOfPageURL = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "page_url");
        final int _columnIndexOfFileURL = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_url");
        final List<FeedEntity> _result = new ArrayList<FeedEntity>();
        while (_stmt.step()) {
          final FeedEntity _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpImageUrl;
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null;
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl);
          }
          final String _tmpTime;
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null;
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime);
          }
          final String _tmpTabType;
          if (_stmt.isNull(_columnIndexOfTabType)) {
            _tmpTabType = null;
          } else {
            _tmpTabType = _stmt.getText(_columnIndexOfTabType);
          }
          final String _tmpPageURL;
          if (_stmt.isNull(_columnIndexOfPageURL)) {
            _tmpPageURL = null;
          } else {
            _tmpPageURL = _stmt.getText(_columnIndexOfPageURL);
          }
          final String _tmpFileURL;
          if (_stmt.isNull(_columnIndexOfFileURL)) {
            _tmpFileURL = null;
          } else {
            _tmpFileURL = _stmt.getText(_columnIndexOfFileURL);
          }
          _item = new FeedEntity(_tmpId,_tmpImageUrl,_tmpTime,_tmpTabType,_tmpPageURL,_tmpFileURL);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public FeedEntity getById(final int id) {
    // ID is the primary key, so at most one row matches and a single step is enough.
    final String _sql = "SELECT * FROM init WHERE ID = ?";
    return DBUtil.performBlocking(this.__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ID");
        final int _columnIndexOfImageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "Imageurl");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfTabType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tab_type");
        final int _columnIndexOfPageURL = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "page_url");
        final int _columnIndexOfFileURL = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_url");
        final FeedEntity _result;
        if (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpImageUrl;
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null;
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl);
          }
          final String _tmpTime;
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null;
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime);
          }
          final String _tmpTabType;
          if (_stmt.isNull(_columnIndexOfTabType)) {
            _tmpTabType = null;
          } else {
            _tmpTabType = _stmt.getText(_columnIndexOfTabType);
          }
          final String _tmpPageURL;
          if (_stmt.isNull(_columnIndexOfPageURL)) {
            _tmpPageURL = null;
          } else {
            _tmpPageURL = _stmt.getText(_columnIndexOfPageURL);
          }
          final String _tmpFileURL;
          if (_stmt.isNull(_columnIndexOfFileURL)) {
            _tmpFileURL = null;
          } else {
            _tmpFileURL = _stmt.getText(_columnIndexOfFileURL);
          }
          _result = new FeedEntity(_tmpId,_tmpImageUrl,_tmpTime,_tmpTabType,_tmpPageURL,_tmpFileURL);
        } else {
          // With no matching row the result is null, so callers must check it before use.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clear() {
    // Deletes every row of every tab, unlike clearByTab.
    final String _sql = "DELETE FROM init";
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // One step executes the DELETE; it returns no rows to iterate.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clearByTab(final String tabType) {
    // The NULL rule of the queries applies here too: a null tab deletes nothing.
    final String _sql = "DELETE FROM init WHERE tab_type = ?";
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (tabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, tabType);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clearOldByTab(final String tabType) {
    // Deletes the tab's rows outside its 200 highest ids, the same window getAllByTab reads; with
    // ids 1 to 250 it removes 1 through 50. Lowercase `id` matches the `ID` column because SQLite
    // column names are case-insensitive.
    final String _sql = "DELETE FROM init WHERE tab_type = ? AND id NOT IN (SELECT id FROM init WHERE tab_type = ? ORDER BY id DESC LIMIT 200)";
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (tabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, tabType);
        }
        // The tab appears twice in the SQL, once in the outer filter and once in the subquery, so
        // both placeholders are bound. Left unbound, the second would be NULL in SQLite, the
        // subquery would select nothing, and NOT IN would then delete the whole tab.
        _argIndex = 2;
        if (tabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, tabType);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void clearOldByTabAscending(final String tabType) {
    // Mirror of clearOldByTab that keeps the 200 lowest ids: with ids 1 to 250 it removes 201
    // through 250, matching getAllByTabAscending.
    final String _sql = "DELETE FROM init WHERE tab_type = ? AND id NOT IN (SELECT id FROM init WHERE tab_type = ? ORDER BY id ASC LIMIT 200)";
    DBUtil.performBlocking(this.__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (tabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, tabType);
        }
        _argIndex = 2;
        if (tabType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, tabType);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column maps straight to int or String and needs no type converter.
    return Collections.emptyList();
  }
}
