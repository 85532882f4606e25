/*
 * Downloads a file from an absolute URL through a lazily created singleton built on GlobalAPI's
 * shared Retrofit setup. The body is streamed into a temporary file beside the target and then
 * swapped into place, stopping early when the calling coroutine is no longer active.
 */
package pt.wm.timetoquiz.api.apis

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

class BaseAPI : GlobalAPI(apiInterface = APIEndPointInterface::class.java) {

    companion object {

        private var instance: BaseAPI? = null

        /**
         * The instance is created on first call and the same one is returned afterwards.
         */
        fun api(): BaseAPI {
            if (instance == null)
                init()

            return instance!!
        }

        private fun init() {
            if (instance == null)
                instance = BaseAPI()
        }
    }

    private fun apiService(): APIEndPointInterface {
        return API_SERVICE as APIEndPointInterface
    }

    /**
     * Returns false on a non-2xx reply, on cancellation, or when the request throws. Returns true
     * once the whole body has been copied; the results of delete and rename are only logged.
     * Exceptions during the copy are printed and leave the result false.
     */
    fun downloadFile(url: String, innerFile: File, task: CoroutineScope): Boolean {

        var newFile: FileOutputStream? = null
        var ret = false

        var time: Long = 0

        try {
            time = System.currentTimeMillis()
            log("Node: download-file")
            log("Time1: " + (System.currentTimeMillis() - time))
            val call = apiService().downloadFile(url)
            log("Time2: " + (System.currentTimeMillis() - time))
            val response = call.execute()
            log("Time3: " + (System.currentTimeMillis() - time))

            if (!response.isSuccessful())
                return false

            try {
                val source = response.body()!!.source()
                // The body goes to "<target path>_temp" first, so the target is replaced only
                // after a complete download.
                val newAudioFile =
                    File(innerFile.absolutePath + "_temp")
                newFile = FileOutputStream(newAudioFile)
                val buffer = ByteArray(4096)
                var read = source.read(buffer)
                while (read != -1) {
                    // Cancellation is checked once per 4096-byte chunk, so a cancelled download
                    // stops within one read.
                    if (!task.isActive) {
                        source.close()
                        newFile.close()
                        return false
                    }
                    newFile.write(buffer, 0, read)
                    read = source.read(buffer)
                }

                source.close()

                // The old file is deleted before the rename, since renameTo may not overwrite an
                // existing file.
                val deleted = innerFile.delete()
                val rename = newAudioFile.renameTo(innerFile)
                log(
                    "Deleted: " + (if (deleted) "TRUE" else "FALSE") + " -- Renamed: " + (if (!rename) "FALSE" else "TRUE")
                )

                ret = true
            } catch (ex: Exception) {
                ex.printStackTrace()
                response.body()?.close()
            }

            try {
                if (newFile != null) {
                    try {
                        newFile.close()
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    }

                }
                log("Time4: " + (System.currentTimeMillis() - time))
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }

        return ret
    }

    private interface APIEndPointInterface {

        @Streaming
        @GET
        fun downloadFile(@Url fileUrl: String): Call<ResponseBody>
    }
}
