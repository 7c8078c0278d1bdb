package jewel

import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Base64

/**
 * 数据URL
 * @property mediaType 类型
 * @property isBase64 是否base64编码
 * @property data 数据
 */
data class DataURL(val mediaType: String, val isBase64: Boolean, val data: String) {

    /**
     * 获取原始数据
     */
    fun rawData(): ByteArray {
        return if (isBase64) {
            try {
                Base64.getUrlDecoder().decode(data)
            } catch (e: IllegalArgumentException) {
                // 非URL安全编码时退回标准Base64解码
                Base64.getDecoder().decode(data)
            }
        } else {
            URLDecoder.decode(data, StandardCharsets.UTF_8).toByteArray(StandardCharsets.UTF_8)
        }
    }

    override fun toString(): String {
        return StringBuilder()
                .append(strings[6])
                .append(mediaType)
                .append(strings[2])
                .append(isBase64)
                .append(strings[5])
                .append(data)
                .append(')')
                .toString()
    }

    companion object {
        /**
         * 解密后的字符串表：先用密钥81解第一段，再用密钥24解第二段
         */
        private val strings: Array<String?> = run {
            val strArray = arrayOfNulls<String>(11)
            var count = 0
            var source = ""
            var sourceLength = "".length
            var chunkLength = 9
            var index = -1
            loop@ while (true) {
                var key = 81
                index += 1
                var chunk = source.substring(index, index + chunkLength)
                var stage = -1
                while (true) {
                    val decoded = decryptString(key, toXorChars(chunk))
                    when (stage) {
                        0 -> {
                            strArray[count++] = decoded
                            index += chunkLength
                            if (index < sourceLength) {
                                chunkLength = source[index].code
                            } else {
                                break@loop
                            }
                        }
                        else -> {
                            strArray[count++] = decoded
                            index += chunkLength
                            if (index < sourceLength) {
                                chunkLength = source[index].code
                                continue@loop
                            }
                            source = ""
                            sourceLength = "".length
                            chunkLength = 177
                            index = -1
                        }
                    }
                    key = 24
                    index += 1
                    chunk = source.substring(index, index + chunkLength)
                    stage = 0
                }
            }
            strArray
        }

        private fun toXorChars(str: String): CharArray {
            val data = str.toCharArray()
            if (data.size < 2) {
                data[0] = data[0].code.xor(33).toChar()
            }
            return data
        }

        private fun decryptString(key: Int, data: CharArray): String {
            var i = 0
            while (i < data.size) {
                val mask = when (i % 7) {
                    0 -> 74
                    1 -> 11
                    2 -> 110
                    3 -> 87
                    4 -> 4
                    5 -> 125
                    else -> 33
                }
                data[i] = data[i].code.xor(key.xor(mask)).toChar()
                i++
            }
            return String(data).intern()
        }

    }
}
