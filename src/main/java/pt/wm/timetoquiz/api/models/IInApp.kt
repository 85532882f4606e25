/*
 * One in-app purchase, where the sku and order id may be null but the purchase date may not.
 */
package pt.wm.timetoquiz.api.models

interface IInApp {

    var sku: String?

    var purchaseDate: Long

    var orderId: String?
}
