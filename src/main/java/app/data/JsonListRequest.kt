/*
 * A Volley GET request that downloads a JSON array and maps each element to an instance of clazz
 * with Gson. getHeaders fills the reused headers map on each call. parseNetworkResponse turns the
 * body into a list on Volley's worker thread. deliverResponse then hands that list to listener, or
 * sends a null list to the error listener.
 */
package app.data

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import org.json.JSONArray
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Locale

class JsonListRequest<T>(
    url: String,
    private val clazz: Class<T>,
    private val listener: ((List<T>) -> Any)?,
    errorListener: Response.ErrorListener
) : Request<List<T>>(Request.Method.GET, url, errorListener) {

    private val headers = mutableMapOf<String, String>()

    init {
        // Sets a 60-second timeout and one retry, and the backoff multiplier of 1.0 gives the
        // retry the same timeout.
        retryPolicy = DefaultRetryPolicy(60000, 1, 1.0f)
    }

    private fun applyHeaders() {
        headers["Content-Type"] = "application/json"
        // This is the language code of the device's default locale, such as en.
        headers["Accept-Language"] = Locale.getDefault().language
        headers["Authorization"] = "Bearer YOUR_API_TOKEN"
    }

    override fun getBodyContentType(): String {
        return "application/json"
    }

    override fun getHeaders(): MutableMap<String, String> {
        applyHeaders()
        return headers
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<List<T>> {
        return try {
            // A missing body becomes an empty string, which JSONArray rejects, so the request ends
            // as a ParseError.
            val data = response.data ?: byteArrayOf()
            val jsonString = String(data, Charset.forName("UTF-8"))
            val array = JSONArray(jsonString)
            val list = mutableListOf<T>()
            for (i in 0 until array.length()) {
                // If an element is not an object, optJSONObject returns null and toString throws;
                // the catch below turns that into a ParseError for the whole list.
                list.add(Gson().fromJson(array.optJSONObject(i).toString(), clazz))
            }
            // The parsed cache headers let Volley's cache store and reuse this response.
            return Response.success(list, HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            return Response.error(ParseError(e))
        } catch (e: Exception) {
            return Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: List<T>?) {
        if (response == null) {
            // A null list goes to the error listener instead of the success listener.
            errorListener?.onErrorResponse(VolleyError("response is null"))
            return
        }
        listener?.invoke(response)
    }

}
