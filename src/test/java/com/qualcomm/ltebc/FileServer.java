/*
 * Runs the JDK HttpServer on loopback at a port the system picks, with two handlers run on a
 * cached thread pool. Tests read reports and count down release to free requests for bulletin.txt.
 * close counts release down before stopping, so a held request does not sit out its 20 s wait.
 */
package com.qualcomm.ltebc;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The unicast side of file delivery on loopback: serves /files/NAME as "content of NAME", holds
 * bulletin.txt until released, answers 404 for missing.txt and takes reception reports on /report.
 */
public class FileServer implements AutoCloseable {

    /**
     * Handler threads add to this list while the test thread reads it, so it uses a copy-on-write
     * list.
     */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    /**
     * It has a count of one: after the first countDown, every wait, present or later, returns at
     * once.
     */
    public final CountDownLatch release = new CountDownLatch(1);
    private final HttpServer server;

    public FileServer() throws IOException {
        // Port 0 lets the system choose a free port, and base() reads it back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/", exchange -> {
            // For example, "/files/notice.txt" gives "notice.txt", which is answered with the
            // 21-byte body "content of notice.txt".
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            if (name.equals("bulletin.txt")) {
                try {
                    // The wait gives up after 20 s and the file is served anyway; the result of
                    // await is not checked.
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = ("content of " + name).getBytes(StandardCharsets.UTF_8);
            // A missing.txt request still gets the body, only with status 404.
            exchange.sendResponseHeaders(name.equals("missing.txt") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/report", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends headers with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String base() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        release.countDown();
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
