/*
 * A small HTTP file server for tests on a fixed local port, started by the constructor and stopped
 * by close. Use it in try-with-resources so the port is free again for the next test.
 */
package com.ixneren.photosuite;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves the files under a folder over HTTP on this machine, at the address that the app's
 * server_base_url setting names; a missing file answers 404.
 */
public final class LocalServer implements AutoCloseable {
  public static final int PORT = 8765;
  public final File root;
  private final HttpServer server;

  public LocalServer(File root) throws IOException {
    this.root = root;
    // Backlog 0 lets the system choose the queue length. Binding fails while another instance
    // still holds the port.
    server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
    server.createContext("/", exchange -> {
      // The request path is resolved under root, so "/ads/offers.json" maps to
      // root/ads/offers.json.
      File file = new File(root, exchange.getRequestURI().getPath());
      if (!file.isFile()) {
        // A length of -1 sends the status with no body.
        exchange.sendResponseHeaders(404, -1);
      } else {
        byte[] body = Files.readAllBytes(file.toPath());
        // The declared length is the exact byte count of the file.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(body);
        }
      }
      exchange.close();
    });
    server.start();
  }

  /** Writes a file to serve at the given path, e.g. "packs/p1.czip". */
  public File put(String path, byte[] content) throws IOException {
    File file = new File(root, path);
    // Parent folders are created first, and an existing file is overwritten.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content);
    return file;
  }

  @Override
  public void close() {
    // Zero delay stops the server at once, without waiting for exchanges still in flight.
    server.stop(0);
  }
}
