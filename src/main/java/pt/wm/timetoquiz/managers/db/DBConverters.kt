/*
 * Converts between the text Room stores and List<Int>, JSONObject and HashMap<String, String>
 * values. Lists are stored as integers joined with commas, and objects and maps as JSON text. Null
 * or empty text reads back as an empty value. Room calls the annotated instance methods, which
 * pass JSON parsing to the companion functions.
 */
package pt.wm.timetoquiz.managers.db

import androidx.room.TypeConverter
import org.json.JSONObject

class DBConverters {
    companion object {
        /**
         * Malformed JSON throws from the JSONObject constructor; only null or empty text gives an
         * empty map.
         */
        fun hashMapFromString(map: String?): HashMap<String, String> {
            return if (!map.isNullOrEmpty()) {
                val json = JSONObject(map)
                val ret = HashMap<String, String>()
                for (key in json.keys()) {
                    ret[key] = json.getString(key)
                }

                ret
            } else {
                HashMap()
            }
        }

        fun jsonFromString(map: String?): JSONObject {
            return if (!map.isNullOrEmpty()) {
                JSONObject(map)
            } else {
                JSONObject("{}")
            }
        }
    }

    /**
     * Trailing empty pieces are dropped and any piece that fails toInt is skipped, so "1,2,,x,"
     * gives [1, 2]. Null or "" gives an empty list.
     */
    @TypeConverter fun fromString(value: String?): List<Int> {
        val ret = ArrayList<Int>()
        value?.split(",")?.dropLastWhile { it.isEmpty() }?.forEach {
            try {
                ret.add(it.toInt())
            } catch (e: Exception) {}
        }

        return ret
    }

    /**
     * A null or empty list becomes "", which fromString reads back as an empty list.
     */
    @TypeConverter fun stringFromList(list: List<Int>?): String = list?.joinToString(separator = ",") ?: ""

    @TypeConverter fun jsonFromString(string: String?): JSONObject = Companion.jsonFromString(string)

    /**
     * A null object is stored as "{}", the same empty object jsonFromString returns for null or
     * empty text.
     */
    @TypeConverter fun stringFromJSON(json: JSONObject?): String = json?.toString() ?: "{}"

    @TypeConverter fun hashMapFromString(map: String): HashMap<String, String> = Companion.hashMapFromString(map)

    @TypeConverter fun stringFromHashMap(map: HashMap<String, String>): String {
        val json = JSONObject()
        for ((key, value) in map) {
            json.put(key, value)
        }

        return json.toString()
    }
}
