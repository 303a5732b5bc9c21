/*
 * Holds one row of the ExpirationRegistry table, keyed by key and hash.
 */
package com.m2f.archer

data class ExpirationRegistry(
  val key: String,
  val hash: Long,
  val name: String,
  val instant: String,
  val whenCreated: String,
)
