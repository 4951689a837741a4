package app.mdns

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Runs the discovery of all services of [owner] for one producer of the discovered services.
 */
class DiscoveredServicesJob constructor(
    private val owner: MdnsPrinters,
    private val producerScope: ProducerScope<Any>
) {

    /* Start discovery of services, await cancellation of the producerScope by awaitClose.  Once the
      scope is cancelled, remove the producerScope from the producers. If there are no remaining
      producers for a service, stop service discovery for that discovered service. */
    suspend fun run() {
        // Each service's start receives this producer; the awaitClose block below removes it again
        // for every service.
        for (service in owner.services) {
            service.start(producerScope)
        }
        producerScope.awaitClose {
            for (service in owner.services) {
                service.producers.remove(producerScope)
                // Discovery stops only when the last producer for a service leaves, so other
                // collectors keep receiving results.
                if (service.producers.size == 0) {
                    MdnsPrinters.log("stop() ${service.name} discovery")
                    service.owner.discoverer.stopServiceDiscovery(service)
                }
            }
        }
    }
}
