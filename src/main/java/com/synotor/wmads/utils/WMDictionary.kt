/*
 * Wraps a HashMap that takes any object as key or value, with helpers that ignore null keys;
 * WMUnityAds uses it to look up placement ids by WMAdsLocation.
 */
package com.synotor.wmads.utils

import java.util.HashMap

class WMDictionary {

    companion object {


        fun initWithKeysAndValues(keys: Array<Any?>, values: Array<Any?>): WMDictionary? {
            return initWithKeysAndValues(listOf<Any?>(*keys), listOf<Any?>(*values))
        }

        fun initWithKeysAndValues(
            keys: List<Any?>?,
            values: List<Any?>?
        ): WMDictionary{
            val newDic = WMDictionary()
            // Null lists or a size mismatch give an empty dictionary, not an error. A key repeated
            // in keys keeps the value at its last position.
            if (keys != null && values != null && keys.size == values.size) {
                var i = 0
                for (key in keys) {
                    newDic._map.put(key, values[i])
                    i++
                }
            }
            return newDic
        }

    }

    internal var _map: HashMap<Any?, Any?>

    /**
     * Load default
     */
    init {
        this._map = HashMap()
    }

    /**
     * Replaces any earlier value for the key; a null key is silently dropped.
     */
    fun addObjectForKey(`object`: Any, key: Any?) {
        if (key == null) return
        this._map.put(key, `object`)
    }

    fun removeKey(key: Any?) {
        if (key == null) return
        this._map.remove(key)
    }

    fun getObjectforKey(key: Any?): Any? {
        // Returns null for a null key, an absent key, or a key stored with a null value, which
        // only initWithKeysAndValues can create.
        return if (key != null && (this._map.containsKey(key))) {
            this._map.get(key)
        } else null
    }
}
