/*
 * Declares the version-1 database schema that a SqlDriver uses to create the ExpirationRegistry
 * table. Each row is identified by the pair of key and hash.
 */
package com.m2f.archer

import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

public object ExpirationRegistrySchema : SqlSchema<QueryResult.Value<Unit>> {
  override val version: Long
    get() = 1

  override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
    // The composite primary key allows one row per key and hash pair, and the same key with
    // another hash is a separate row.
    driver.execute(null, """
        |CREATE TABLE ExpirationRegistry (
        |  key TEXT NOT NULL,
        |  hash INTEGER NOT NULL,
        |  name TEXT NOT NULL,
        |  instant TEXT NOT NULL,
        |  whenCreated TEXT NOT NULL,
        |  PRIMARY KEY (key, hash)
        |)
        """.trimMargin(), 0)
    return QueryResult.Unit
  }

  /**
   * Migration runs no statements and calls none of the callbacks, so an existing database keeps
   * its version-1 table unchanged.
   */
  override fun migrate(
    driver: SqlDriver,
    oldVersion: Long,
    newVersion: Long,
    vararg callbacks: AfterVersion,
  ): QueryResult.Value<Unit> = QueryResult.Unit
}
