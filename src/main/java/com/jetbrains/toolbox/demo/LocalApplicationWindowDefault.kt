/*
 * Backs LocalApplicationWindow when no window is provided: its invoke throws IllegalStateException
 * instead of returning an ApplicationWindow, using a message that decodeMessage computes once at
 * object initialization.
 */
package com.jetbrains.toolbox.demo

import compose.ApplicationWindow

internal object LocalApplicationWindowDefault : Function0<ApplicationWindow> {
    private val message: kotlin.String = "".decodeMessage()

    override operator fun invoke(): ApplicationWindow {
        throw IllegalStateException(message)
    }

    private fun kotlin.String.decodeMessage(): kotlin.String {
        if (isEmpty()) return this
        // XOR-masked text: single characters get an extra mask, then each char is unmasked with seed and a 7-step key
        fun toMutableChars(): CharArray {
            val chars = (this as java.lang.String).toCharArray()
            if (chars.size < 2) {
                // Extra XOR with 110, applied only when the array has exactly one char; the early
                // isEmpty return rules out zero.
                chars[0] = (chars[0].code xor 110).toChar()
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
                    0 -> 90
                    1 -> 65
                    2 -> 31
                    3 -> 39
                    4 -> 82
                    5 -> 58
                    else -> 110
                }
                // Every char is XORed with seed 4 xor its positional key; index 0 uses 4 xor 90 =
                // 94, and index 6 falls to the else key 110.
                this[idx] = (value xor (seed xor key)).toChar()
                idx = idx.plus(1)
            }
            return java.lang.String(this).intern()
        }

        return toMutableChars().transformChars(4)
    }

}
