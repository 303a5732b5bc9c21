/*
 * Tests the registry queries against an in-memory SQLite database built from the schema. The tests
 * cover an insert replacing an existing row, lookups by key and hash, deletes that remove a single
 * row, and listener notifications.
 */
package com.m2f.archer

import app.cash.sqldelight.Query
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.util.Properties
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking

class ExpirationRegistryQueriesTest {
  /**
   * Each test instance builds its own in-memory database, so every test starts with an empty
   * table.
   */
  private val queries = ExpirationRegistryQueries(JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY, Properties(), ExpirationRegistrySchema))

  @Test
  fun insertReplacesAndGetReadsOneRow() = runBlocking {
    queries.insertInstant("k", 1, "n", "i1", "w1")
    // This insert uses the same key and hash as the one above. The test expects it to replace the
    // first row, not add a second row or fail.
    queries.insertInstant("k", 1, "n", "i2", "w2")
    assertEquals(ExpirationRegistry("k", 1, "n", "i2", "w2"), queries.getInstant("k", 1).executeAsOne())
    // This mapper overload receives the five columns in table order and returns only instant.
    assertEquals("i2", queries.getInstant("k", 1) { _, _, _, instant, _ -> instant }.executeAsOne())
    // A row matches only when both key and hash match, so changing either one finds nothing.
    assertNull(queries.getInstant("k", 2).executeAsOneOrNull())
    assertNull(queries.getInstant("other", 1).executeAsOneOrNull())
  }

  @Test
  fun deleteRemovesOnlyThatKeyAndHash() = runBlocking {
    queries.insertInstant("k", 1, "n", "i", "w")
    queries.insertInstant("k", 2, "n", "i", "w")
    queries.insertInstant("other", 1, "n", "i", "w")
    queries.deleteInstant("k", 1)
    assertNull(queries.getInstant("k", 1).executeAsOneOrNull())
    assertEquals("k", queries.getInstant("k", 2).executeAsOne().key)
    assertEquals("other", queries.getInstant("other", 1).executeAsOne().key)
  }

  @Test
  fun listenersHearInsertAndDeleteUntilRemoved() = runBlocking {
    var changes = 0
    val listener = Query.Listener { changes++ }
    val query = queries.getInstant("k", 1)
    query.addListener(listener)
    queries.insertInstant("k", 1, "n", "i", "w")
    queries.deleteInstant("k", 1)
    // While registered, the listener is expected to hear one change per insert and one per delete,
    // giving 2. It should hear none after removal.
    assertEquals(2, changes)
    query.removeListener(listener)
    queries.insertInstant("k", 1, "n", "i", "w")
    assertEquals(2, changes)
  }
}
