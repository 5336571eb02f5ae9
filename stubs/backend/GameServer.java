package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game backend, which can't be had here: serves the six paths of api/ApiReq
 * under /game/ on a loopback port, in the envelope that Api.async reads:
 * {"code":0,"time":seconds,"data":...}. cloud_meng.php answers the settings of the data file
 * (stubs/backend/cloud.json), read anew for each request; the devices, red packets, rewards and
 * levels it is sent are kept in memory. A body it can't read (one without _info.device_id among
 * them), or a path it doesn't serve, gets code 1 and no data.
 * Start it with: mvn -q compile exec:java -Dexec.mainClass=backend.GameServer [-Dbackend.port=8080]
 */
public class GameServer {

    public static final String CLOUD_FILE = "stubs/backend/cloud.json";

    public final Set<String> devices = ConcurrentHashMap.newKeySet();
    public final Map<String, Integer> redPackets = new ConcurrentHashMap<>();
    public final List<JsonObject> rewards = new CopyOnWriteArrayList<>();
    public final List<JsonObject> levels = new CopyOnWriteArrayList<>();

    private final File cloudFile;
    private final HttpServer server;

    public GameServer(int port, File cloudFile) throws IOException {
        this.cloudFile = cloudFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/game/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/game/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonElement data;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            String path = exchange.getRequestURI().getPath();
            data = answer(path.substring(path.lastIndexOf('/') + 1), JsonParser.parseReader(reader).getAsJsonObject());
        } catch (RuntimeException e) {
            data = null;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", data == null ? 1 : 0);
        envelope.addProperty("time", System.currentTimeMillis() / 1000);
        envelope.add("data", data);
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String name, JsonObject body) throws IOException {
        String device = deviceId(body);
        switch (name) {
            case "cloud_meng.php":
                JsonObject ad = new JsonObject();
                ad.add("ad", JsonParser.parseString(new String(Files.readAllBytes(cloudFile.toPath()), StandardCharsets.UTF_8)));
                return wrap(ad);
            case "device_add.php":
                devices.add(device);
                return new JsonObject();
            case "add_redpacket.php":
                redPackets.merge(device, 1, Integer::sum);
                return redPacket(device);
            case "redpacket.php":
                return redPacket(device);
            case "reward_add.php":
                rewards.add(body);
                return new JsonObject();
            case "level_add.php":
                levels.add(body);
                return new JsonObject();
            default:
                return null;
        }
    }

    private JsonObject redPacket(String device) {
        JsonObject counts = new JsonObject();
        counts.addProperty("redpacket", redPackets.getOrDefault(device, 0));
        counts.addProperty("reward", rewards.stream()
                .filter(reward -> deviceId(reward).equals(device)).count());
        return wrap(counts);
    }

    private static String deviceId(JsonObject body) {
        return body.getAsJsonObject("_info").get("device_id").getAsString();
    }

    private static JsonObject wrap(JsonObject data) {
        JsonObject box = new JsonObject();
        box.add("data", data);
        return box;
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.getInteger("backend.port", 8080), new File(CLOUD_FILE));
        System.out.println("Game backend stand-in at " + server.baseUrl());
    }
}
