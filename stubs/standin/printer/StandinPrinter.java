// Stand-in for a LAN printer (a device): an HTTP server on this machine that answers the LEDM
// product-config request (GET /DevMgmt/ProductConfigDyn.xml) and IPP on /ipp/print:
// Get-Printer-Attributes, Validate-Job, Print-Job, Create-Job, Send-Document, Cancel-Job and
// Get-Job-Attributes, and reports its ink (marker-colors, marker-levels). It keeps the documents it receives (with their format) and the state of
// every job. With holdJobs, accepted jobs stay processing until cancelled or finish(jobId); else
// they complete.
// While busy is above 0, each IPP request is answered server-error-busy and busy counts down.
// In the app's process (its Android host), a started printer announces its IPP service over mDNS
// (_ipp._tcp, with its name, address and port) through NsdManager, as a network printer does.
// Run on its own: java standin.printer.StandinPrinter [ipp-port [ledm-port]]
package standin.printer;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import com.hp.jipp.cups.Cups;
import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.encoding.AttributeGroup;
import com.hp.jipp.encoding.IppInputStream;
import com.hp.jipp.encoding.IppPacket;
import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.JobState;
import com.hp.jipp.model.Operation;
import com.hp.jipp.model.Status;
import com.hp.jipp.model.Types;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each request to /ipp/print is read as an IPP packet and handed to answer, which picks the
 * operation and reads or changes the shared jobs map; the reply is then buffered and written back
 * as application/ipp with HTTP 200, while the LEDM page is rebuilt from model and sku on every
 * request. Job ids come from a counter that starts at 1, and a job's state changes only in
 * receive, on Cancel-Job and in finish.
 */
public class StandinPrinter {
    /** One job as the printer holds it. */
    public static class Job {
        public final int id;
        public final String name;
        public final AttributeGroup attributes;
        public final List<byte[]> documents = Collections.synchronizedList(new ArrayList<>());
        public volatile JobState state;
        /** The document-format the last document was sent as. */
        public volatile String format;

        Job(int id, String name, AttributeGroup attributes, JobState state) {
            this.id = id;
            this.name = name;
            this.attributes = attributes;
            this.state = state;
        }

        public <T> T get(com.hp.jipp.encoding.AttributeType<T> type) {
            return attributes == null ? null : attributes.getValue(type);
        }
    }

    public final String host;
    public final String name;
    public final String model;
    public final String sku;
    public volatile boolean holdJobs;
    public final AtomicInteger busy = new AtomicInteger();
    /** Percent of ink left in its two cartridges, tri-colour (cyan, magenta, yellow) and black, which it reports as marker-levels. */
    public volatile int colourInk = 60, blackInk = 85;
    private final HttpServer server;
    private final HttpServer ledm;
    private final AtomicInteger nextJobId = new AtomicInteger(1);
    private final Map<Integer, Job> jobs = new ConcurrentHashMap<>();
    private Announcement announcement;

    /** IPP on port (0: any free one); LEDM on ledmPort, where a printer's web server is (80). */
    public StandinPrinter(int port, int ledmPort, String name, String model, String sku) throws IOException {
        this("127.0.0.1", port, ledmPort, name, model, sku);
    }

    /** As above, on the loopback address host (127.x.y.z), so that several can use port 80. */
    public StandinPrinter(String host, int port, int ledmPort, String name, String model, String sku) throws IOException {
        this.host = host;
        this.name = name;
        this.model = model;
        this.sku = sku;
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/ipp/print", this::ipp);
        ledm = ledmPort == port && port != 0 ? server : HttpServer.create(new InetSocketAddress(host, ledmPort), 0);
        ledm.createContext("/DevMgmt/ProductConfigDyn.xml", this::productConfig);
    }

    public StandinPrinter start() {
        server.start();
        if (ledm != server) ledm.start();
        if (ON_ANDROID) announcement = Announcement.of(this);
        return this;
    }

    public void stop() {
        if (announcement != null) announcement.withdraw();
        announcement = null;
        server.stop(0);
        if (ledm != server) ledm.stop(0);
    }

