/*
 * Provides the default for LocalDiskUsage in Main.kt, which throws IllegalStateException when
 * invoked instead of supplying an ApplicationDiskUsage; the message is produced once, as the
 * object initializes, by decodeMessage.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ApplicationDiskUsage

internal object LocalDiskUsageDefault : Function0<ApplicationDiskUsage> {
    private val message: kotlin.String = "".decodeMessage()

    override operator fun invoke(): ApplicationDiskUsage {
        throw IllegalStateException(message)
    }

    private fun kotlin.String.decodeMessage(): kotlin.String {
        if (isEmpty()) return this
        // XOR-masked text: single characters get an extra mask, then each char is unmasked with seed and a 7-step key
        fun toMutableChars(): CharArray {
            val chars = (this as java.lang.String).toCharArray()
            if (chars.size < 2) {
                // A single-char array is additionally XORed with 62; since isEmpty returned early,
                // chars[0] always exists here.
                chars[0] = (chars[0].code xor 62).toChar()
            }
            return chars
        }

        fun CharArray.transformChars(seed: Int): kotlin.String {
            val keyLen = 7
            var key = seed
            var idx = 0
            val len = size
            while (idx < len) {
                val value = this[idx].code
                key = when (idx.rem(keyLen)) {
                    0 -> 55
                    1 -> 74
                    2 -> 50
                    3 -> 55
                    4 -> 36
                    5 -> 107
                    else -> 62
                }
                // The applied mask is 117 xor key, where key depends on index mod 7: for index 0,
                // 117 xor 55 = 66, and index 14 repeats it.
                this[idx] = (value xor (seed xor key)).toChar()
                idx = idx.plus(1)
            }
            return java.lang.String(this).intern()
        }

        return toMutableChars().transformChars(117)
    }

}
