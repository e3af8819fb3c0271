package com.calrovik.stubs.finder;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Calrovik servers (Miniservers and audio servers) on the local network, as the
 * discovery code finds them (MSFinder and the shared miniserverfinder):
 * <ul>
 * <li>the UDP broadcast probe on port 7070, answered by each Miniserver with
 * "LoxLIVE: NAME ADDRESS:PORT SERIAL" sent to the prober's address on the fixed reply port 7071;</li>
 * <li>the SSDP M-SEARCH on port 1900, answered by each server to the sender with SERVER
 * "Calrovik PRODUCT NAME UPnP/1.0" and LOCATION, its UPnP description;</li>
 * <li>that description (manufacturer, friendlyName, serialNumber) over HTTP, one port per server.</li>
 * </ul>
 * Everything is bound to 127.0.0.1 only: the run points the app's broadcast and multicast address
 * at it with -Dkerberos.discovery.address=127.0.0.1. A device with a broken firmware is one that
 * answers with the text it is given ({@link #addFaulty}).
 */
public final class DiscoveryStandIn implements Closeable {
    public static final int BROADCAST_PORT = 7070;
    public static final int REPLY_PORT = 7071;
    public static final int SSDP_PORT = 1900;
    private static final String CRLF = "\r\n";

    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final DatagramSocket broadcastSocket;
    private final DatagramSocket ssdpSocket;
    private final List<Server> servers = new CopyOnWriteArrayList<>();
    private final List<String[]> faulty = new CopyOnWriteArrayList<>();

    /** One server: PRODUCT is "Miniserver" or "AudioServer"; only Miniservers answer the broadcast. */
    public final class Server {
        public final String product;
        public final String name;
        public final String serial;
        final HttpServer http;

        Server(String product, String name, String serial) throws IOException {
            this.product = product;
            this.name = name;
            this.serial = serial;
            http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            http.createContext("/upnp.xml", exchange -> {
                byte[] body = description().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            http.start();
        }

        /** ADDRESS:PORT of its web server. */
        public String address() {
            return loopback.getHostAddress() + ":" + http.getAddress().getPort();
        }

        String broadcastAnswer() {
            return "LoxLIVE: " + name + " " + address() + " " + serial;
        }

        String ssdpAnswer() {
            return "HTTP/1.1 200 OK" + CRLF
                    + "CACHE-CONTROL: max-age=1800" + CRLF
                    + "EXT:" + CRLF
                    + "LOCATION: http://" + address() + "/upnp.xml" + CRLF
                    + "SERVER: Calrovik " + product + " " + name + " UPnP/1.0" + CRLF
                    + "ST: upnp:rootdevice" + CRLF
                    + "USN: uuid:" + serial + "::upnp:rootdevice" + CRLF + CRLF;
        }

        String description() {
            return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                    + " <specVersion><major>1</major><minor>0</minor></specVersion>\n <device>\n"
                    + "  <friendlyName>" + name + "</friendlyName>\n"
                    + "  <manufacturer>Calrovik</manufacturer>\n"
                    + "  <modelName>" + product + "</modelName>\n"
                    + "  <serialNumber>" + serial + "</serialNumber>\n"
                    + "  <UDN>uuid:" + serial + "</UDN>\n </device>\n</root>\n";
        }
    }

    public DiscoveryStandIn() throws IOException {
        broadcastSocket = new DatagramSocket(new InetSocketAddress(loopback, BROADCAST_PORT));
        try {
            ssdpSocket = new DatagramSocket(new InetSocketAddress(loopback, SSDP_PORT));
        } catch (IOException e) {
            broadcastSocket.close();
            throw e;
        }
        listen(broadcastSocket, "broadcast");
        listen(ssdpSocket, "ssdp");
    }

    public Server add(String product, String name, String serial) throws IOException {
        Server server = new Server(product, name, serial);
        servers.add(server);
        return server;
    }

    /** A device that answers the broadcast and the M-SEARCH with these texts (null: no answer). */
    public void addFaulty(String broadcastAnswer, String ssdpAnswer) {
        faulty.add(new String[] {broadcastAnswer, ssdpAnswer});
    }

    private void listen(DatagramSocket socket, String name) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[4096];
            while (!socket.isClosed()) {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(probe);
                    if (socket == broadcastSocket) {
                        answerBroadcast(probe);
                    } else {
                        answerSearch(probe);
                    }
                } catch (IOException e) {
                    if (!socket.isClosed()) {
                        System.err.println("discovery stand-in: " + e);
                    }
                }
            }
        }, "discovery stand-in " + name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Any datagram on the broadcast port is a probe; the answer goes to the fixed reply port. */
    private void answerBroadcast(DatagramPacket probe) throws IOException {
        for (Server server : servers) {
            if (server.product.equals("Miniserver")) {
                send(broadcastSocket, server.broadcastAnswer(), probe.getAddress(), REPLY_PORT);
            }
        }
        for (String[] answers : faulty) {
            send(broadcastSocket, answers[0], probe.getAddress(), REPLY_PORT);
        }
    }

    /** An M-SEARCH is answered to its sender, as SSDP devices do. */
    private void answerSearch(DatagramPacket request) throws IOException {
        String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8);
        // Only the start line is checked, and every M-SEARCH gets every server's answer at once,
        // whatever its ST and MX, each naming ST upnp:rootdevice. A UPnP device answers only a
        // search whose ST it matches, such as ssdp:all, upnp:rootdevice, its uuid or its type. It
        // echoes that ST and waits a random delay of up to MX seconds first.
        if (!text.startsWith("M-SEARCH ")) {
            return;
        }
        for (Server server : servers) {
            send(ssdpSocket, server.ssdpAnswer(), request.getAddress(), request.getPort());
        }
        for (String[] answers : faulty) {
            send(ssdpSocket, answers[1], request.getAddress(), request.getPort());
        }
    }

    private static void send(DatagramSocket socket, String text, InetAddress address, int port) throws IOException {
        if (text != null) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, address, port));
        }
    }

    @Override
    public void close() {
        broadcastSocket.close();
        ssdpSocket.close();
        for (Server server : servers) {
            server.http.stop(0);
        }
    }

    /** Runs the stand-in until killed: arguments PRODUCT=NAME=SERIAL, e.g. Miniserver=Home=504F94A00001. */
    public static void main(String[] args) throws Exception {
        DiscoveryStandIn standIn = new DiscoveryStandIn();
        for (String arg : args) {
            String[] parts = arg.split("=", 3);
            Server server = standIn.add(parts[0], parts[1], parts[2]);
            System.out.println(server.product + " " + server.name + " " + server.serial + " at " + server.address());
        }
        System.out.println("discovery stand-in on " + standIn.loopback.getHostAddress() + " ports " + BROADCAST_PORT + ", " + SSDP_PORT);
        Thread.currentThread().join();
    }
}
