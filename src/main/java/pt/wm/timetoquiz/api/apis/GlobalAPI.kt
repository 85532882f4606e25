/*
 * Base class that builds a Retrofit service for a subclass's endpoint interface on top of one
 * shared OkHttpClient, with settings read from a global APIProvider. apiProvider must be assigned
 * before any subclass is constructed or log is called, since the constructor and every accessor
 * read it. The shared client's interceptor logs request bodies and URLs. For responses from one
 * host it replaces the body with the text of its "data" field. A hashing helper produces lowercase
 * SHA-256 hex strings.
 */
package pt.wm.timetoquiz.api.apis

import android.util.Base64
import android.util.Log
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okio.Buffer
import pt.synotor.walkmebase.utils.Utils
import pt.wm.timetoquiz.api.interfaces.APIProvider
import org.json.JSONObject
import pt.wm.timetoquiz.api.utils.SynoTorConverterFactory
import retrofit2.Retrofit

@Suppress("MemberVisibilityCanBePrivate")
abstract class GlobalAPI(endPoint: String = "", apiInterface: Class<*>) {

    private val baseUrl: String
    protected val API_SERVICE: Any

    init {
        // With apiUrl "A", an empty endPoint and version "v1", the base URL is "A//v1/"; Retrofit
        // requires the trailing slash.
        baseUrl = url() + "/" + endPoint + "/" + version() + "/"

        this.API_SERVICE = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(SynoTorConverterFactory.create()).client(CLIENT).build().create(
                apiInterface
            )
    }

    companion object {

        const val API_PLATFORM: String = "Android"

        lateinit var apiProvider: APIProvider

        var isOnMaintenance: Boolean = false

        /**
         * One client shared by all services, so the interceptor applies to every request made
         * through GlobalAPI subclasses.
         */
        val CLIENT: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()

            // Requests without a body, such as GETs, are passed on untouched and are not logged.
            val body = request.body
                    ?: return@addInterceptor chain.proceed(request)

            val buffer = Buffer()
            // The body is copied into a buffer only for logging; the request itself is sent
            // unchanged.
            body.writeTo(buffer)

            val req = buffer.readUtf8()

            try {
                val jsonReq = JSONObject(req)
                log("Request: $jsonReq")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            log("URL: " + request.url.toUri())

            val response = chain.proceed(request)
            // Paths containing "update-database" are excluded from unwrapping and get the raw
            // response.
            val isUpdateDb = request.url.toUrl().path.contains("update-database")

            // Replaces the response body with the content of its "data" field
            if (!isUpdateDb && request.url.host.contains("api.service.example")) {

                try {
                    val origResp: ResponseBody = response.body!!

                    // string() consumes the original body, so a reply that is not unwrapped is
                    // handed on as a fresh body with the same text.
                    val strResp = origResp.string()
                    log(strResp)

                    if (!Utils.isEmpty(strResp)) {
                        try {
                            val jsonResp = JSONObject(strResp)
                            // getString returns the "data" value as text, so a nested object or
                            // array reaches the converter as its JSON string.
                            if (jsonResp.has("data")) {
                                val toSend = jsonResp.getString("data")
                                log("Response: $jsonResp)")

                                val toReturn =
                                    ResponseBody.create(response.body!!.contentType(), toSend)
                                return@addInterceptor response.newBuilder().body(toReturn).build()
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            log("R-$strResp")
                        }

                    }
                    // Reached when the reply is empty, is not JSON or has no "data" field.
                    return@addInterceptor response.newBuilder().body(ResponseBody.create(origResp.contentType(), strResp)).build()

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }

            // Unwrapping failures and excluded requests fall through to the original response,
            // whose body may already have been consumed if string() was reached.
            response
        }.build()

        fun url(): String {
            return apiProvider.apiUrl
        }

        fun version(): String {
            return apiProvider.apiVersion
        }

        fun apiKey(): String {
            return apiProvider.apiKey
        }

        fun appName(): String {
            return apiProvider.apiAppName
        }

        fun language(): String {
            return apiProvider.language
        }

        fun appVersion(): String {
            return apiProvider.appVersion
        }

        fun appPackage(): String {
            return apiProvider.appPackage
        }

        /**
         * Logs at error level only in debug builds of the provider.
         */
        fun log(message: String) {
            if (apiProvider.isDebug)
                Log.e("API", message)
        }

        private fun checkHash(string: String, realHash: String): Boolean {

            try {
                // Hashes the string as UTF-8 and compares it with realHash, ignoring case.
                val localHash = createHash(string, true)?.toLowerCase(Locale.ENGLISH)

                log("$localHash == ${realHash.toLowerCase(Locale.ENGLISH)}")

                return (createHash(string, true)?.toLowerCase(Locale.ENGLISH)
                        == realHash.toLowerCase(Locale.ENGLISH))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return false
        }

        /**
         * Both modes use SHA-256; with sha256 false, the default-charset bytes are Base64-encoded
         * (no line wraps) first. The format pads to twice the digest length, 64 hex digits, so
         * leading zero bytes are kept. Returns null if anything throws.
         */
        internal fun createHash(string: String, sha256: Boolean): String? {

            try {
                log("B: $string")

                var bytes: ByteArray

                if (sha256)
                    bytes = string.toByteArray(Charset.forName("UTF-8"))
                else {
                    bytes = string.toByteArray()
                    bytes = Base64.encode(bytes, Base64.NO_WRAP)
                }
                val digest = MessageDigest.getInstance("SHA-256")
                digest.reset()
                bytes = digest.digest(bytes)
                return String.format(
                    "%0" + bytes.size * 2 + "X",
                    BigInteger(1, bytes)
                ).toLowerCase(Locale.ENGLISH)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }
    }
}
