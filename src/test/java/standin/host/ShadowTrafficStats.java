// Stand-in for the phone's traffic counters behind android.net.TrafficStats, which count nothing
// under Robolectric (the app's host here): from the first time the app reads them, every client
// socket this process opens (HTTP and HTTPS through java.net.Socket) counts the bytes it receives
// and sends, and the app's uid and the totals read those counts, as the kernel's counters do on a
// phone. The sockets are the JDK's own (a SocketChannel's socket, timeouts and options as given),
// only counted. Installed by @Config(shadows = ...) on the network speed test and the start command.
package standin.host;

import android.net.TrafficStats;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.SocketOptions;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicLongArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * All four getters read the same two process-wide counters, so any uid argument gives the same
 * totals, and the uid counts equal the totals.
 */
@Implements(TrafficStats.class)
public class ShadowTrafficStats {
    /**
     * Indexes into the counts array.
     */
    private static final int RX = 0, TX = 1;

    /** The counts [received, sent], kept where every class loader of this process finds the same ones. */
    private static synchronized AtomicLongArray counts() {
        // A System property is used because each class loader that loads this class gets its own
        // statics, while the property map is one per JVM.
        AtomicLongArray counts = (AtomicLongArray) System.getProperties().get("standin.host.traffic");
        // The first read creates the counts and installs the factory; sockets opened before that,
        // or bytes moved before it, are never counted.
        if (counts == null) {
            counts = new AtomicLongArray(2);
            System.getProperties().put("standin.host.traffic", counts);
            try {
                // An effectively final copy, since counts is reassigned and the lambda cannot
                // capture it.
                AtomicLongArray counted = counts;
                // Socket.setSocketImplFactory can be set only once per JVM; a second one throws a
                // SocketException, turned here into an IllegalStateException.
                Socket.setSocketImplFactory(() -> new CountedSocket(counted));
            } catch (IOException e) {
                throw new IllegalStateException("another socket factory is installed", e);
            }
        }
        return counts;
    }

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return counts().get(RX);
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        return counts().get(TX);
    }

    @Implementation
    protected static long getTotalRxBytes() {
        return counts().get(RX);
    }

    @Implementation
    protected static long getTotalTxBytes() {
        return counts().get(TX);
    }

    /** A client socket: the socket of a blocking SocketChannel, its streams counted. */
    private static final class CountedSocket extends SocketImpl {
        private final AtomicLongArray counts;
        /**
         * Null until create runs; close is the only method that allows that.
         */
        private Socket socket;

        CountedSocket(AtomicLongArray counts) {
            this.counts = counts;
        }

        @Override
        protected void create(boolean stream) throws IOException {
            // Datagram sockets are refused.
            if (!stream) throw new SocketException("stream sockets only");
            socket = SocketChannel.open().socket();
        }

        @Override
        protected void connect(String host, int port) throws IOException {
            // Timeout 0 means Socket.connect waits without limit.
            connect(new InetSocketAddress(host, port), 0);
        }

        @Override
        protected void connect(InetAddress address, int port) throws IOException {
            connect(new InetSocketAddress(address, port), 0);
        }

        @Override
        protected void connect(SocketAddress address, int timeout) throws IOException {
            socket.connect(address, timeout);
            // Copies the peer's address and both ports into SocketImpl's protected fields, which
            // Socket reads for getInetAddress, getPort and getLocalPort.
            this.address = socket.getInetAddress();
            this.port = socket.getPort();
            this.localport = socket.getLocalPort();
        }

        @Override
        protected void bind(InetAddress host, int port) throws IOException {
            socket.bind(new InetSocketAddress(host, port));
            this.localport = socket.getLocalPort();
        }

        @Override
        protected void listen(int backlog) throws IOException {
            // Only client use is supported, so listen and accept refuse.
            throw new SocketException("a client socket");
        }

        @Override
        protected void accept(SocketImpl s) throws IOException {
            throw new SocketException("a client socket");
        }

        @Override
        protected InputStream getInputStream() throws IOException {
            return new FilterInputStream(socket.getInputStream()) {
                @Override
                public int read() throws IOException {
                    int b = super.read();
                    // read() gives -1 at end of stream, so only real bytes count.
                    if (b >= 0) counts.addAndGet(RX, 1);
                    return b;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    // n is -1 at end of stream and 0 when len is 0, so only positive reads add.
                    // FilterInputStream.read(byte[]) comes through here, so each byte counts once.
                    if (n > 0) counts.addAndGet(RX, n);
                    return n;
                }
            };
        }

        @Override
        protected OutputStream getOutputStream() throws IOException {
            return new FilterOutputStream(socket.getOutputStream()) {
                @Override
                public void write(int b) throws IOException {
                    // The write goes straight to out, and the count follows it, so a failed write
                    // adds nothing.
                    out.write(b);
                    counts.addAndGet(TX, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Writes straight to out, not super.write, because FilterOutputStream's array
                    // write goes byte by byte through write(int), which would count each byte
                    // twice here; writing 512 bytes adds exactly 512.
                    out.write(b, off, len);
                    counts.addAndGet(TX, len);
                }
            };
        }

        @Override
        protected int available() throws IOException {
            // Reports what the delegate's stream has ready, uncounted.
            return socket.getInputStream().available();
        }

        @Override
        protected void close() throws IOException {
            // close may come before create has made the delegate.
            if (socket != null) socket.close();
        }

        @Override
        protected void shutdownInput() throws IOException {
            socket.shutdownInput();
        }

        @Override
        protected void shutdownOutput() throws IOException {
            socket.shutdownOutput();
        }

        @Override
        protected void sendUrgentData(int data) throws IOException {
            socket.sendUrgentData(data);
        }

        @Override
        public void setOption(int id, Object value) throws SocketException {
            // Socket passes Integer or Boolean boxes, and each is handed to the delegate's
            // matching setter.
            switch (id) {
                case SocketOptions.SO_TIMEOUT: socket.setSoTimeout((Integer) value); break;
                case SocketOptions.TCP_NODELAY: socket.setTcpNoDelay((Boolean) value); break;
                case SocketOptions.SO_KEEPALIVE: socket.setKeepAlive((Boolean) value); break;
                case SocketOptions.SO_REUSEADDR: socket.setReuseAddress((Boolean) value); break;
                case SocketOptions.SO_OOBINLINE: socket.setOOBInline((Boolean) value); break;
                case SocketOptions.SO_SNDBUF: socket.setSendBufferSize((Integer) value); break;
                case SocketOptions.SO_RCVBUF: socket.setReceiveBufferSize((Integer) value); break;
                case SocketOptions.IP_TOS: socket.setTrafficClass((Integer) value); break;
                case SocketOptions.SO_LINGER:
                    // Socket.setSoLinger sends Boolean false to turn lingering off and an Integer
                    // of seconds to turn it on.
                    if (value instanceof Boolean) socket.setSoLinger((Boolean) value, 0);
                    else socket.setSoLinger(true, (Integer) value);
                    break;
                // Any other option throws a SocketException.
                default: throw new SocketException("option " + id);
            }
        }

        @Override
        public Object getOption(int id) throws SocketException {
            switch (id) {
                case SocketOptions.SO_TIMEOUT: return socket.getSoTimeout();
                case SocketOptions.TCP_NODELAY: return socket.getTcpNoDelay();
                case SocketOptions.SO_KEEPALIVE: return socket.getKeepAlive();
                case SocketOptions.SO_REUSEADDR: return socket.getReuseAddress();
                case SocketOptions.SO_OOBINLINE: return socket.getOOBInline();
                case SocketOptions.SO_SNDBUF: return socket.getSendBufferSize();
                case SocketOptions.SO_RCVBUF: return socket.getReceiveBufferSize();
                case SocketOptions.IP_TOS: return socket.getTrafficClass();
                // Socket.getLocalAddress reads this option.
                case SocketOptions.SO_BINDADDR: return socket.getLocalAddress();
                // The delegate gives -1 when lingering is off; Socket.getSoLinger expects Boolean
                // false then and an Integer otherwise.
                case SocketOptions.SO_LINGER: return socket.getSoLinger() < 0 ? Boolean.FALSE : (Object) socket.getSoLinger();
                default: throw new SocketException("option " + id);
            }
        }
    }
}
