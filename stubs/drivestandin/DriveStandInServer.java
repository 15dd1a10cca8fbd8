/*
 * Stand-in for the Google Drive v3 REST service, written for this project's tests and tries.
 * Not Google's server: files live in memory per instance. It serves what the Drive v3 Java
 * client sends for the app's files create/list/get/update: JSON metadata calls, alt=media
 * downloads (/download/...) and resumable uploads (/upload/...?uploadType=resumable: initiation
 * answered with a Location, then PUTs with Content-Range). The client gzips request bodies and
 * sends PATCH as POST + X-HTTP-Method-Override. No "Authorization: Bearer" gives 401, unknown
 * ids 404, both in Google's {"error":{...}} shape.
 */
package drivestandin;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.GZIPInputStream;

public final class DriveStandInServer {
  private static final JsonFactory JSON = JacksonFactory.getDefaultInstance();
  private static final String FILES = "/drive/v3/files", APPDATA = "appDataFolder";

  private final HttpServer http;
  private final Map<String, Map<String, Object>> meta = new LinkedHashMap<>();
  private final Map<String, byte[]> data = new HashMap<>();
  private final Map<String, Upload> uploads = new HashMap<>();

  /** A resumable upload between its initiation and its last PUT; fileId null creates a file. */
  private static final class Upload {
    String fileId, contentType;
    Map<String, Object> metadata;
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  }

