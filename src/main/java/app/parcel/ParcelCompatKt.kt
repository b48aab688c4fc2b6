/*
 * Reads and writes a boolean on a Parcel with the native calls from Android Q on, and an int 1/0
 * encoding before that.
 */
package app.parcel

import android.os.Build
import android.os.Parcel

fun Parcel.readBooleanCompat(): Boolean {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        // Any stored int other than 1 reads back as false.
        readInt() == 1
    } else {
        readBoolean()
    }
}

fun Parcel.writeBooleanCompat(value: Boolean) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        writeInt(if (value) 1 else 0)
    } else {
        writeBoolean(value)
    }
}
