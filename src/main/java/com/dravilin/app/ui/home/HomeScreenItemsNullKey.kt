/*
 * A key function that returns null for any argument.
 */
package com.dravilin.app.ui.home

private val HomeScreenItemsNullKey: ((Any?) -> Any?) = { null }