  private DriveStandInServer() throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", ex -> {
      try {
        handle(ex);
      } catch (IOException | RuntimeException e) {
        error(ex, 400, "badRequest", String.valueOf(e));
      } finally {
        ex.close();
      }
    });
  }

  public static DriveStandInServer start() {
    try {
      DriveStandInServer s = new DriveStandInServer();
      s.http.start();
      return s;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** For Drive.Builder.setRootUrl: http://127.0.0.1:PORT/ */
  public String rootUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

  public void stop() { http.stop(0); }

  public synchronized int fileCount() { return meta.size(); }

  public synchronized List<String> fileIds() { return new ArrayList<>(meta.keySet()); }

  /** null for an unknown id, as is content(). */
  public synchronized String name(String id) {
    return meta.containsKey(id) ? (String) meta.get(id).get("name") : null;
  }

  /** UTF-8 text of the stored content. */
  public synchronized String content(String id) {
    byte[] b = data.get(id);
    return b == null ? null : new String(b, StandardCharsets.UTF_8);
  }

  /** Seeds a file in appDataFolder; returns its id. */
  public synchronized String addFile(String name, String mimeType, String content) {
    Map<String, Object> m = Map.of("name", name, "mimeType", mimeType, "parents", List.of(APPDATA));
    return store(null, m, null, content.getBytes(StandardCharsets.UTF_8));
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    String method = ex.getRequestMethod(), override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
    if (method.equals("POST") && override != null) method = override.toUpperCase(Locale.ROOT);
    Map<String, String> q = new HashMap<>();
    String rawQuery = ex.getRequestURI().getRawQuery();
    for (String p : rawQuery == null ? new String[0] : rawQuery.split("&")) {
      int i = p.indexOf('=');
      if (i > 0) q.put(decode(p.substring(0, i)), decode(p.substring(i + 1)));
    }
    InputStream in = ex.getRequestBody();
    boolean gzip = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"));
    byte[] body = (gzip ? new GZIPInputStream(in) : in).readAllBytes();
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    // Any non-empty bearer token is accepted here; Drive checks the token and answers 401 for one
    // it does not recognise.
    if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
      error(ex, 401, "required", "Login Required");
      return;
    }
    String path = ex.getRequestURI().getRawPath();
    boolean upload = path.startsWith("/upload" + FILES);
    if (upload) path = path.substring(7);
    else if (path.startsWith("/download" + FILES) && "media".equals(q.get("alt"))) path = path.substring(9);
    String id = path.startsWith(FILES + "/") ? decode(path.substring(FILES.length() + 1)) : null;
    if (!path.equals(FILES) && id == null || id != null && !meta.containsKey(id)) {
      error(ex, 404, "notFound", id == null ? "Not Found" : "File not found: " + id + ".");
    } else if (upload && !"resumable".equals(q.get("uploadType"))) {
      error(ex, 400, "badRequest", "Only uploadType=resumable is served here");
    } else if (upload && method.equals("PUT") && q.containsKey("upload_id")) {
      uploadChunk(ex, q.get("upload_id"), body);
    } else if (upload && method.equals(id == null ? "POST" : "PATCH")) {
      Upload u = new Upload();
      u.fileId = id;
      u.metadata = parse(body);
      u.contentType = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
      String uid = newId();
      uploads.put(uid, u);
      ex.getResponseHeaders().set("Location", rootUrl() + "upload" + FILES + (id == null ? "" : "/" + id)
          + "?uploadType=resumable&upload_id=" + uid);
      ex.sendResponseHeaders(200, -1);
    } else if (upload) {
      error(ex, 405, "methodNotAllowed", method);
    } else if (id == null && method.equals("GET")) {
      // The q filter, pageSize and pageToken are ignored here: every file of the requested spaces
      // comes back in one page without nextPageToken, while Drive filters by q and pages the
      // result.
      List<String> spaces = Arrays.asList(q.getOrDefault("spaces", "drive").split(","));
      List<Object> files = new ArrayList<>();
      for (Map<String, Object> m : meta.values()) {
        if (spaces.contains(((List<?>) m.get("parents")).contains(APPDATA) ? APPDATA : "drive")) files.add(m);
      }
      send(ex, 200, Map.of("kind", "drive#fileList", "incompleteSearch", false, "files", files));
    } else if (id != null && method.equals("GET") && "media".equals(q.get("alt"))) {
      byte[] b = data.get(id);
      ex.getResponseHeaders().set("Content-Type", (String) meta.get(id).get("mimeType"));
      ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
      ex.getResponseBody().write(b);
    } else if (id != null && method.equals("GET")) {
      // The whole stored map is returned whatever the fields parameter says; Drive v3 returns only
      // kind, id, name and mimeType unless fields asks for more.
      send(ex, 200, meta.get(id));
    } else {
      // Metadata-only create (POST) and update (PATCH), and DELETE, which Drive serves, get 405
      // here; files change only through resumable uploads.
      error(ex, 405, "methodNotAllowed", method);
    }
  }

  /** A PUT of a resumable upload, Content-Range "bytes a-b/total" ("*" for an unknown total or no bytes). */
  private void uploadChunk(HttpExchange ex, String uid, byte[] body) throws IOException {
    Upload u = uploads.get(uid);
    if (u == null || u.fileId != null && !meta.containsKey(u.fileId)) {
      error(ex, 404, "notFound", "Upload not found: " + uid);
      return;
    }
    u.bytes.write(body);
    String range = ex.getRequestHeaders().getFirst("Content-Range");
    String total = range == null ? null : range.substring(range.indexOf('/') + 1).trim();
    if (total != null && (total.equals("*") || Long.parseLong(total) > u.bytes.size())) {
      if (u.bytes.size() > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (u.bytes.size() - 1));
      ex.sendResponseHeaders(308, -1); // more to come
      return;
    }
    uploads.remove(uid);
    send(ex, 200, meta.get(store(u.fileId, u.metadata, u.contentType, u.bytes.toByteArray())));
  }

  /** Creates (id null) or updates a file. Returns the id. */
  private String store(String id, Map<String, Object> given, String contentType, byte[] content) {
    Map<String, Object> m = id == null ? new LinkedHashMap<>() : meta.get(id);
    if (id == null) {
      id = newId();
      Object parents = given.get("parents");
      m.put("kind", "drive#file");
      m.put("id", id);
      m.put("name", "Untitled");
      m.put("mimeType", contentType != null ? contentType : "application/octet-stream");
      m.put("parents", parents instanceof List && !((List<?>) parents).isEmpty() ? parents : List.of("root"));
      meta.put(id, m);
    }
    // Only name and mimeType are taken from the given metadata; Drive also applies fields such as
    // description and appProperties.
    for (String k : List.of("name", "mimeType")) {
      if (given.get(k) != null) m.put(k, given.get(k));
    }
    data.put(id, content);
    return id;
  }

  private static Map<String, Object> parse(byte[] body) throws IOException {
    return body.length == 0 ? Map.of() : JSON.fromInputStream(new ByteArrayInputStream(body), GenericJson.class);
  }

  private static void send(HttpExchange ex, int code, Object json) throws IOException {
    byte[] b = JSON.toByteArray(json);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    ex.sendResponseHeaders(code, b.length);
    ex.getResponseBody().write(b);
  }

  private static void error(HttpExchange ex, int code, String reason, String message) throws IOException {
    Map<String, Object> e = Map.of("domain", "global", "reason", reason, "message", message);
    send(ex, code, Map.of("error", Map.of("errors", List.of(e), "code", code, "message", message)));
  }

  private static String newId() { return UUID.randomUUID().toString().replace("-", ""); }

  private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
}
