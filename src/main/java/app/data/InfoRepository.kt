/*
 * Reads a bundled raw JSON resource into a map of info sections for display. loadInfo wraps the
 * work in a Single, so reading and parsing happen on each subscription. readInfoJson returns the
 * parsed text, or an empty object if the resource can't be opened or parsed. buildInfoMap then
 * merges the "categories", "system" and "blocks" sections into one map. Each entry maps a key to a
 * display name and a list of image/description items.
 */
package app.data

import android.content.Context
import app.crash.CrashReporter
import app.info.DeviceInfo
import app.support.OverridableLazy
import com.daftmobile.Skribots.v2.R
import org.json.JSONObject
import io.reactivex.Single
import java.io.BufferedReader
import java.io.InputStreamReader

interface InfoRepository {

    fun loadInfo(context: Context?): Single<Map<String, Pair<String, List<DeviceInfo.InfoItem>>>>

    class InfoReadException : Throwable(
            "Couldn't read info. Try clearing app's data in settings"
    )

    // Shared instance, created on first use
    companion object provider : OverridableLazy<InfoRepository>({ InfoRepositoryImpl() })

    class InfoRepositoryImpl : InfoRepository {

        override fun loadInfo(context: Context?)
                : Single<Map<String, Pair<String, List<DeviceInfo.InfoItem>>>> {
            // Single.create runs the block on every subscription, so each subscriber re-reads the
            // resource. Any throwable from parsing is reported and replaced by InfoReadException.
            // A missing or unreadable resource does not reach this catch, because readInfoJson
            // falls back to an empty object and the result is an empty map.
            return Single.create {
                try {
                    it.onSuccess(buildInfoMap(readInfoJson(context)))
                }
                catch (e: Throwable) {
                    e.printStackTrace()
                    CrashReporter.provider.value.report(e)
                    it.onError(InfoReadException())
                }
            }
        }

        private fun JSONObject.readString(field: String): String {
            // A field that is absent or JSON null both give "", so callers never get null.
            return if (isNull(field)) ""
            else getString(field) ?: ""
        }

        private fun parseItem(json: JSONObject?): DeviceInfo.InfoItem {
            // A pages element that isn't an object arrives as null and becomes an item with two
            // empty strings.
            val image = json?.readString("image") ?: ""
            val description = json?.readString("description") ?: ""
            return DeviceInfo.InfoItem(image, description)
        }

        private fun buildInfoMap(json: JSONObject)
                : Map<String, Pair<String, List<DeviceInfo.InfoItem>>>{

            val map = HashMap<String, Pair<String, List<DeviceInfo.InfoItem>>>()
            // Sections are merged in this order, so on a duplicate key "blocks" overwrites
            // "system", which overwrites "categories". A missing section gives null and adds
            // nothing.
            map.putAll(parseSection(json.optJSONObject("categories")))
            map.putAll(parseSection(json.optJSONObject("system")))
            map.putAll(parseSection(json.optJSONObject("blocks")))
            return map
        }

        private fun parseSection(json: JSONObject?)
                : Map<String, Pair<String, List<DeviceInfo.InfoItem>>> {
            val map = HashMap<String, Pair<String, List<DeviceInfo.InfoItem>>>()
            val keys = json?.keys()
            if (keys != null) {
                // Keys whose value isn't an object are skipped. For example,
                // {"wifi":{"name":"Wi-Fi","pages":[{"image":"a"}]}} gives "wifi" to ("Wi-Fi",
                // [InfoItem("a", "")]).
                for (key in keys) {
                    val category = json.optJSONObject(key)
                    if (category != null) {
                        val name = category.readString("name")
                        val pages = category.optJSONArray("pages")
                        // If a category has no "pages" array, pages is null and length() throws.
                        // loadInfo then turns that into InfoReadException.
                        map[key] = name to (0 until pages.length()).map { i ->
                            parseItem(pages.optJSONObject(i))
                        }
                    }
                }
            }
            return map
        }

        // Falls back to an empty object when the raw resource can't be read
        private fun readInfoJson(context: Context?): JSONObject {
            return try {
                val inputStream = context?.resources?.openRawResource(R.raw.info)
                if (inputStream == null) {
                    // A null context also ends up here and falls through to the empty-object
                    // fallback below.
                    throw IllegalStateException("inputStream is null")
                }
                val builder = StringBuilder()
                BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    var line: String? = reader.readLine()
                    while (line != null) {
                        builder.append(line)
                        builder.append("\n")
                        line = reader.readLine()
                    }
                }
                JSONObject(builder.toString())
            }
            catch (e: Exception) {
                e.printStackTrace()
                JSONObject()
            }
        }
    }
}
