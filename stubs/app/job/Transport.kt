// Stand-in for the print SDK's IPP transport: sends a packet (and the document after it) to the
// printer over HTTP and reads the response packet.
package app.job

import com.hp.jipp.encoding.IppInputStream
import com.hp.jipp.encoding.IppPacket
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface Transport {
    suspend fun send(printer: DiscoveredPrinter, request: IppPacket.Builder,
                     stream: InputStream? = null, timeout: Long? = null): IppPacket
}

class HttpTransport(private val connectTimeout: Int = 10000) : Transport {
    override suspend fun send(printer: DiscoveredPrinter, request: IppPacket.Builder,
                              stream: InputStream?, timeout: Long?): IppPacket = withContext(Dispatchers.IO) {
        val target = printer.uri.let { URI(if (it.scheme == "ipps") "https" else "http", null, it.host,
            if (it.port == -1) 631 else it.port, it.path, null, null) }
        val connection = target.toURL().openConnection() as HttpURLConnection
        connection.connectTimeout = connectTimeout
        connection.readTimeout = (timeout ?: 30000L).toInt()
        connection.doOutput = true
        connection.setChunkedStreamingMode(0)
        connection.setRequestProperty("Content-Type", "application/ipp")
        try {
            connection.outputStream.use { out ->
                request.build().write(out)
                stream?.copyTo(out)
            }
            IppInputStream(connection.inputStream).use { it.readPacket() }
        } finally {
            connection.disconnect()
        }
    }
}
