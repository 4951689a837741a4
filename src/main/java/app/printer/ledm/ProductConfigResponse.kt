/*
 * Simple XML mapping of the ProductConfigDyn document: ProductInformation's MakeAndModel is read
 * into model and ProductNumber into sku.
 */
package app.printer.ledm

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The printer's LEDM product configuration (GET /DevMgmt/ProductConfigDyn.xml): its model and SKU.
 */
@Root(name = "ProductConfigDyn", strict = false)
class ProductConfigResponse {
    /**
     * strict false skips unknown elements, and required false leaves a field null when its element
     * is absent.
     */
    @field:Element(name = "ProductInformation", required = false)
    var productInformation: ProductInformation? = null

    @Root(name = "ProductInformation", strict = false)
    class ProductInformation {
        @field:Element(name = "MakeAndModel", required = false)
        var model: String? = null

        @field:Element(name = "ProductNumber", required = false)
        var sku: String? = null
    }
}
