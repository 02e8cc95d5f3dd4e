/*
 * Shared constants: the mod extra key, its default, and the subscription id.
 */
package com.mibero

const val CURRENT_MOD_KEY = "com.mibero.CURRENT_MOD"

const val CURRENT_MOD_DEFAULT_VALUE = "furniture_mod.zip"

const val SKU_ID = "premium_week"

const val URL = "https://www.google.com/"
