/*
 * Stand-in of the centrals' web server (https://<AlarmtabServerAddress>/i/<name>.php), the
 * maker's server that relays between the app and its alarm centrals. That server can't be had
 * here, so this plain one does its work from its own state: centrals seeded from one data file
 * (stubs/data/centrals.json, lists kept as JSON arrays), changed by the commands and settings it
 * receives, plus dealer records, push tokens and the centrals' photos.
 * HTTPS on localhost with the self-signed key the build makes (keytool, PKCS12); the JVM that runs
 * the app trusts it through javax.net.ssl.trustStore. Tests start it in-process (start/stop), the
 * start command through stubs.host, and main(port) runs it on its own.
 * Endpoints below /i/: getamgactivationssingle2.php?code= (the central), writecommand.php (arm,
 * disarm), writesetting.php (pictures, audio, smart-home switches, SMS/mail/phone entries, sensors),
 * getcommands2.php?msgid= (done or not), getdealer.php?code=, updatetoken.php, deletetoken.php,
 * getphoto.php?code=&name=.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmServer {

    /** Activation codes, master PINs and dealer code of the seed (stubs/data/centrals.json). */
    public static final String CODE1 = "KX4T9M2A";
    public static final String PIN1 = "2580";
    public static final String CODE2 = "PW7R3N6B";
    public static final String PIN2 = "1397";
    public static final String DEALER = "D100231";

    private static final String PASSWORD = "changeit";
    private static final String ALIAS = "localhost";

    private int port;
    private HttpsServer server;
    private ExecutorService executor;
    private Path seed;

    private final List<JSONObject> centrals = new ArrayList<>();
    private final List<JSONObject> dealers = new ArrayList<>();
    /** Photo bytes by lower-case code, then file name. */
    private final Map<String, Map<String, byte[]>> photoData = new HashMap<>();
    /** Push tokens by lower-case code. */
    private final Map<String, Set<String>> tokens = new HashMap<>();
    /** Commands and settings received, in order (each with "kind" command or setting). */
    private final JSONArray received = new JSONArray();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public AlarmServer(int port) throws IOException {
        this.port = port;
        this.seed = Paths.get(System.getProperty("stubserver.data", "stubs/data/centrals.json"));
        reset();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        final AlarmServer alarmServer = new AlarmServer(port);
        alarmServer.start();
        System.out.println("Stand-in alarm server on https://localhost:" + alarmServer.getPort() + "/i/");
        Runtime.getRuntime().addShutdownHook(new Thread(alarmServer::stop));
        new CountDownLatch(1).await();
    }

    /** Starts serving; after stop() it binds the same port again. */
    public synchronized void start() throws Exception {
        if (server != null)
            return;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/i/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "alarm-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        port = server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server == null)
            return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    public int getPort() {
        return port;
    }

    private static SSLContext sslContext() throws Exception {
        File file = new File(System.getProperty("stubserver.keystore", "target/stub-server/localhost.p12"));
        if (!file.exists())
            makeKeystore(file);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file.toPath())) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Makes the self-signed key for localhost, as the build does, when it is missing. */
    private static void makeKeystore(File file) throws Exception {
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD, "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1")
                .inheritIO().start();
        if (p.waitFor() != 0)
            throw new IOException("keytool failed");
    }

    // ---- state ----

    /** Reloads the seed file: centrals, dealers, photos; forgets tokens and received commands. */
    public synchronized void reset() throws IOException {
        load(seed);
    }

    /** Replaces the state with the one of another seed file. */
    public synchronized void load(Path file) throws IOException {
        seed = file;
        JSONObject root;
        try {
            root = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad seed " + file, e);
        }
        centrals.clear();
        dealers.clear();
        photoData.clear();
        tokens.clear();
        for (int i = received.length() - 1; i >= 0; i--)
            received.remove(i);
        requests.clear();
        long now = System.currentTimeMillis();
        JSONArray list = root.optJSONArray("centrals");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject central = list.optJSONObject(i);
            if (central.optLong("last_update") <= 0)
                put(central, "last_update", now);
            centrals.add(central);
            JSONArray photos = central.optJSONArray("user_photos");
            for (int p = 0; photos != null && p < photos.length(); p++)
                photoData(central).put(photos.optString(p), jpeg(p));
        }
        JSONArray dealerList = root.optJSONArray("dealers");
        for (int i = 0; dealerList != null && i < dealerList.length(); i++)
            dealers.add(dealerList.optJSONObject(i));
    }

    /** The live central with that activation code (any case), or null. */
    public synchronized JSONObject central(String code) {
        if (code == null)
            return null;
        for (JSONObject central : centrals) {
            if (central.optString("code").equalsIgnoreCase(code.trim()))
                return central;
        }
        return null;
    }

    public synchronized List<String> codes() {
        List<String> list = new ArrayList<>();
        for (JSONObject central : centrals)
            list.add(central.optString("code"));
        return list;
    }

    /** The push tokens kept for that code. */
    public synchronized Set<String> tokens(String code) {
        Set<String> set = tokens.get(key(code));
        return set == null ? Collections.emptySet() : new LinkedHashSet<>(set);
    }

    /** The settings received for that code (type, setting, value1..value10, time, msgid). */
    public synchronized JSONArray settings(String code) {
        return receivedOf(code, "setting");
    }

    /** The commands received for that code (command, object, time, msgid). */
    public synchronized JSONArray commands(String code) {
        return receivedOf(code, "command");
    }

    /** The photo names the central lists. */
    public synchronized List<String> photos(String code) {
        List<String> list = new ArrayList<>();
        JSONObject central = central(code);
        JSONArray photos = central == null ? null : central.optJSONArray("user_photos");
        for (int i = 0; photos != null && i < photos.length(); i++)
            list.add(photos.optString(i));
        return list;
    }

    /** "METHOD /i/name.php" of every request so far. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private JSONArray receivedOf(String code, String kind) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < received.length(); i++) {
            JSONObject entry = received.optJSONObject(i);
            if (entry.optString("kind").equals(kind) && entry.optString("target").equalsIgnoreCase(code))
                list.put(entry);
        }
        return list;
    }

    private static String key(String code) {
        return code == null ? "" : code.trim().toLowerCase(Locale.ROOT);
    }

    private Map<String, byte[]> photoData(JSONObject central) {
        return photoData.computeIfAbsent(key(central.optString("code")), k -> new HashMap<>());
    }

    /** A small plain JPEG picture. */
    private static byte[] jpeg(int variant) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(70 + (variant * 40) % 150, 110, 160));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.fillRect(20 + (variant * 10) % 60, 30, 60, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/i/".length());
            requests.add(exchange.getRequestMethod() + " /i/" + name);
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                switch (name) {
                    case "getamgactivationssingle2.php":
                        activations(exchange, params);
                        break;
                    case "writecommand.php":
                        writeCommand(exchange, params);
                        break;
                    case "writesetting.php":
                        writeSetting(exchange, params);
                        break;
                    case "getcommands2.php":
                        readCommands(exchange, params);
                        break;
                    case "getdealer.php":
                        dealer(exchange, params);
                        break;
                    case "updatetoken.php":
                        updateToken(exchange, params, true);
                        break;
                    case "deletetoken.php":
                        updateToken(exchange, params, false);
                        break;
                    case "getphoto.php":
                        photo(exchange, params);
                        break;
                    default:
                        send(exchange, 404, "{\"success\":0}");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "{\"success\":0}");
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty())
            return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String list(String name, JSONObject entry) {
        JSONArray array = new JSONArray();
        if (entry != null)
            array.put(entry);
        JSONObject answer = new JSONObject();
        put(answer, name, array);
        return answer.toString();
    }

    private static String code(Map<String, String> params) {
        String code = params.get("code");
        if (code == null)
            code = params.get("target");
        return code == null ? "" : code;
    }

    private void activations(HttpExchange exchange, Map<String, String> params) throws IOException {
        send(exchange, 200, list("amgactivations", central(code(params))));
    }

    private void dealer(HttpExchange exchange, Map<String, String> params) throws IOException {
        JSONObject found = null;
        for (JSONObject dealer : dealers) {
            if (dealer.optString("code").equalsIgnoreCase(code(params).trim()))
                found = dealer;
        }
        send(exchange, 200, list("dealers", found));
    }

    private void updateToken(HttpExchange exchange, Map<String, String> params, boolean add) throws IOException {
        String token = params.getOrDefault("token", "");
        String code = code(params);
        if (central(code) == null || token.isEmpty()) {
            send(exchange, 404, "{\"success\":0}");
            return;
        }
        if (add)
            tokens.computeIfAbsent(key(code), k -> new LinkedHashSet<>()).add(token);
        else if (tokens.containsKey(key(code)))
            tokens.get(key(code)).remove(token);
        send(exchange, 200, "{\"success\":1}");
    }

    private void photo(HttpExchange exchange, Map<String, String> params) throws IOException {
        JSONObject central = central(code(params));
        byte[] bytes = central == null ? null : photoData(central).get(params.getOrDefault("name", ""));
        if (bytes == null) {
            send(exchange, 404, "{\"success\":0}");
            return;
        }
        send(exchange, 200, "image/jpeg", bytes);
    }

    private void readCommands(HttpExchange exchange, Map<String, String> params) throws IOException {
        String msgid = params.getOrDefault("msgid", "");
        JSONArray list = new JSONArray();
        for (int i = 0; i < received.length(); i++) {
            JSONObject entry = received.optJSONObject(i);
            if (!msgid.isEmpty() && entry.optString("msgid").equalsIgnoreCase(msgid)) {
                JSONObject row = new JSONObject();
                put(row, "row", i + 1);
                put(row, "msgid", entry.optString("msgid"));
                put(row, "time", entry.optString("time"));
                put(row, "target", entry.optString("target"));
                put(row, "command", entry.has("command") ? entry.optString("command") : entry.optString("type"));
                put(row, "object", entry.has("object") ? entry.optString("object") : entry.optString("value1"));
                put(row, "done", entry.optInt("done"));
                list.put(row);
            }
        }
        JSONObject answer = new JSONObject();
        put(answer, "alarmtabcommands", list);
        send(exchange, 200, answer.toString());
    }

    private void writeCommand(HttpExchange exchange, Map<String, String> params) throws IOException {
        JSONObject central = central(code(params));
        if (central == null) {
            send(exchange, 404, "{\"success\":0}");
            return;
        }
        long now = System.currentTimeMillis();
        String command = params.getOrDefault("command", "");
        String object = params.getOrDefault("object", "");
        if (command.equals("arm")) {
            put(central, "state", 1);
            put(central, "last_arming_time", now);
            put(central, "activate_favorite_caption", favoriteCaption(central, object));
        } else if (command.equals("disarm")) {
            put(central, "state", 0);
            put(central, "last_disarming_time", now);
        } else {
            send(exchange, 400, "{\"success\":0}");
            return;
        }
        put(central, "last_update", now);
        JSONObject entry = receive("command", central, params, now);
        put(entry, "command", command);
        put(entry, "object", object);
        send(exchange, 200, "{\"success\":1}");
    }

    /** Keeps a command or setting the central has done, as getcommands2.php lists it. */
    private JSONObject receive(String kind, JSONObject central, Map<String, String> params, long now) {
        JSONObject entry = new JSONObject();
        put(entry, "kind", kind);
        put(entry, "target", central.optString("code"));
        put(entry, "msgid", params.getOrDefault("msgid", ""));
        put(entry, "time", params.getOrDefault("time", "" + now));
        put(entry, "done", 1);
        received.put(entry);
        return entry;
    }

    /** Caption of the favourite with that name; the first favourite's for no name. */
    private static String favoriteCaption(JSONObject central, String favorite) {
        JSONArray names = central.optJSONArray("favorites");
        JSONArray captions = central.optJSONArray("favorite_captions");
        if (names == null || captions == null)
            return "";
        for (int i = 0; i < names.length(); i++) {
            if (names.optString(i).equals(favorite))
                return captions.optString(i);
        }
        return favorite.isEmpty() ? captions.optString(0) : "";
    }

    private void writeSetting(HttpExchange exchange, Map<String, String> params) throws IOException {
        JSONObject central = central(code(params));
        if (central == null) {
            send(exchange, 404, "{\"success\":0}");
            return;
        }
        long now = System.currentTimeMillis();
        String type = params.getOrDefault("type", "");
        String setting = params.getOrDefault("setting", "");
        String value1 = params.getOrDefault("value1", "");
        String value2 = params.getOrDefault("value2", "");
        boolean applied = true;
        switch (type) {
            case "camera":
            case "bts_camera":
                addPhoto(central, now);
                break;
            case "audio_record":
                break;
            case "switch_on":
            case "switch_off":
                applied = switchSmartHome(central, value1, type.equals("switch_on"), number(value2), now);
                break;
            case "sms":
                applied = setting.equals("add") && add(central, "sms_numbers", value1, "sms_command_allowed");
                break;
            case "mail":
                applied = setting.equals("add") && add(central, "emails", value1, null);
                break;
            case "phone":
                applied = setting.equals("add") && add(central, "phone_numbers", value1, null);
                break;
            case "sensors":
                applied = setting.equals("switch") && switchSensors(central, value1);
                break;
            default:
                applied = false;
        }
        if (!applied) {
            send(exchange, 400, "{\"success\":0}");
            return;
        }
        put(central, "last_update", now);
        JSONObject entry = receive("setting", central, params, now);
        put(entry, "type", type);
        put(entry, "setting", setting);
        for (int i = 1; i <= 10; i++)
            put(entry, "value" + i, params.getOrDefault("value" + i, ""));
        send(exchange, 200, "{\"success\":1}");
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A new picture of the central's camera, named alarmzentrale_<yyyyMMddHHmmss>.jpg. */
    private void addPhoto(JSONObject central, long now) throws IOException {
        JSONArray photos = central.optJSONArray("user_photos");
        if (photos == null) {
            photos = new JSONArray();
            put(central, "user_photos", photos);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        String name;
        long time = now;
        do {
            name = "alarmzentrale_" + format.format(new Date(time)) + ".jpg";
            time += 1000;
        } while (photoData(central).containsKey(name));
        photoData(central).put(name, jpeg(photos.length()));
        photos.put(name);
    }

    /** value1 is "MID,right". */
    private static boolean switchSmartHome(JSONObject central, String value1, boolean on, int seconds, long now) {
        int mid = number(value1.split(",")[0]);
        JSONArray mids = central.optJSONArray("smart_home_mid");
        for (int i = 0; mids != null && i < mids.length(); i++) {
            if (mids.optInt(i) == mid) {
                setAt(central, "smart_home_state", i, on ? 1 : 0);
                setAt(central, "smart_home_timer", i, on ? seconds : 0);
                setAt(central, "smart_home_time", i, now);
                return true;
            }
        }
        return false;
    }

    private static void setAt(JSONObject central, String name, int index, Object value) {
        JSONArray array = central.optJSONArray(name);
        if (array == null) {
            array = new JSONArray();
            put(central, name, array);
        }
        try {
            array.put(index, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean add(JSONObject central, String name, String entry, String flags) {
        if (entry.trim().isEmpty())
            return false;
        JSONArray array = central.optJSONArray(name);
        if (array == null) {
            array = new JSONArray();
            put(central, name, array);
        }
        array.put(entry.trim());
        if (flags != null)
            setAt(central, flags, array.length() - 1, 0);
        return true;
    }

    /** value1 lists MIDs ("3,12"); each of those sensors is switched off when on, else on. */
    private static boolean switchSensors(JSONObject central, String value1) {
        JSONArray mids = central.optJSONArray("sensors_mid");
        JSONArray states = central.optJSONArray("sensors_state");
        if (mids == null || states == null)
            return false;
        boolean found = false;
        for (String part : value1.split(",")) {
            if (part.trim().isEmpty())
                continue;
            int mid = number(part);
            for (int i = 0; i < mids.length(); i++) {
                if (mids.optInt(i) == mid) {
                    setAt(central, "sensors_state", i, states.optInt(i) == 0 ? 1 : 0);
                    found = true;
                }
            }
        }
        return found;
    }
}
