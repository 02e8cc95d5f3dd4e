package com.mibero

/**
 * Compile-time constant, inlined where used; changing it requires recompiling callers.
 */
const val URL = "https://www.google.com/"
