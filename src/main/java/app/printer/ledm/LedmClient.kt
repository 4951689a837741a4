/*
 * Fetches a printer's product configuration over HTTP as XML and reduces it to a model and SKU
 * pair. One lazily built Retrofit service is created on first use and shared by every call. Each
 * request passes a full URL, so the placeholder base URL never takes part in it.
 */
package app.printer.ledm

import java.util.concurrent.TimeUnit
import retrofit2.http.Url
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.await

/**
 * A client to communicate with the LEDM API.
 */
object LedmClient {

    private val apiService: ProductConfigService by lazy {
        Retrofit.Builder().client(OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).connectTimeout(10, TimeUnit.SECONDS).retryOnConnectionFailure(true).build()).baseUrl("http://127.0.0.1").addConverterFactory(retrofit2.converter.simplexml.SimpleXmlConverterFactory.create()).build().create(
            ProductConfigService::class.java)
    }

    /**
     * Requests LEDM printer info
     * @param printerAddress The address of the printer
     * @return [PrinterLEDM]
     */
    suspend fun requestPrinterLedmInfo(printerAddress: String): PrinterLEDM {
        val url = "http://$printerAddress/DevMgmt/ProductConfigDyn.xml"
        val response = apiService.fetchProductConfig(url).await()
        // Throws a NullPointerException if the response lacks productInformation, model or sku.
        return PrinterLEDM(response.productInformation?.model!!, response.productInformation?.sku!!)
    }

    interface ProductConfigService {

        @retrofit2.http.GET
        fun fetchProductConfig(@Url url: String): Call<ProductConfigResponse>

    }

    data class PrinterLEDM(val model: String, val sku: String)
}
