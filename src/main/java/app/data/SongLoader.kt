/*
 * Reads the bundled songs JSON resource, turns it into Song objects and mirrors them into the
 * shared MelodyViewModel.melodies list as MelodyNode entries. observeSongs reads the text,
 * parseSongs walks the songs array, parseSong builds each song and parseRanges reads its pairs of
 * numbers. Any failure is logged and reported as ProjectReadException.
 */
package app.data

import android.content.Context
import app.blocks.MelodyNode
import app.blocks.viewmodel.MelodyViewModel
import app.crash.CrashReporter
import app.model.Song
import com.daftmobile.Skribots.v2.R
import org.json.JSONArray
import org.json.JSONObject
import io.reactivex.Single
import java.io.BufferedReader
import java.io.InputStreamReader

class SongLoader : SongSource {

    private fun optString(json: JSONObject, field: String): String {
        return when {
            // isNull is true for a missing field as well as for JSON null, and both give an empty
            // string.
            json.isNull(field) -> ""
            else -> json.getString(field) ?: ""
        }
    }

    private fun parseSongs(json: JSONObject): List<Song> {
        val list = mutableListOf<Song>()
        val tasksJson = json.optJSONArray("songs")
        if (tasksJson != null) {
            for (i in 0 until tasksJson.length()) {
                // An entry that is not a JSON object makes parseSong return null and is skipped.
                parseSong(tasksJson.optJSONObject(i))?.let(list::add)
            }
        }
        return list
    }

    private fun parseRanges(json: JSONArray?): List<Pair<Long, Long>> = mutableListOf<Pair<Long, Long>>().also { list ->
        if (json != null) {
            // Each element must be an array, and a missing second number reads as 0: [[0, 500],
            // [600]] gives (0, 500) and (600, 0). A non-array element throws and fails the whole
            // load.
            list.addAll((0 until json.length()).map { json.optJSONArray(it) }.map { array ->
                Pair(array.optLong(0), array.optLong(1))
            })
        }
    }

    private fun parseSong(json: JSONObject?) = if (json != null) Song(
        json.optInt("id"),
        optString(json, "name"),
        parseRanges(json.optJSONArray("song"))
    ) else null

    override fun observeSongs(context: Context?): Single<List<Song>> = Single.create<List<Song>> {
        try {
            // A null context ends here with IllegalStateException, which is reported as
            // ProjectReadException.
            val inputStream = context?.resources?.openRawResource(R.raw.songs)
                ?: throw IllegalStateException("inputStream is null")
            val reader = BufferedReader(InputStreamReader(inputStream))
            val builder = StringBuilder()
            reader.use { r ->
                var line = r.readLine()
                while (line != null) {
                    builder.append(line).append("\n")
                    line = r.readLine()
                }
            }
            val songs = parseSongs(JSONObject(builder.toString()))
            // The shared list is replaced in full before subscribers receive the songs.
            MelodyViewModel.melodies.run {
                clear()
                addAll(songs.map { MelodyNode(it.id, it.name, it.longRanges) })
            }
            it.onSuccess(songs)
        } catch (t: Throwable) {
            CrashReporter.value.log(t)
            it.onError(ProjectRepository.ProjectReadException())
        }
    }
}
