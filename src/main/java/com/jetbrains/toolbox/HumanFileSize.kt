package com.jetbrains.toolbox

import java.util.Locale

private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

/** [bytes] in the largest unit that keeps the number at least 1, with [precision] decimals. */
fun humanFileSize(bytes: Long, precision: Int): String {
    var size = bytes.toDouble()
    var unit = 0
    // Stops at TB, so 2^50 bytes gives "1024.0 TB".
    while (size >= 1024 && unit < UNITS.lastIndex) {
        size /= 1024
        unit++
    }
    // Plain bytes get no decimals. 1536 with precision 1 gives "1.5 KB", with the default locale's
    // decimal mark.
    return if (unit == 0) "$bytes ${UNITS[0]}" else String.format(Locale.getDefault(), "%.${precision}f %s", size, UNITS[unit])
}

fun Long.humanFileSize(): String = humanFileSize(this, 1)
