package com.hp.printui.glide

import android.content.Context
import app.print.ui.NoopHostnameVerifier
import app.print.ui.TrustAllTrustManager
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

// Loads images through an OkHttp client that accepts any certificate and host name.
class HttpsGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val okHttpClient: OkHttpClient = try {
            val noopTrustManager: Array<TrustManager> = arrayOf(TrustAllTrustManager())
            val sc = SSLContext.getInstance("SSL")
            sc.init(null, noopTrustManager, SecureRandom())
            val sslSocketFactory = sc.socketFactory

            val builder = OkHttpClient.Builder()
            builder.sslSocketFactory(
                sslSocketFactory,
                noopTrustManager[0] as X509TrustManager,
            )
            builder.hostnameVerifier(NoopHostnameVerifier.INSTANCE)
            val timeUnit = TimeUnit.SECONDS
            builder.connectTimeout(20L, timeUnit)
            builder.readTimeout(20L, timeUnit)
            builder.writeTimeout(20L, timeUnit)
            builder.build()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

        registry.replace(
            com.bumptech.glide.load.model.GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(okHttpClient)
        )
    }
}
