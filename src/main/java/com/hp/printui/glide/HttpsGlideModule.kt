package com.hp.printui.glide

import android.content.Context
import app.print.ui.NoopHostnameVerifier
import app.print.ui.TrustAllTrustManager
import g.e.a.b_2
import g.e.a.g_2
import g.e.a.m.a.c_2
import g.e.a.p.a_2
import java.io.InputStream
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import k.z

// Loads images through an OkHttp client that accepts any certificate and host name.
class HttpsGlideModule : a_2() {

    override fun b(context: Context, glide: b_2, registry: g_2) {
        val okHttpClient: z = try {
            val noopTrustManager: Array<TrustManager> = arrayOf(TrustAllTrustManager())
            val sc = SSLContext.getInstance("SSL")
            sc.init(null, noopTrustManager, SecureRandom())
            val sslSocketFactory = sc.socketFactory

            val builder = z.a_2()
            builder.U(
                sslSocketFactory,
                noopTrustManager[0] as X509TrustManager,
            )
            builder.N(NoopHostnameVerifier)
            val timeUnit = TimeUnit.SECONDS
            builder.d(20L, timeUnit)
            builder.S(20L, timeUnit)
            builder.V(20L, timeUnit)
            builder.b()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

        registry.r(
            g.e.a.n.p.g_2::class.java,
            InputStream::class.java,
            c_2.a_2(okHttpClient)
        )
    }
}
