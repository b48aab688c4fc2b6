/*
 * Writes a ThumbState into a Parcel as a nested Parcelable and reads it back, returning
 * ThumbState.default when null was stored.
 */
package app.thumb

import android.os.Parcel

@Suppress("DEPRECATION")
fun Parcel.readThumbState(): ThumbState {
    return readParcelable(ThumbState::class.java.classLoader) ?: ThumbState.default
}

fun Parcel.writeThumbState(state: ThumbState, flags: Int) {
    writeParcelable(state, flags)
}
