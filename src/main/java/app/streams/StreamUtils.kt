/*
 * Copies one stream into another in buffer-sized chunks and returns the byte count; readBytes
 * collects a whole stream by copying it into memory.
 */
package app.streams

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

fun InputStream.copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var bytesCopied: Long = 0
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    // Only a negative read ends the loop, and neither stream is closed here.
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }
    return bytesCopied
}

fun InputStream.readBytes(): ByteArray {
    // The starting capacity is the default buffer size, or available() if that is larger.
    val buffer = ByteArrayOutputStream(maxOf(DEFAULT_BUFFER_SIZE, this.available()))
    this.copyTo(buffer)
    return buffer.toByteArray()
}
