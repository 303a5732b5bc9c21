/*
 * Runs the registry queries against an in-memory SQLite database, inserting one row, printing it,
 * deleting it and printing again.
 */
package com.m2f.archer

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.util.Properties
import kotlinx.coroutines.runBlocking

fun main() = runBlocking {
  val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY, Properties(), ExpirationRegistrySchema)
  val queries = ExpirationRegistryQueries(driver)
  queries.insertInstant("user", 42, "users", "2026-12-12T00:00:00Z", "2026-12-11T00:00:00Z")
  println(queries.getInstant("user", 42).executeAsOneOrNull())
  queries.deleteInstant("user", 42)
  // After the delete no row matches, so executeAsOneOrNull yields null and null is printed.
  println(queries.getInstant("user", 42).executeAsOneOrNull())
}
