package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * Stand-in for the web API host's upload service, which cannot be reached from here. It takes the
 * multipart POST of FileUploadService at /upload, stores the "file" part under a new name,
 * answers {"data":{"files":[{"fetchUrl":"..."}]}} and serves the stored bytes at that URL.
 */
public final class UploadServer {
  public final HttpServer server;
  public final Path dir;
  /** The Authorization header of the last upload. */
  public volatile String authorization;

  public UploadServer(int port) throws IOException {
    dir = Files.createTempDirectory("uploads");
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/upload", this::upload);
    server.createContext("/files/", this::serve);
    server.start();
  }

  /** The base URL for the api.baseUrl setting. */
  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  private void upload(HttpExchange exchange) throws IOException {
    String type = exchange.getRequestHeaders().getFirst("Content-Type");
    authorization = exchange.getRequestHeaders().getFirst("Authorization");
    byte[] body = exchange.getRequestBody().readAllBytes();
    byte[] file = filePart(body, ("--" + type.replaceAll(".*boundary=", "")).getBytes(StandardCharsets.ISO_8859_1));
    String name = UUID.randomUUID() + ".jpg";
    Files.write(dir.resolve(name), file);
    reply(exchange, ("{\"data\":{\"files\":[{\"fetchUrl\":\"" + baseUrl() + "files/" + name + "\"}]}}")
        .getBytes(StandardCharsets.UTF_8));
  }

  /** The bytes of the part named "file". */
  private static byte[] filePart(byte[] body, byte[] boundary) {
    int start = indexOf(body, boundary, 0);
    while (start >= 0) {
      int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      int next = indexOf(body, boundary, start + boundary.length);
      if (headersEnd < 0 || next < 0) return null;
      String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
      if (headers.contains("name=\"file\"")) {
        // The part's data ends with the CRLF before the next boundary.
        byte[] data = new byte[next - 2 - (headersEnd + 4)];
        System.arraycopy(body, headersEnd + 4, data, 0, data.length);
        return data;
      }
      start = next;
    }
    return null;
  }

  private static int indexOf(byte[] data, byte[] pattern, int from) {
    outer:
    for (int i = from; i <= data.length - pattern.length; i++) {
      for (int j = 0; j < pattern.length; j++) {
        if (data[i + j] != pattern[j]) continue outer;
      }
      return i;
    }
    return -1;
  }

  private void serve(HttpExchange exchange) throws IOException {
    String name = exchange.getRequestURI().getPath().substring("/files/".length());
    reply(exchange, Files.readAllBytes(dir.resolve(name)));
  }

  private static void reply(HttpExchange exchange, byte[] body) throws IOException {
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
