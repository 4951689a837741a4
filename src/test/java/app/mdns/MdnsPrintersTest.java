/*
 * Checks MdnsPrinters discovery of _ipp._tcp services using StandinPrinters that announce
 * themselves on start. Each collector launches the printers flow on its own IO scope and appends
 * every NsdServiceInfo it receives to a thread-safe list. The tests wait on those lists, compare
 * the resolved host and port with the printer's, and watch the producer count and the log to see
 * when discovery runs and when it stops.
 */
package app.mdns;

import static app.run.CloudRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.nsd.NsdServiceInfo;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import standin.printer.StandinPrinter;

/** Printers found over mDNS (_ipp._tcp): the stand-in printers announce themselves when they start. */
@RunWith(RobolectricTestRunner.class)
public class MdnsPrintersTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every printer a test starts is kept here so tearDown can stop each of them.
     */
    final List<StandinPrinter> printers = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        printers.forEach(StandinPrinter::stop);
    }

    StandinPrinter start(String name) throws Exception {
        StandinPrinter printer = new StandinPrinter(StandinPrinter.loopbackHost(), 0, 0, name, "Stand-in LaserJet", "7FR57D").start();
        printers.add(printer);
        return printer;
    }

    /** Collects the printers' flow as the host would run its DiscoveredServicesJob; cancel the job to leave. */
    static Job collect(MdnsPrinters mdns, List<NsdServiceInfo> found) {
        return FlowKt.launchIn(FlowKt.onEach(mdns.printers(), (service, next) -> {
            found.add((NsdServiceInfo) service);
            return Unit.INSTANCE;
        }), CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()));
    }

    static List<String> names(List<NsdServiceInfo> found) {
        return found.stream().map(NsdServiceInfo::getServiceName).collect(java.util.stream.Collectors.toList());
    }

    /** Discovery finds the running printer and resolves it to its address and IPP port. */
    @Test
    public void findsTheRunningPrinterWithItsAddressAndPort() throws Exception {
        StandinPrinter office = start("Office");
        // A copy-on-write list lets the IO collector add entries while the test thread reads them.
        List<NsdServiceInfo> found = new CopyOnWriteArrayList<>();
        Job job = collect(new MdnsPrinters(app, List.of("_ipp._tcp")), found);
        until(() -> found.size() == 1);
        job.cancel(null);

        NsdServiceInfo printer = found.get(0);
        assertEquals("Office", printer.getServiceName());
        assertEquals(InetAddress.getByName(office.host), printer.getHost());
        assertEquals(office.uri().getPort(), printer.getPort());
    }

    /** Discovery runs while anyone collects: a printer started after one leaves still reaches the other, and discovery stops with the last. */
    @Test
    public void discoveryStopsOnlyWhenTheLastCollectorLeaves() throws Exception {
        MdnsPrinters mdns = new MdnsPrinters(app, List.of("_ipp._tcp"));
        List<NsdServiceInfo> first = new CopyOnWriteArrayList<>();
        List<NsdServiceInfo> second = new CopyOnWriteArrayList<>();
        Job leaving = collect(mdns, first);
        Job staying = collect(mdns, second);
        // Two producers on the first service show that both collectors are registered before one
        // of them leaves.
        until(() -> mdns.getServices().get(0).getProducers().size() == 2);
        leaving.cancel(null);
        // The printer starts only after the first collector has left, so it reaches the second
        // list and the first stays empty.
        start("Office");
        until(() -> names(second).equals(List.of("Office")));
        assertTrue(first.isEmpty());

        staying.cancel(null);
        // The stop is observed through the MdnsPrinters log line, polled until it appears after
        // the last collector leaves.
        until(() -> ShadowLog.getLogsForTag("MdnsPrinters").stream().anyMatch(log -> log.msg.equals("stopped _ipp._tcp")));
    }
}
