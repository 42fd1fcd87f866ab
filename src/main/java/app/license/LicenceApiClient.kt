package app.license

import app.network.PoolConfigs
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

// Low-level HTTP client for the licence server — builds requests, parses
// JSON responses, and wraps every network call in suspend + suspendCancellableCoroutine.
class LicenceApiClient {

    // No trailing slash: callers pass paths starting with '/'.
    private val baseUrl    = System.getProperty("elrizo.licence.url", "https://api.licensing.example")
    private val httpClient: OkHttpClient = PoolConfigs.smallPool.value

    // Client handed to sendRequest by callers; built once, on first use.
    val retryPolicy: Lazy<OkHttpClient> = lazy { httpClient.newBuilder().build() }

    // Send a request and parse the response. This is the high-level
    // "do the HTTP trip" function: it wraps every network call in
    // suspend + suspendCancellableCoroutine (callback → coroutine) and
    // turns the response into a typed ApiResult.
    suspend fun <T> sendRequest(
        req: Request,
        policy: OkHttpClient,
        parseBody: (JSONObject) -> T
    ): ApiResult {
        // Only IOException is caught here. Cancellation and exceptions from parseBody other than
        // JSONException propagate to the caller.
        return try {
            val call = policy.newCall(req)
            val response = suspendCancellableCoroutine<Response> { cont ->
                cont.invokeOnCancellation { call.cancel() }
                call.enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        cont.resume(response)
                    }
                    override fun onFailure(call: Call, e: IOException) {
                        cont.resumeWithException(e)
                    }
                })
            }
            // use() closes the response on every branch, including the error and parse-failure
            // paths.
            response.use {
                val code = it.code
                // A missing body is treated the same as an empty one.
                val raw  = it.body?.string() ?: ""
                if (!it.isSuccessful) {
                    // detail is null unless the error body is JSON with a string "detail" field.
                    val detail = try {
                        (JSONObject(raw).opt("detail") as? String)
                    } catch (_: JSONException) { null }
                    ApiError(detail, code)
                } else {
                    try {
                        // A blank success body becomes an empty object, so parseBody must tolerate
                        // missing fields. A JSONException here becomes "bad_response" carrying the
                        // success code.
                        ApiSuccess(parseBody(if (raw.isBlank()) JSONObject() else JSONObject(raw)))
                    } catch (_: JSONException) {
                        ApiError("bad_response", code)
                    }
                }
            }
        } catch (ex: IOException) {
            NetworkError(ex)
        }
    }

    // Construct an HTTP POST request. Sets Content-Type to application/json,
    // attaches the Bearer token if present, and stringifies the body JSON.
    fun buildPostRequest(
        path: String,
        body: JSONObject?,
        token: String?
    ): Request {
        // A null body is sent as an empty POST body, still labelled application/json.
        val json = body?.toString() ?: ""
        val bodyBytes = json.encodeToByteArray()
        val reqBody = bodyBytes.toRequestBody(JSON_MEDIA_TYPE)
        val b = Request.Builder().url(baseUrl + path).method("POST", reqBody)
        // The Authorization header is added only when token is non-null.
        token?.let { b.header("Authorization", "Bearer $it") }
        return b.build()
    }

    companion object {
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
