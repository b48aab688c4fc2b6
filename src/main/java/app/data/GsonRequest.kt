/*
 * Performs a GET through Volley and turns the JSON body into an instance of the given class with
 * Gson. Volley asks getHeaders when sending, calls parseNetworkResponse to decode the body as
 * UTF-8 and parse it, then hands the result to deliverResponse. deliverResponse sends a non-null
 * object to listener and a null one to the error listener. Parse failures become a ParseError,
 * which Volley routes to the error listener.
 */
package app.data

import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.toolbox.HttpHeaderParser
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Locale

/**
 * Make a GET request and return a parsed object from JSON.
 *
 * @param url URL of the request to make
 * @param targetClass Relevant class object, for Gson's reflection
 * @param listener Listener to receive the T object response
 * @param errorListener Error listener
 */
internal class GsonRequest<T>(
    url: String,
    private val targetClass: Class<T>,
    private val listener: ((T) -> Any)?,
    errorListener: Response.ErrorListener) :
    Request<T>(Method.GET, url, errorListener) {

    /**
     * Filled by addHeaders on every getHeaders call; repeated calls overwrite the same keys
     * instead of adding new ones.
     */
    private val headers = mutableMapOf<String, String>()

    private fun addHeaders() {
        headers["Content-Type"] = "application/json"
        // Language code of the device's default locale, for example "en".
        headers["Accept-Language"] = Locale.getDefault().language
        headers["Authorization"] = "Bearer YOUR_API_TOKEN"
    }

    init {
        // 60000 ms first timeout, one retry, and multiplier 1.0, so Volley grows the timeout by
        // its own value and the retry gets 120000 ms.
        setRetryPolicy(
            DefaultRetryPolicy(
                60000,
                1,
                1.0f
            )
        )
    }

    override fun getHeaders(): MutableMap<String, String> {
        addHeaders()
        return headers
    }

    override fun getBodyContentType(): String {
        return "application/json"
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        return try {
            // A missing body becomes an empty string, which Gson parses to null, so
            // deliverResponse then reports it as an error.
            val json = String(
                response.data ?: ByteArray(0),
                Charset.forName("UTF-8")
            )

            Response.success(
                Gson().fromJson(json, targetClass),
                HttpHeaderParser.parseCacheHeaders(response)
            )
        } catch (e: UnsupportedEncodingException) {
            Response.error(ParseError(e))
        } catch (e: Exception) {
            // Any other failure, such as malformed JSON from Gson, also becomes a ParseError.
            Response.error(ParseError(e))
        }

    }

    override fun deliverResponse(response: T) {
        // A null result, for example from an empty or "null" body, goes to the error listener, and
        // the success listener is not called.
        response ?: run {
            errorListener?.onErrorResponse(VolleyError("response is null"))
            return
        }
        listener?.invoke(response)
    }
}
