package pt.synotor.walkmebase.extended

/*
 * The JSON types used by the library and the app: org.json's, under this package's names, so
 * objects, arrays and stringers pass freely between the places that build and read them.
 */

typealias JSONObject = org.json.JSONObject

/**
 * Aliases, not new types: values stay org.json objects.
 */
typealias JSONArray = org.json.JSONArray

typealias JSONStringer = org.json.JSONStringer
