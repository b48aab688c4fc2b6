/*
 * Value type wrapping an integer key id, with two shared preset instances and a factory.
 */
package app.musicdata

data class MusicData(val keyId: Int) {
    companion object {

        val minKey = MusicData(Int.MIN_VALUE)
        val zeroKey = MusicData(0)

        fun create(keyId: Int) = MusicData(keyId)
    }
}
