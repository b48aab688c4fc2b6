/*
 * Holds a song as an id, a name and a list of start and end pairs, and can be passed through a
 * Parcel. longRanges splits the pairs into two LongArrayConstant values for block code. equals and
 * hashCode compare all three fields. writeToParcel and CREATOR.createFromParcel must keep the same
 * field order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import app.blocks.LongArrayConstant

class Song(
    val id: Int,
    val name: String,
    private val pairs: List<Pair<Long, Long>>
): Parcelable {

    /**
     * Recomputed on each access. Pairs (10,20),(30,45) give starts [10,30] and ends [20,45]. An
     * empty list gives [0] for both instead of empty arrays.
     */
    val longRanges: Pair<LongArrayConstant, LongArrayConstant> get() {
        val starts = LongArrayConstant(pairs.map { it.first }.toTypedArray())
        val ends = LongArrayConstant(pairs.map { it.second }.toTypedArray())
        return (if (starts.value.isEmpty()) LongArrayConstant(arrayOf(0)) else starts) to
        (if (ends.value.isEmpty()) LongArrayConstant(arrayOf(0)) else ends)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Song) return false

        if (id != other.id) return false
        if (name != other.name) return false
        // Lists compare element by element, so order of pairs matters.
        if (pairs != other.pairs) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + pairs.hashCode()
        return result
    }


    override fun toString(): String {
        return "Song(id=$id, name=$name, song=$pairs)"
    }

    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(name)
        // The count comes before the pairs so createFromParcel knows how many to read back.
        out.writeInt(pairs.size)
        pairs.forEach {
            // Each kotlin Pair is written as a Serializable object.
            out.writeSerializable(it)
        }
    }
    companion object CREATOR : Parcelable.Creator<Song> {
        override fun createFromParcel(parcel: Parcel): Song {
            val id = parcel.readInt()
            // Fails on a null name. writeToParcel always writes a non-null name.
            val name = parcel.readString()!!
            val len = parcel.readInt()
            val l = ArrayList<Pair<Long, Long>>(len)
            // A count of 0 yields an empty list.
            for (i in 0 until len) {
                @Suppress("UNCHECKED_CAST")
                l.add(parcel.readSerializable() as Pair<Long, Long>)
            }
            return Song(id, name, l)
        }

        override fun newArray(size: Int): Array<Song?> {
            return arrayOfNulls(size)
        }
    }
}
