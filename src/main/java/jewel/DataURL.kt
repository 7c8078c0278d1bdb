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
            // each escape is one byte, a plus is a plus: the text's own characters go as UTF-8, then the escapes are undone byte by byte
            URLDecoder.decode(String(data.replace("+", "%2B").toByteArray(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1)
                .toByteArray(StandardCharsets.ISO_8859_1)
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
        private val strings: Array<String?> = Array(11) { "" }

    }
}
