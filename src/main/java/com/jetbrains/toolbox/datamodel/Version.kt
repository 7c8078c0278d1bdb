package com.jetbrains.toolbox.datamodel

/** A dotted version; compares number by number, a missing part counting as 0. */
class Version(private val version: String) : Comparable<Version> {
    /**
     * A non-numeric part counts as 0, so "2.1-beta" gives [2, 1, 0] and compares equal to "2.1".
     */
    private val parts = version.split('.', '-', '+').map { it.toIntOrNull() ?: 0 }

    override fun compareTo(other: Version): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val result = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (result != 0) return result
        }
        return 0
    }

    override fun toString() = version
}
