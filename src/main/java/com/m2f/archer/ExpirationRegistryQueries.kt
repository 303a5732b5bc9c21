/*
 * Runs SQL against the ExpirationRegistry table through a SQLDelight driver: a lookup by key and
 * hash, an upsert and a delete. A lookup returns a GetInstantQuery, which runs its SELECT only
 * when executed and registers listeners under the ExpirationRegistry table name. Both writes await
 * the driver and then call notifyQueries with that same table name, so listeners added through
 * GetInstantQuery are told to re-run after a row changes.
 */
package com.m2f.archer

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class ExpirationRegistryQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * Columns are read by position, in the order key, hash, name, instant, whenCreated that SELECT *
   * returns; each !! throws if that column is null.
   */
  public fun <T : Any> getInstant(
    key: String,
    hash: Long,
    mapper: (
      key: String,
      hash: Long,
      name: String,
      instant: String,
      whenCreated: String,
    ) -> T,
  ): Query<T> = GetInstantQuery(key, hash) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  /**
   * This default mapper packs each row into an ExpirationRegistry.
   */
  public fun getInstant(key: String, hash: Long): Query<ExpirationRegistry> = getInstant(key, hash) { key_, hash_, name, instant, whenCreated ->
    ExpirationRegistry(
      key_,
      hash_,
      name,
      instant,
      whenCreated
    )
  }

  public suspend fun insertInstant(
    key: String,
    hash: Long,
    name: String,
    instant: String,
    whenCreated: String,
  ) {
    // INSERT OR REPLACE overwrites a row that clashes on a unique or primary key, where a plain
    // INSERT would fail.
    driver.execute(657443409, """
        |INSERT OR REPLACE INTO ExpirationRegistry(key, hash, name, instant, whenCreated)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(0, key)
          bindLong(1, hash)
          bindString(2, name)
          bindString(3, instant)
          bindString(4, whenCreated)
        }.await()
    // Notifying only after await means listeners re-query once the write has finished.
    notifyQueries(657443409) { emit ->
      emit("ExpirationRegistry")
    }
  }

  public suspend fun deleteInstant(key: String, hash: Long) {
    driver.execute(964178719, """DELETE FROM ExpirationRegistry WHERE key = ? AND hash = ?""", 2) {
          bindString(0, key)
          bindLong(1, hash)
        }.await()
    notifyQueries(964178719) { emit ->
      emit("ExpirationRegistry")
    }
  }

  private inner class GetInstantQuery<out T : Any>(
    public val key: String,
    public val hash: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExpirationRegistry", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExpirationRegistry", listener = listener)
    }

    /**
     * Binds key and then hash to the two placeholders, in that order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(-278830878, """SELECT * FROM ExpirationRegistry WHERE key = ? AND hash = ?""", mapper, 2) {
      bindString(0, key)
      bindLong(1, hash)
    }

    override fun toString(): String = "ExpirationRegistry.sq:getInstant"
  }
}
