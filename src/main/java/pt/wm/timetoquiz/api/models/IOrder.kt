/*
 * One order record tying a user id and token to a timestamp, order id and sku, none of them
 * nullable.
 */
package pt.wm.timetoquiz.api.models

interface IOrder {

    var userId: Long

    var token: String

    var timestamp: Long

    var orderId: String

    var sku: String
}
