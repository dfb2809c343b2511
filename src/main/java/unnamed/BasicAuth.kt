/*
 * Builds an HTTP Basic authorization value: joins username and password with a colon and
 * Base64-encodes them in the given charset, defaulting to ISO-8859-1.
 */
package unnamed

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import okio.ByteString.Companion.encode

object BasicAuth {

    @JvmStatic
    @JvmOverloads
    fun basic(
        username: String,
        password: String,
        charset: Charset = StandardCharsets.ISO_8859_1
    ): String {
        val usernameAndPassword = "$username:$password"
        return "Basic " +
                usernameAndPassword.encode(charset = charset).base64()
    }
}
