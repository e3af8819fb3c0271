package com.calrovik.stubs.sipp;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the SIP intercom: Debian's sipp on 127.0.0.1 plays one of the scenarios beside
 * this file (stubs/sipp/*.xml) for a single call, echoing the RTP it receives on its media port.
 */
public final class SippPeer implements AutoCloseable {
    /** The SIP port sipp listens on. */
    public final int port;
    private final Process process;

    private SippPeer(int port, Process process) {
        this.port = port;
        this.process = process;
    }

    public static SippPeer start(String scenario) throws IOException {
        int sipPort = freeUdpPort();
        int mediaPort = freeUdpPort();
        ProcessBuilder builder = new ProcessBuilder("sipp", "-sf", locate(scenario).getAbsolutePath(),
                "-i", "127.0.0.1", "-p", String.valueOf(sipPort), "-mi", "127.0.0.1", "-mp", String.valueOf(mediaPort),
                "-rtp_echo", "-m", "1", "-nostdin", "-timeout", "120s", "-timeout_error");
        builder.directory(new File(System.getProperty("java.io.tmpdir")));
        builder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
        return new SippPeer(sipPort, builder.start());
    }

    /** The target URI of this intercom for [user]. */
    public String uri(String user) {
        return "sip:" + user + "@127.0.0.1:" + port;
    }

    /** Waits for sipp to finish its call: 0 when the scenario ran through, else its exit code (-1: still running). */
    public int awaitExit(long timeoutMs) throws InterruptedException {
        return process.waitFor(timeoutMs, TimeUnit.MILLISECONDS) ? process.exitValue() : -1;
    }

    @Override
    public void close() {
        process.destroy();
    }

    private static int freeUdpPort() throws IOException {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    private static File locate(String scenario) throws IOException {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File file = new File(dir, "stubs/sipp/" + scenario);
            if (file.isFile()) {
                return file;
            }
        }
        throw new IOException("no sipp scenario " + scenario);
    }
}
