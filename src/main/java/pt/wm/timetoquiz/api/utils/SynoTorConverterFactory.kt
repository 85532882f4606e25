/*
 * Plugs into Retrofit as a converter factory that uses Gson in both directions: responses are
 * parsed straight from the body stream, while requests are serialized to JSON and then rewritten
 * before sending. The rewrite drops any token field, fills a default timestamp, replaces a data
 * object with its Base64 text, adds a checksum of that text and the display density, then
 * re-encodes the result as a UTF-8 JSON body. Instances come only from create, which supplies a
 * default Gson when none is given.
 */
package pt.wm.timetoquiz.api.utils

import android.util.Base64

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.Objects

import kotlin.io.use

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody

import okio.Buffer

import pt.synotor.walkmebase.utils.Utils
import pt.wm.timetoquiz.api.apis.GlobalAPI
import org.json.JSONObject
import pt.wm.timetoquiz.getDisplayDensity

import retrofit2.Converter
import retrofit2.Retrofit

class SynoTorConverterFactory private constructor(private val gson: Gson?) : Converter.Factory() {

    /**
     * Rejects a null Gson with a NullPointerException at construction, which is what lets the
     * converter methods below use gson!! without a further check.
     */
    init {
        Objects.requireNonNull(gson, "gson == null")
    }

    companion object {
        @JvmOverloads
        fun create(gson: Gson = Gson()): SynoTorConverterFactory {
            return SynoTorConverterFactory(gson)
        }
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *> {
        val adapter = gson!!.getAdapter(TypeToken.get(type))
        return GsonResponseBodyConverter(adapter)
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>?,
                                      methodAnnotations: Array<Annotation>?, retrofit: Retrofit?): Converter<*, RequestBody> {
        val adapter = gson!!.getAdapter(TypeToken.get(type))
        return GsonRequestBodyConverter(gson, adapter)
    }

    class GsonResponseBodyConverter<T> constructor(private val adapter: TypeAdapter<T>)
        : Converter<ResponseBody, T> {

        @Throws(IOException::class)
        override fun convert(value: ResponseBody): T {
            // use closes the response body whether parsing succeeds or throws.
            value.use { value ->
                return adapter.fromJson(value.charStream())
            }
        }
    }

    class GsonRequestBodyConverter<T> internal constructor(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {

        @Throws(IOException::class)
        override fun convert(value: T): RequestBody {

            var buffer = Buffer()
            val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
            val jsonWriter = gson.newJsonWriter(writer)
            adapter.write(jsonWriter, value)
            // Closing the writer flushes the OutputStreamWriter into the buffer; reading before
            // this could miss characters still held by the writer.
            jsonWriter.close()

            try {

                var strValue = buffer.readUtf8()
                // The serialized value must be a JSON object; an array or primitive makes
                // JSONObject throw, which the catch below turns into an IOException.
                val jsonObject = JSONObject(strValue)
                var checksum:String? = ""

                if(jsonObject.has("token"))
                    jsonObject.remove("token")

                if(!jsonObject.has("timestamp"))
                    jsonObject.put("timestamp", "-")

                // base 64 encode data
                if(jsonObject.has("data") && jsonObject["data"]!=null){
                    // getJSONObject throws if data is present but not an object, so a string or
                    // array under data makes the whole conversion fail with an IOException.
                    val dataString: String = jsonObject.getJSONObject("data").toString()
                    val finalValue: String = Base64.encodeToString(dataString.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)

                    jsonObject.put("data", finalValue)
                    // The checksum covers the Base64 text, not the raw JSON, so a receiver must
                    // hash the encoded string exactly as sent; without a data object the checksum
                    // stays the empty string set above.
                    checksum = GlobalAPI.createHash(finalValue, true)
                }

                jsonObject.put("checksum", checksum)
                jsonObject.put("density", Utils.getDisplayDensity())

                strValue = jsonObject.toString()
                // unescape quotes in the serialized body
                strValue = strValue.replace(oldValue = "\\\"", newValue = "\"")

                // If anything in the try block throws, the call fails with it, since the buffer
                // is already drained.
                buffer = Buffer()
                val outputStreamWriter = OutputStreamWriter(buffer.outputStream(), UTF_8)
                outputStreamWriter.write(strValue)
                outputStreamWriter.close()
            } catch (e: Exception) {
                e.printStackTrace()
                throw IOException(e)
            }

            // Reads the rewritten bytes out of the fresh buffer as the body, labelled as UTF-8
            // JSON.
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString())
        }

        companion object {

            private val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaTypeOrNull()
            private val UTF_8 = Charset.forName("UTF-8")
        }
    }
}
