// Stand-in for the community's server and its radio host, which can't be reached from here. It
// serves what Splash reads at /server.php (from server.properties), the two schedules
// (cultos.xml, webradio.xml), the radio at /radio (an endless MP3 stream of silent frames with ICY
// metadata whose titles come in turn from titles.txt) and the listener count at /listeners (the
// radio connections open at that moment). Run it as `java stubs/StubServer.java PORT` from the
// project's root; the tests start it in-process.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubServer {
    /** Audio bytes between two ICY metadata blocks. */
    static final int METAINT = 8192;
    private static final String[] KEYS = {"status", "radio", "urlCultosGrade", "delaySoAudio",
            "urlWebRadioGrade", "delayWebRadio", "youtube"};

    /** What /server.php answers, loaded from server.properties; a key left out is left out there too. */
    public final Properties settings = new Properties();
    private final Path dir = Path.of("stubs");
    private final List<String> titles;
    private final AtomicInteger nextTitle = new AtomicInteger();
    private final AtomicInteger listeners = new AtomicInteger();
    private final HttpServer server;

    public StubServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dir.resolve("server.properties"))) {
            settings.load(reader);
        }
        titles = Files.readAllLines(dir.resolve("titles.txt"));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = dir.resolve(path.substring(1)).normalize();
        if (path.equals("/server.php")) {
            send(exchange, "application/json", serverJson());
        } else if (path.equals("/listeners")) {
            send(exchange, "application/json", "{\"listeners\": " + listeners.get() + "}");
        } else if (path.equals("/radio")) {
            radio(exchange);
        } else if (path.endsWith(".xml") && file.startsWith(dir) && Files.isRegularFile(file)) {
            send(exchange, "text/xml; charset=utf-8", Files.readString(file));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private String serverJson() {
        StringBuilder json = new StringBuilder("{");
        for (String key : KEYS) {
            String value = settings.getProperty(key);
            if (value == null) {
                continue;
            }
            if (json.length() > 1) {
                json.append(", ");
            }
            json.append('"').append(key).append("\": ");
            if (key.equals("status")) {
                json.append(Integer.parseInt(value.trim()));
            } else {
                String text = value.startsWith("/") ? url(value) : value;
                json.append('"').append(text.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return json.append('}').toString();
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Streams silent MPEG-1 Layer III frames (128 kbit/s, 48 kHz, stereo: 384 bytes each, a header
     * and zeros) until the client goes; asked for with "Icy-MetaData: 1", a metadata block follows
     * every METAINT audio bytes.
     */
    private void radio(HttpExchange exchange) {
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        byte[] frame = new byte[384];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x94;
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        }
        listeners.incrementAndGet();
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.sendResponseHeaders(200, 0);
            int position = 0;
            int untilMetadata = METAINT;
            while (true) {
                int length = Math.min(frame.length - position, icy ? untilMetadata : frame.length);
                out.write(frame, position, length);
                position = (position + length) % frame.length;
                untilMetadata -= length;
                if (icy && untilMetadata == 0) {
                    out.write(metadataBlock());
                    untilMetadata = METAINT;
                }
            }
        } catch (IOException clientGone) {
            // the listener closed the connection
        } finally {
            listeners.decrementAndGet();
        }
    }

    /** One length byte (the text's size in units of 16 bytes), then the text padded with zeros. */
    private byte[] metadataBlock() {
        String title = titles.get(Math.floorMod(nextTitle.getAndIncrement(), titles.size()));
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(Integer.parseInt(args[0]));
        System.out.println("Stand-in server at " + stub.url("/server.php"));
    }
}
