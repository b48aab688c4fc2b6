/*
 * Holds a fixed Parcelable snapshot of a thumb's radius, halo color, stroke color and scale. The
 * parcel constructor reads the values in the same int, int, int, float order that writeToParcel
 * writes them.
 */
package app.thumb

import android.os.Parcel
import android.os.Parcelable

class ThumbState private constructor(
    val radius: Int,
    val thumbColor: Int,
    val strokeColor: Int,
    val scale: Float,
) : Parcelable {

    /**
     * Fills thumbColor from the drawable's haloColor, not its thumb color.
     */
    constructor(thumbDrawable: ThumbDrawable) : this(
        thumbDrawable.radius,
        thumbDrawable.haloColor,
        thumbDrawable.strokeColor,
        thumbDrawable.scale,
    )

    /**
     * Reads must follow the order in writeToParcel; swapping two ints would silently exchange the
     * values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(radius)
        parcel.writeInt(thumbColor)
        parcel.writeInt(strokeColor)
        parcel.writeFloat(scale)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ThumbState> {

        /**
         * A single shared all-zero state, used when a parcel holds no ThumbState.
         */
        private val defaultState = ThumbState(
            0,
            0,
            0,
            0f
        )

        val default: ThumbState
            get() = defaultState

        override fun createFromParcel(parcel: Parcel): ThumbState {
            return ThumbState(parcel)
        }

        override fun newArray(size: Int): Array<ThumbState?> {
            return arrayOfNulls(size)
        }
    }
}
