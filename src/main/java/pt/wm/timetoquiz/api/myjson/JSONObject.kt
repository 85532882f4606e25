package pt.wm.timetoquiz.api.myjson

/**
 * The API layer's JSON object: the platform org.json object, so getString gives an object value as
 * its JSON text and toString writes compact JSON.
 */
typealias JSONObject = org.json.JSONObject
