@file:JvmName("NotNull")

package com.belvenor.wltjl.utils

/**
 * Empty counts as null: "" gives false.
 */
fun isNotNull(s: String?): Boolean = !s.isNullOrEmpty()

/**
 * A distinct JVM name is needed because this and isNotNull(String?) both compile to
 * isNotNull(String) in NotNull.
 */
@JvmName("isNotNullExt")
fun String?.isNotNull(): Boolean = !isNullOrEmpty()

/** True when every element is non-empty, e.g. arrayOf(token).isNotNull() = logged in. */
fun Array<String?>.isNotNull(): Boolean = all { !it.isNullOrEmpty() }
