/*
 * Subscription record; only sku is stored, other constructor arguments are discarded.
 */
package pt.synotor.walkmebase.managers.inapp

class Subscription(orderId: String, type: String, startTime: Long, endTime: Long, val sku: String) {

}
