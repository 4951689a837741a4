/*
 * Discovers DNS-SD services of each given type, by default _ipp._tcp, through NsdManager and sends
 * each resolved NsdServiceInfo to every producer registered with that type's Service. Each Service
 * is its own discovery listener, and its start asks NsdManager to discover only when the first
 * producer joins. A Service resolves the services it finds one at a time: a find that arrives
 * during a resolve waits in a queue until the running resolve succeeds or fails. printers() opens
 * a callback flow and hands its producer scope to DiscoveredServicesJob.
 */
package app.mdns

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Finds IPP printers (_ipp._tcp) on the local network with Android's NsdManager. Each collector of
 * [printers] gets the resolved services; discovery of a service type runs while it has collectors.
 */
class MdnsPrinters(context: Context, serviceTypes: List<String> = listOf("_ipp._tcp")) {
    val discoverer: NsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    /**
     * One Service per type, in the given order, and all of them share this instance's NsdManager;
     * an empty list yields no services.
     */
    val services: List<Service> = serviceTypes.map { Service(it, this) }

    fun printers(): Flow<Any> = callbackFlow { DiscoveredServicesJob(this@MdnsPrinters, this).run() }

    class Service(val name: String, val owner: MdnsPrinters) : NsdManager.DiscoveryListener {
        /**
         * A synchronized set locks on itself, so the synchronized blocks on it in start and
         * onServiceResolved use the same lock as the set's own add and iteration.
         */
        val producers: MutableSet<ProducerScope<Any>> = java.util.Collections.synchronizedSet(mutableSetOf())
        private val pending = java.util.ArrayDeque<NsdServiceInfo>()
        private var resolving = false

        /** Collectors may start at once on several threads: one sees the set empty and starts discovery. */
        fun start(producer: ProducerScope<Any>) = synchronized(producers) {
            val first = producers.isEmpty()
            producers.add(producer)
            if (first) {
                log("start() $name discovery")
                owner.discoverer.discoverServices(name, NsdManager.PROTOCOL_DNS_SD, this)
            }
        }

        override fun onServiceFound(info: NsdServiceInfo) {
            synchronized(pending) {
                // While resolving is true, a new find is queued and this call returns, so one
                // Service never runs two resolves at once.
                if (resolving) {
                    pending.add(info)
                    return
                }
                resolving = true
            }
            @Suppress("DEPRECATION")
            owner.discoverer.resolveService(info, object : NsdManager.ResolveListener {
                override fun onServiceResolved(resolved: NsdServiceInfo) {
                    // The set is copied under its lock and sent to outside it, because
                    // trySendBlocking can block until a collector's buffer has room.
                    synchronized(producers) { producers.toList() }.forEach { it.trySendBlocking(resolved) }
                    resolveNext()
                }

                override fun onResolveFailed(failed: NsdServiceInfo, errorCode: Int) {
                    log("resolve ${failed.serviceName} failed: $errorCode")
                    resolveNext()
                }
            })
        }

        private fun resolveNext() {
            val next = synchronized(pending) {
                resolving = false
                pending.poll()
            } ?: return
            onServiceFound(next)
        }

        override fun onServiceLost(info: NsdServiceInfo) = log("lost ${info.serviceName}")
        override fun onDiscoveryStarted(serviceType: String) = log("started $serviceType")
        override fun onDiscoveryStopped(serviceType: String) = log("stopped $serviceType")
        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) = log("start $serviceType failed: $errorCode")
        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) = log("stop $serviceType failed: $errorCode")
    }

    companion object {
        fun log(message: String) {
            Log.d("MdnsPrinters", message)
        }
    }
}
