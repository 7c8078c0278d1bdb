// Stands in for an organization's configuration server: serves the organization's configuration signed with the
// server's own key pair (SHA256withRSA over the JSON text "payload"); POST {"company": ..., "companyLogoURL": ...}
// publishes a new configuration. The logo, unless given, is drawn in a colour taken from the company's name.
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import javax.imageio.ImageIO

object EnterpriseConfigSource {
    /** The server's private key (PKCS#8, Base64); the program holds the public half. */
    private const val PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCyZM/6bYMG+MOdxki9Gtadz//rQZlXfMwmrQx16nd24U/aMXHaN35e7x+Pz83H4d8SdI95S6H5sdQX3wiILpgG243fv0NLH6UU4hu4C/Z/Pe6Jy9PkBAld551JooPAJN0X+8N7KJATSoboJCJB4ch+VXPowWIH665Q5XFrzYHjcwSo2RwHivuoYZ/xxBe8GZxnB+kaIHC823oI22NkJaxxWCIRZYbNv0RTyLotLpotOf4eUOB42ToyQEaQmLZ6e4ymQBQl3ZJGj5yql8h3Wrz3Qc3x4RrER0uqrJ0wIAB5sp7pndItxt4n5/D7LyvAFHwP9iRputGTdKCoDBqLEpa3AgMBAAECggEAN7FZbKk7urV2/I6mrsLuNZ52GxADu1hus7Raq4Vjfm2g7FF7ZdDlVuX4SIFrkPdnGO/iys9d5gIqYLl0hG9nbtykUjH35EAg3YApfy/c6KSBD+veXtUTx4lDhXWDBD19+LrUsGJdeGhP7bE6MK84VJiA8y1MWYSuivrWif1Ci6saeuT/CKp70ag9C0PeUwuMTKJec7M1Uqfkuo9D49lqLR9oslXZHin/X/QH5ElCK/99oHfA4b+ij41x8pO4YUZeU2exLiB5Ymlbfyc7kttPHQjNAGBrehlWNHe3fEiK2XhQyKvZcz4DJldjhHdbAfgD6qSD2gzfJ1d2cKYbxgQRQQKBgQDv0r62VA80mRYk0UvLmGcOjucpHkDjakDljbqGXB3sfZ2Mrpljn8CojX6VeTPU+noApeOXMEeuz9X7Jprgkeqjp+fY9ANBhxEDr1W/HI9jozJRXpXlBXGNspN0P2cQ3LLQhO+LwyWiCNroopnEgJx2h3b5+l8uZ0ub1AzOhWJhCQKBgQC+bU6smX05Eb8cMLlw8F+7PH4aPwSgHiMrzE7HEiyCqRYM1K1DnHaoD+tArSiVlgawWHp7drUGdvw35Qp2AJrsxmoxAxYhQ/1Y9mtK8U4m7MK8eRm2o8xhDkvCilJyXaXXFuWaQn9SY3xrC1J+mquMYbQWFULMT1yloj3nH0PpvwKBgGpqAOW2dujH5OOBWziD73auQjQkkHZYd2NkeBeWWFDPjFEYSEfEYyBnaHu6xB0E543SDiLP8X7IChLfFmn/VTY5Es9ZtvgkjpAsBMhAS//SMkmYxrpQqApP6s3yNDFvPIj587D4boJvm3MOc1yWFNcjVM+nIQTeINaMSQJ6fSTBAoGAWjwTrsggxX06URJpnTHaOzAkFS3NdE4znlp27fAXtWaIM1ZIMCShOWwprwEenRt1WfTjPUP37fNN+vKGrXoF77LpuQXcY7EDCTfjiaSkwt8oPAUqgRhHDaqnjazb+qOTpUONUza1fIX1/AdmdOW36pKVsm0qtQPaRAaITM/M76MCgYAa8SDUh7q5BAuHewZ4QsHIT0A6KHtMP/9/eA8IEqfodvM69Y5ceqUenne2YyTxBj6mMiOTkD7HHyXQtSNcURmYoXqY2u/aMH2G5r95t4zcZQgWleqMCm9GjlD0XGZiRwIwoZ13R3K5ELgbjAdo03iaxGGggNZW5kTT4gURsBsrAQ=="

    private data class Config(val company: String = "", val companyLogoURL: String = "")

    private val gson = Gson()
    private val privateKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)))

    @Volatile
    private var config = Config("Example Organization", logo("Example Organization"))

    fun register(server: HttpServer) {
        server.createContext("/enterprise/config") { exchange ->
            if (exchange.requestMethod == "POST") {
                val posted = gson.fromJson(exchange.requestBody.readBytes().toString(Charsets.UTF_8), Config::class.java)
                if (posted == null || posted.company.isBlank()) {
                    exchange.answer(400, gson.toJson(mapOf("error" to "company is required")))
                    return@createContext
                }
                config = posted.copy(companyLogoURL = posted.companyLogoURL.ifEmpty { logo(posted.company) })
            }
            val payload = gson.toJson(config)
            val signature = Signature.getInstance("SHA256withRSA").run {
                initSign(privateKey)
                update(payload.toByteArray(Charsets.UTF_8))
                Base64.getEncoder().encodeToString(sign())
            }
            exchange.answer(200, gson.toJson(mapOf("payload" to payload, "signature" to signature)))
        }
    }

    /** A PNG data URL: a white disc on a colour taken from the company's name. */
    private fun logo(company: String): String {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().run {
            color = Color(company.hashCode() and 0x7f7f7f)
            fillRoundRect(0, 0, 64, 64, 16, 16)
            color = Color.WHITE
            fillOval(16, 16, 32, 32)
            dispose()
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png)
    }
}
