/*
 * Used as the defaultFactory of LocalEnterpriseConfigManager: invoke throws IllegalStateException
 * rather than providing an EnterpriseConfigManager, and its message is built by decodeMessage just
 * once when the object is initialized.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager

internal object LocalEnterpriseConfigManagerDefault : Function0<EnterpriseConfigManager> {
    private val message: kotlin.String = "".decodeMessage()

    override operator fun invoke(): EnterpriseConfigManager {
        throw IllegalStateException(message)
    }

    private fun kotlin.String.decodeMessage(): kotlin.String {
        if (isEmpty()) return this
        // XOR-masked text: single characters get an extra mask, then each char is unmasked with seed and a 7-step key
        fun toMutableChars(): CharArray {
            val chars = (this as java.lang.String).toCharArray()
            if (chars.size < 2) {
                // Only arrays of one char get this XOR with 46 ahead of the loop; the earlier
                // isEmpty check keeps index 0 in range.
                chars[0] = (chars[0].code xor 46).toChar()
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
                    0 -> 40
                    1 -> 29
                    2 -> 7
                    3 -> 82
                    4 -> 119
                    5 -> 81
                    else -> 46
                }
                // XOR with seed and key together: at index 0 the mask is 107 xor 40 = 67, and
                // every seventh index after reuses it.
                this[idx] = (value xor (seed xor key)).toChar()
                idx = idx.plus(1)
            }
            return java.lang.String(this).intern()
        }

        return toMutableChars().transformChars(107)
    }

}
