// Stand-in for the phone's mDNS service (DNS-SD) behind android.net.nsd.NsdManager, which no system
// service answers under Robolectric (the app's host here): services registered in this process
// (registerService, as the printer stand-in does when it starts) are kept; discoverServices reports
// those of its type as found, and again as they come and go, until stopServiceDiscovery;
// resolveService answers with the host, port and attributes a service was registered with. Each
// manager calls its listeners on its own thread, as NsdManager does. What is kept belongs to the
// running app (a new one under test starts empty). Installed for every test and the start
// command by robolectric.properties.
package standin.host;

import android.app.Application;
import android.content.Context;
import android.net.nsd.INsdManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NsdManager.class)
public class ShadowNsdManager {
    /** One discovery: its service type and the thread of the manager that started it. */
    private static final class Discovery {
        final String type;
        final Executor thread;

        Discovery(String type, Executor thread) {
            this.type = type;
            this.thread = thread;
        }
    }

    private static Application app;
    private static final Map<NsdManager.RegistrationListener, NsdServiceInfo> services = new LinkedHashMap<>();
    private static final Map<NsdManager.DiscoveryListener, Discovery> discoveries = new LinkedHashMap<>();
    private final Executor thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "NsdManager");
        t.setDaemon(true);
        return t;
    });

    @Implementation
    protected void __constructor__(Context context, INsdManager service) {
    }

    @Implementation
    protected void registerService(NsdServiceInfo serviceInfo, int protocolType, NsdManager.RegistrationListener listener) {
        checkProtocol(protocolType);
        if (listener == null) throw new NullPointerException("listener cannot be null");
        if (TextUtils.isEmpty(serviceInfo.getServiceName())) throw new IllegalArgumentException("Service name cannot be empty");
        if (TextUtils.isEmpty(serviceInfo.getServiceType())) throw new IllegalArgumentException("Service type cannot be empty");
        List<Runnable> calls = new ArrayList<>();
        synchronized (ShadowNsdManager.class) {
            if (held().containsKey(listener)) throw new IllegalArgumentException("listener already in use");
            NsdServiceInfo kept = copy(serviceInfo, true);
            services.put(listener, kept);
            calls.add(() -> thread.execute(() -> listener.onServiceRegistered(copy(kept, false))));
            forEachDiscovery(kept, (found, d) -> calls.add(() -> d.thread.execute(() -> found.onServiceFound(copy(kept, false)))));
        }
        calls.forEach(Runnable::run);
    }

    @Implementation
    protected void unregisterService(NsdManager.RegistrationListener listener) {
        List<Runnable> calls = new ArrayList<>();
        synchronized (ShadowNsdManager.class) {
            NsdServiceInfo kept = held().remove(listener);
            if (kept == null) throw new IllegalArgumentException("listener not registered");
            calls.add(() -> thread.execute(() -> listener.onServiceUnregistered(copy(kept, false))));
            forEachDiscovery(kept, (found, d) -> calls.add(() -> d.thread.execute(() -> found.onServiceLost(copy(kept, false)))));
        }
        calls.forEach(Runnable::run);
    }

    @Implementation
    protected void discoverServices(String serviceType, int protocolType, NsdManager.DiscoveryListener listener) {
        if (TextUtils.isEmpty(serviceType)) throw new IllegalArgumentException("Service type cannot be empty");
        checkProtocol(protocolType);
        if (listener == null) throw new NullPointerException("listener cannot be null");
        List<NsdServiceInfo> found = new ArrayList<>();
        synchronized (ShadowNsdManager.class) {
            held();
            if (discoveries.containsKey(listener)) throw new IllegalArgumentException("listener already in use");
            discoveries.put(listener, new Discovery(serviceType, thread));
            for (NsdServiceInfo kept : services.values()) {
                if (sameType(kept.getServiceType(), serviceType)) found.add(copy(kept, false));
            }
        }
        thread.execute(() -> {
            listener.onDiscoveryStarted(serviceType);
            found.forEach(listener::onServiceFound);
        });
    }

    @Implementation
    protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
        Discovery discovery;
        synchronized (ShadowNsdManager.class) {
            held();
            discovery = discoveries.remove(listener);
        }
        if (discovery == null) throw new IllegalArgumentException("listener not registered");
        thread.execute(() -> listener.onDiscoveryStopped(discovery.type));
    }

    @Implementation
    protected void resolveService(NsdServiceInfo serviceInfo, NsdManager.ResolveListener listener) {
        if (TextUtils.isEmpty(serviceInfo.getServiceName())) throw new IllegalArgumentException("Service name cannot be empty");
        if (TextUtils.isEmpty(serviceInfo.getServiceType())) throw new IllegalArgumentException("Service type cannot be empty");
        if (listener == null) throw new NullPointerException("listener cannot be null");
        NsdServiceInfo resolved = null;
        synchronized (ShadowNsdManager.class) {
            for (NsdServiceInfo kept : held().values()) {
                if (kept.getServiceName().equals(serviceInfo.getServiceName()) && sameType(kept.getServiceType(), serviceInfo.getServiceType())) {
                    resolved = copy(kept, true);
                }
            }
        }
        NsdServiceInfo answer = resolved;
        thread.execute(() -> {
            if (answer != null) listener.onServiceResolved(answer);
            else listener.onResolveFailed(serviceInfo, NsdManager.FAILURE_INTERNAL_ERROR);
        });
    }

    /** The services of the running app; a new app (the next test) starts with none. */
    private static Map<NsdManager.RegistrationListener, NsdServiceInfo> held() {
        Application running = RuntimeEnvironment.getApplication();
        if (running != app) {
            app = running;
            services.clear();
            discoveries.clear();
        }
        return services;
    }

    private interface DiscoveryCall {
        void add(NsdManager.DiscoveryListener listener, Discovery discovery);
    }

    private static void forEachDiscovery(NsdServiceInfo service, DiscoveryCall call) {
        discoveries.forEach((listener, discovery) -> {
            if (sameType(service.getServiceType(), discovery.type)) call.add(listener, discovery);
        });
    }

    /** "_ipp._tcp", "_ipp._tcp." and "_ipp._tcp.local." name the same type. */
    private static boolean sameType(String a, String b) {
        return bare(a).equalsIgnoreCase(bare(b));
    }

    private static String bare(String type) {
        String t = type.endsWith(".") ? type.substring(0, type.length() - 1) : type;
        return t.endsWith(".local") ? t.substring(0, t.length() - ".local".length()) : t;
    }

    private static void checkProtocol(int protocolType) {
        if (protocolType != NsdManager.PROTOCOL_DNS_SD) throw new IllegalArgumentException("Unsupported protocol");
    }

    /** A found service carries its name and type; a registered or resolved one also its host, port and attributes. */
    private static NsdServiceInfo copy(NsdServiceInfo from, boolean whole) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(from.getServiceName());
        info.setServiceType(from.getServiceType());
        if (whole) {
            // A service registered without a host is this device's own.
            info.setHost(from.getHost() != null ? from.getHost() : InetAddress.getLoopbackAddress());
            info.setPort(from.getPort());
            from.getAttributes().forEach((key, value) ->
                    info.setAttribute(key, value == null ? null : new String(value, StandardCharsets.UTF_8)));
        }
        return info;
    }
}
