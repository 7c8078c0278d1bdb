package compose.components.form

import androidx.compose.runtime.MutableState

// implements kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>
internal class PathInputValueChangeHandler(
    private val pathState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        pathState.value = value
    }

    companion object {
        private val parameterName: String

        init {
            val encoded = ""
            val seed = 125
            parameterName = decode(
                seed,
                toXorCharArray(encoded)
            )
        }

        private fun toXorCharArray(string: String): CharArray {
            val charArray = string.toCharArray()
            if (charArray.size < 2) {
                charArray[0] = (charArray[0].code xor 31).toChar()
            }
            return charArray
        }

        private fun decode(mod: Int, xorCharArray: CharArray): String {
            val decodeMatrix = intArrayOf(
                119,
                73,
                18,
                122,
                1,
                86,
                31
            )
            var charArray = 0
            val length = xorCharArray.size
            while (length > charArray) {
                val key = charArray % 7
                val write = decodeMatrix.get(key).xor(mod)
                val value = xorCharArray[charArray]
                xorCharArray[charArray] = (value.code xor write).toChar()
                ++charArray
            }
            return String(xorCharArray).intern()
        }
    }
}
