/*
 * Round-trips text through Base64 as UTF-8 bytes, with Base64.DEFAULT flags, which wrap long
 * output into lines.
 */
package app.support

import android.util.Base64

fun base64Encoder(text: String): String {
    return Base64.encodeToString(text.toByteArray(), Base64.DEFAULT)
}

fun base64Decoder(base64: String): String {
    return String(Base64.decode(base64, Base64.DEFAULT))
}
