package pt.wm.timetoquiz.api.myjson

/**
 * The API layer's JSON writer: the platform org.json stringer (object/key/value/endObject).
 */
typealias JSONStringer = org.json.JSONStringer