    public String host() {
        return host + ":" + server.getAddress().getPort();
    }

    /** A loopback address of its own (127.x.y.z) for a stand-in on this machine. */
    public static String loopbackHost() {
        java.util.Random random = new java.util.Random();
        return "127." + (1 + random.nextInt(250)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(250));
    }

    public URI uri() {
        return URI.create("ipp://" + host() + "/ipp/print");
    }

    public List<Job> jobs() {
        List<Job> list = new ArrayList<>(jobs.values());
        list.sort((a, b) -> a.id - b.id);
        return list;
    }

    public Job job(int id) {
        return jobs.get(id);
    }

    /** Ends a held job as completed. */
    public void finish(int id) {
        Job job = jobs.get(id);
        if (job != null && !terminal(job.state)) job.state = JobState.completed;
    }

    private static boolean terminal(JobState state) {
        return state == JobState.completed || state == JobState.canceled || state == JobState.aborted;
    }

    private void productConfig(HttpExchange exchange) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ProductConfigDyn><ProductInformation>"
                + "<MakeAndModel>" + model + "</MakeAndModel><ProductNumber>" + sku + "</ProductNumber>"
                + "</ProductInformation></ProductConfigDyn>";
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The HTTP method and the request's Content-Type are not checked here, whereas IPP over HTTP
     * is carried only in POST requests with an application/ipp body.
     */
    private void ipp(HttpExchange exchange) throws IOException {
        IppPacket response;
        try (IppInputStream in = new IppInputStream(exchange.getRequestBody())) {
            IppPacket request = in.readPacket();
            response = answer(request, in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        response.write(bytes);
        exchange.getResponseHeaders().set("Content-Type", "application/ipp");
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    private IppPacket answer(IppPacket request, InputStream document) throws IOException {
        Operation op = request.getOperation();
        int requestId = request.getRequestId();
        AttributeGroup jobGroup = request.get(Tag.jobAttributes);
        if (busy.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            return IppPacket.response(Status.serverErrorBusy).setRequestId(requestId).build();
        }
        if (op.equals(Operation.getPrinterAttributes)) {
            // The same fixed attribute set is returned whatever the request's requested-attributes
            // names, unlike an IPP printer, which returns only the attributes asked for (all of
            // them when none are named).
            return new IppPacket.Builder(Status.successfulOk, requestId)
                    .putPrinterAttributes(Types.printerName.of(name), Types.printerMakeAndModel.of(model),
                            Types.printerUriSupported.of(uri()),
                            Types.operationsSupported.of(Arrays.asList(Operation.printJob, Operation.validateJob,
                                    Operation.createJob, Operation.sendDocument, Operation.cancelJob,
                                    Operation.getJobAttributes, Operation.getPrinterAttributes)),
                            Types.jobCreationAttributesSupported.of(Arrays.asList("copies", "page-ranges",
                                    "media", "sides", "print-color-mode", "orientation-requested")),
                            Cups.Types.markerColors.of("#00FFFF#FF00FF#FFFF00", "#000000"),
                            Cups.Types.markerLevels.of(colourInk, blackInk))
                    .build();
        }
        // Validate-Job succeeds here without looking at any attribute or at the document format,
        // while a printer answers unsupported values with a client error.
        if (op.equals(Operation.validateJob)) {
            return IppPacket.response(Status.successfulOk).setRequestId(requestId).build();
        }
        if (op.equals(Operation.printJob) || op.equals(Operation.createJob)) {
            AttributeGroup operation = request.get(Tag.operationAttributes);
            String jobName = operation == null || operation.getValue(Types.jobName) == null ? "job"
                    : operation.getValue(Types.jobName).getValue();
            Job job = new Job(nextJobId.getAndIncrement(), jobName, jobGroup, JobState.pending);
            jobs.put(job.id, job);
            if (op.equals(Operation.printJob)) receive(job, request, document);
            return jobResponse(requestId, job);
        }
        Integer jobId = request.getValue(Tag.operationAttributes, Types.jobId);
        Job job = jobId == null ? null : jobs.get(jobId);
        if (job == null) {
            return IppPacket.response(Status.clientErrorNotFound).setRequestId(requestId).build();
        }
        if (op.equals(Operation.sendDocument)) {
            if (terminal(job.state)) {
                return IppPacket.response(Status.clientErrorNotPossible).setRequestId(requestId).build();
            }
            receive(job, request, document);
            return jobResponse(requestId, job);
        }
        if (op.equals(Operation.cancelJob)) {
            if (terminal(job.state)) {
                return IppPacket.response(Status.clientErrorNotPossible).setRequestId(requestId).build();
            }
            job.state = JobState.canceled;
            return IppPacket.response(Status.successfulOk).setRequestId(requestId).build();
        }
        if (op.equals(Operation.getJobAttributes)) {
            return jobResponse(requestId, job);
        }
        return IppPacket.response(Status.serverErrorOperationNotSupported).setRequestId(requestId).build();
    }

    private void receive(Job job, IppPacket request, InputStream document) throws IOException {
        job.format = request.getValue(Tag.operationAttributes, Types.documentFormat);
        // One document moves the job straight to completed or processing, as if last-document were
        // true each time, whereas a printer keeps a Create-Job job open for further Send-Document
        // requests until one carries last-document true.
        job.documents.add(document.readAllBytes());
        job.state = holdJobs ? JobState.processing : JobState.completed;
    }

    private IppPacket jobResponse(int requestId, Job job) {
        List<Attribute<?>> attributes = new ArrayList<>();
        attributes.add(Types.jobId.of(job.id));
        attributes.add(Types.jobUri.of(URI.create(uri() + "/" + job.id)));
        attributes.add(Types.jobState.of(job.state));
        attributes.add(Types.jobName.of(job.name));
        return new IppPacket.Builder(Status.successfulOk, requestId).putJobAttributes(attributes).build();
    }

    /** Run on its own (no Android classes), the printer has no mDNS to announce itself on. */
    private static final boolean ON_ANDROID = hasClass("android.net.nsd.NsdManager");

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The printer's IPP service (_ipp._tcp) registered with the app's NsdManager while it runs. */
    static final class Announcement implements NsdManager.RegistrationListener {
        private final NsdManager nsd;

        private Announcement(NsdManager nsd) {
            this.nsd = nsd;
        }

        static Announcement of(StandinPrinter printer) {
            Application app = ActivityThread.currentApplication();
            if (app == null) return null;
            NsdServiceInfo info = new NsdServiceInfo();
            info.setServiceName(printer.name);
            info.setServiceType("_ipp._tcp");
            try {
                info.setHost(InetAddress.getByName(printer.host));
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            info.setPort(printer.server.getAddress().getPort());
            info.setAttribute("rp", "ipp/print");
            info.setAttribute("ty", printer.model);
            Announcement announcement = new Announcement((NsdManager) app.getSystemService(Context.NSD_SERVICE));
            announcement.nsd.registerService(info, NsdManager.PROTOCOL_DNS_SD, announcement);
            return announcement;
        }

        void withdraw() {
            nsd.unregisterService(this);
        }

        @Override
        public void onServiceRegistered(NsdServiceInfo info) {
        }

        @Override
        public void onRegistrationFailed(NsdServiceInfo info, int errorCode) {
            System.err.println("mDNS registration of " + info.getServiceName() + " failed: " + errorCode);
        }

        @Override
        public void onServiceUnregistered(NsdServiceInfo info) {
        }

        @Override
        public void onUnregistrationFailed(NsdServiceInfo info, int errorCode) {
            System.err.println("mDNS unregistration of " + info.getServiceName() + " failed: " + errorCode);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 631;
        int ledmPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        StandinPrinter printer = new StandinPrinter(port, ledmPort, "Stand-in printer", "Stand-in LaserJet", "7FR57D").start();
        System.out.println("LEDM: http://" + printer.host + ":" + ledmPort + "/DevMgmt/ProductConfigDyn.xml, IPP: " + printer.uri());
    }
}
