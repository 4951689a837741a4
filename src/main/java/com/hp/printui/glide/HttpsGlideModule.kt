/*
 * Registers an OkHttp-backed loader with Glide so that GlideUrl requests for an InputStream go
 * through one client built here. The client uses the platform's default trust store, the default
 * host name verifier and 20-second connect, read and write timeouts.
 */
package com.hp.printui.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

// Loads images through an OkHttp client that verifies certificates and host names.
class HttpsGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val okHttpClient: OkHttpClient = try {
            // Passing a null KeyStore makes the factory use the system's default trusted
            // certificates; the first trust manager is later cast to X509TrustManager because
            // OkHttp takes one alongside the socket factory.
            val trustManagers: Array<TrustManager> = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(null as KeyStore?) }
                .trustManagers
            val sc = SSLContext.getInstance("SSL")
            sc.init(null, trustManagers, SecureRandom())
            val sslSocketFactory = sc.socketFactory

            val builder = OkHttpClient.Builder()
            builder.sslSocketFactory(
                sslSocketFactory,
                trustManagers[0] as X509TrustManager,
            )
            builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
            val timeUnit = TimeUnit.SECONDS
            builder.connectTimeout(20L, timeUnit)
            builder.readTimeout(20L, timeUnit)
            builder.writeTimeout(20L, timeUnit)
            builder.build()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

        // replace drops the loaders already registered for this model and data pair, so only this
        // client serves them.
        registry.replace(
            com.bumptech.glide.load.model.GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(okHttpClient)
        )
    }
}
