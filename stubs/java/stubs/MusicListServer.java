// Stand-in for the online music list server.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the online music list server, which cannot be had. An HTTP server on the loopback
 * address that serves, from one folder of mp3 files:
 * <ul>
 * <li>GET /music/list.json: {"status":1,"data":[{"conf":[{"material":{"name","album","time",
 * "data_url"}}]}]}, one material per mp3 (name = file name without ".mp3", time = seconds,
 * album = the "name.png" beside it when there is one);</li>
 * <li>GET /music/&lt;file&gt;: the file's bytes with their Content-Length.</li>
 * </ul>
 * The app reads the list address from its "music_list_url" setting, which runs and tests point
 * at {@link #listUrl()}.
 */
public class MusicListServer {
    public final File folder;
    public HttpServer server;

    public MusicListServer(File folder) {
        this.folder = folder;
    }

    /**
     * Port 0 picks a free port.
     */
    public MusicListServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/music/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/music/";
    }

    public String listUrl() {
        return baseUrl() + "list.json";
    }

    public String listJson() throws JSONException {
        JSONArray conf = new JSONArray();
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".mp3"));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().substring(0, file.getName().length() - 4);
                File cover = new File(folder, name + ".png");
                JSONObject material = new JSONObject();
                material.put("name", name);
                material.put("album", cover.exists() ? baseUrl() + encode(cover.getName()) : "");
                material.put("time", String.valueOf(seconds(file)));
                material.put("data_url", baseUrl() + encode(file.getName()));
                conf.put(new JSONObject().put("material", material));
            }
        }
        return new JSONObject().put("status", 1)
                .put("data", new JSONArray().put(new JSONObject().put("conf", conf))).toString();
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/music/".length());
            byte[] body;
            if (name.equals("list.json")) {
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                body = listJson().getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(folder, name);
                if (name.contains("/") || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                body = Files.readAllBytes(file.toPath());
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static final int[] BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};

    /**
     * Length in whole seconds (at least 1) from the file size and the bit rate of the first
     * MPEG-1 Layer III frame header after any ID3v2 tag; 128 kbit/s when no header is found.
     */
    static long seconds(File file) {
        int kbps = 128;
        long audioBytes = file.length();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[10];
            long offset = 0;
            if (in.read(head) == 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                offset = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
            }
            in.seek(offset);
            int b;
            int prev = 0;
            while ((b = in.read()) != -1) {
                if (prev == 0xff && (b & 0xfe) == 0xfa) {
                    int rate = BITRATES[(in.read() >> 4) & 0x0f];
                    if (rate > 0) {
                        kbps = rate;
                        audioBytes = file.length() - in.getFilePointer() + 3;
                    }
                    break;
                }
                prev = b;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Math.max(1, audioBytes * 8 / (kbps * 1000L));
    }

    /**
     * Serves a folder until stopped: {@code java stubs.MusicListServer <folder> [port]}.
     */
    public static void main(String[] args) throws Exception {
        MusicListServer server = new MusicListServer(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println(server.listUrl());
    }
}
