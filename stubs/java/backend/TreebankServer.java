/*
 * Stand-in for the app's PHP backend (the server behind http://treebank.example/lafamilia/...,
 * http://treebank.example/api/... and the photo hosts http://treebank.example/files/... and
 * http://images.example/trees/...), which cannot be had here. It does the work of every endpoint
 * the app's Query*.java requests post to, from in-memory state, as the backend contract in
 * GUIDE.md describes. The app keeps its URLs and reaches this server through the JVM's
 * http.proxyHost/http.proxyPort, so requests may carry absolute URIs; routing uses the path only.
 * Its https:// URLs (login and registration) reach it through https.proxyHost/https.proxyPort:
 * that port answers CONNECT and joins the stream to an HTTPS side with a certificate for
 * treebank.example, made at start with the JDK's keytool; a client trusts it with sslContext().
 * Only the JDK is used, so it also runs on a plain JVM.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class TreebankServer {

    /** One planted tree as savetree.php stores it. */
    public static class Tree {
        public int treeid;
        public String name, type, location, date, time, userid;
        public String barangay, city, postalcode, country, petname;
        public double latitude, longitude;
        public String imagePath, selfiePath;
    }

    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket tunnel;
    private final SSLContext ssl;
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final List<Tree> trees = new ArrayList<>();
    private final List<Map<String, String>> surveys = new ArrayList<>();
    private final List<Map<String, String>> donations = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private int nextUserId = 1;
    private int nextTreeId = 1;
    private int nextProofId = 1;

    private TreebankServer(int port, int tunnelPort) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        ssl = selfSigned("treebank.example");
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tls.createContext("/", this::handle);
        tunnel = new ServerSocket();
        tunnel.bind(new InetSocketAddress("127.0.0.1", tunnelPort));
    }

    public static TreebankServer start(int port, int tunnelPort) {
        try {
            TreebankServer s = new TreebankServer(port, tunnelPort);
            s.server.start();
            s.tls.start();
            daemon(s::acceptTunnels);
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The HTTPS side's TLS context: a client that uses it trusts that side's certificate. */
    public SSLContext sslContext() {
        return ssl;
    }

    /** A key and a self-signed certificate for the host: the JDK makes one only with keytool. */
    private static SSLContext selfSigned(String host) throws Exception {
        char[] password = "treebank".toCharArray();
        Path dir = Files.createTempDirectory("treebank");
        File store = dir.resolve("tls.p12").toFile();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(password),
                "-alias", host, "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=" + host, "-ext", "SAN=dns:" + host)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        Files.delete(store.toPath());
        Files.delete(dir);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                daemon(() -> join(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers the client's CONNECT, then passes the bytes both ways between it and the HTTPS side. */
    private void join(Socket client) {
        try (Socket c = client; Socket target = new Socket("127.0.0.1", tls.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            // The CONNECT request ends with an empty line; the client's TLS follows it.
            for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) != -1; ) {
                last = last << 8 | b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                    target.shutdownOutput();
                } catch (IOException e) {
                    // The other direction has closed both sockets.
                }
            });
            target.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            // The client or the HTTPS side closed the connection.
        }
    }

    public synchronized List<Tree> trees() {
        return new ArrayList<>(trees);
    }

    public synchronized List<Map<String, String>> surveys() {
        return new ArrayList<>(surveys);
    }

    /** Each donation's fields as sent, except proof_donation, which holds the stored photo path. */
    public synchronized List<Map<String, String>> donations() {
        return new ArrayList<>(donations);
    }

    /** The user's fields as registered (plus "userid"), or null when unknown. */
    public synchronized Map<String, String> user(String username) {
        Map<String, String> u = users.get(username);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    public synchronized byte[] photo(String path) {
        return photos.get(path);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int tunnelPort = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        TreebankServer s = start(port, tunnelPort);
        System.out.println("TreebankServer listening on http://127.0.0.1:" + s.port()
                + ", HTTPS proxy (CONNECT) on 127.0.0.1:" + tunnelPort);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/") || path.startsWith("/trees/")) {
                byte[] jpeg = photos.get(path.substring(7));
                if (jpeg == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    send(ex, 200, "image/jpeg", jpeg);
                }
                return;
            }
            Map<String, String> p = parseForm(new String(body, StandardCharsets.UTF_8));
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, Object> answer = answer(name, p);
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                send(ex, 200, "application/json; charset=utf-8",
                        json(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8",
                    String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> answer(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "registers.php": return register(p);
            case "logins.php": return login(p);
            case "savetree.php": return saveTree(p);
            case "duplicateTreeChecker.php": return duplicateTree(p);
            case "closeTreeChecker.php": return closeTree(p);
            case "doubleTap.php": return doubleTap(p);
            case "deleteDuplicateTreeEntry.php": return deleteDuplicates(p);
            case "treeSearch.php": return treeSearch(p);
            case "searchHomeTree.php": return searchByName(p);
            case "myTrees.php": return myTrees(p);
            case "all_trees.php": return treeList(trees);
            case "lastid.php": return lastId(p);
            case "updateTree.php": return updateTree(p);
            case "fruit_bearing.php": return countType("Fruit-Bearing");
            case "non_bearing.php": return countType("Non-Bearing");
            case "survey.php": return survey(p);
            case "donation.php": return donation(p);
            case "queryBadge.php": return queryBadge(p);
            case "queryBadgeShow.php": return setUserField(p, "badge2");
            case "queryBadgeAdd.php": return setUserField(p, "badge");
            default: return null;
        }
    }

    private Map<String, Object> register(Map<String, String> p) {
        if (users.containsKey(p.get("username"))) {
            return result(false);
        }
        Map<String, String> u = new LinkedHashMap<>(p);
        u.put("userid", String.valueOf(nextUserId++));
        users.put(p.get("username"), u);
        return result(true);
    }

    private Map<String, Object> login(Map<String, String> p) {
        Map<String, String> u = users.get(p.get("username"));
        if (u == null || !u.get("password").equals(p.get("password"))) {
            return result(false);
        }
        Map<String, Object> r = result(true);
        r.put("userid", Integer.parseInt(u.get("userid")));
        r.put("fname", u.get("fname"));
        r.put("lname", u.get("lname"));
        return r;
    }

    private Map<String, Object> saveTree(Map<String, String> p) {
        Tree t = new Tree();
        t.treeid = nextTreeId++;
        t.name = p.getOrDefault("name", "");
        t.type = p.getOrDefault("type", "");
        t.location = p.getOrDefault("location", "");
        t.longitude = Double.parseDouble(p.get("longitude"));
        t.latitude = Double.parseDouble(p.get("latitude"));
        t.date = p.getOrDefault("date", "");
        t.time = p.getOrDefault("time", "");
        t.userid = p.getOrDefault("userid", "");
        t.barangay = p.getOrDefault("barangay", "");
        t.city = p.getOrDefault("city", "");
        t.postalcode = p.getOrDefault("postalcode", "");
        t.country = p.getOrDefault("country", "");
        t.petname = p.getOrDefault("petname", "");
        t.imagePath = "tree_" + t.treeid + ".jpg";
        t.selfiePath = "selfie_" + t.treeid + ".jpg";
        photos.put(t.imagePath, decode(p.get("image_path")));
        photos.put(t.selfiePath, decode(p.get("selfie_path")));
        trees.add(t);
        Map<String, String> planter = userById(t.userid);
        if (planter != null) {
            planter.put("badge", "1");
        }
        return result(true);
    }

    private Map<String, Object> duplicateTree(Map<String, String> p) {
        double lat = Double.parseDouble(p.get("latitude"));
        double lon = Double.parseDouble(p.get("longitude"));
        return result(!matching(t -> t.latitude == lat && t.longitude == lon).isEmpty());
    }

    private Map<String, Object> closeTree(Map<String, String> p) {
        double lat = Double.parseDouble(p.get("latitude"));
        double lon = Double.parseDouble(p.get("longitude"));
        return result(!matching(t -> metres(lat, lon, t.latitude, t.longitude) <= 1.0).isEmpty());
    }

    private Map<String, Object> doubleTap(Map<String, String> p) {
        String where = p.get("treelocation");
        return result(!matching(t -> ("" + t.latitude + t.longitude).equals(where)).isEmpty());
    }

    private Map<String, Object> deleteDuplicates(Map<String, String> p) {
        double lat = Double.parseDouble(p.get("latitude"));
        double lon = Double.parseDouble(p.get("longitude"));
        boolean first = true;
        for (Iterator<Tree> it = trees.iterator(); it.hasNext(); ) {
            Tree t = it.next();
            if (t.latitude == lat && t.longitude == lon) {
                if (first) {
                    first = false;
                } else {
                    it.remove();
                }
            }
        }
        return result(true);
    }

    private Map<String, Object> treeSearch(Map<String, String> p) {
        double lat = Double.parseDouble(p.get("latitude"));
        double lon = Double.parseDouble(p.get("longitude"));
        return treeList(matching(t -> metres(lat, lon, t.latitude, t.longitude) <= 1000.0));
    }

    private Map<String, Object> searchByName(Map<String, String> p) {
        String query = p.get("name").toLowerCase(Locale.ROOT);
        return treeList(matching(t -> t.name.toLowerCase(Locale.ROOT).contains(query)));
    }

    private Map<String, Object> myTrees(Map<String, String> p) {
        return treeList(matching(t -> t.userid.equals(p.get("userid"))));
    }

    private Map<String, Object> lastId(Map<String, String> p) {
        List<Tree> own = matching(t -> t.userid.equals(p.get("userid")));
        if (own.isEmpty()) {
            return result(false);
        }
        Map<String, Object> r = result(true);
        r.put("treeid", own.get(own.size() - 1).treeid);
        return r;
    }

    private Map<String, Object> updateTree(Map<String, String> p) {
        for (Tree t : trees) {
            if (String.valueOf(t.treeid).equals(p.get("treeid"))
                    && t.userid.equals(p.get("userid"))) {
                photos.put(t.imagePath, decode(p.get("image_path")));
                photos.put(t.selfiePath, decode(p.get("selfie_path")));
                return result(true);
            }
        }
        return result(false);
    }

    private Map<String, Object> countType(String type) {
        Map<String, Object> r = result(true);
        r.put("itemcount", matching(t -> type.equals(t.type)).size());
        return r;
    }

    private Map<String, Object> survey(Map<String, String> p) {
        surveys.add(new LinkedHashMap<>(p));
        return result(true);
    }

    private Map<String, Object> donation(Map<String, String> p) {
        Map<String, String> d = new LinkedHashMap<>(p);
        String proofPath = "proof_" + nextProofId++ + ".jpg";
        photos.put(proofPath, decode(p.get("proof_donation")));
        d.put("proof_donation", proofPath);
        donations.add(d);
        return result(true);
    }

    private Map<String, Object> queryBadge(Map<String, String> p) {
        Map<String, String> u = userById(p.get("userid"));
        if (u == null) {
            return result(false);
        }
        Map<String, Object> r = result(true);
        r.put("badge", Integer.parseInt(u.get("badge")));
        r.put("badge2", u.get("badge2"));
        return r;
    }

    private Map<String, Object> setUserField(Map<String, String> p, String field) {
        Map<String, String> u = userById(p.get("userid"));
        if (u == null) {
            return result(false);
        }
        u.put(field, p.get(field));
        return result(true);
    }

    /** The stored trees that pass the test, in the order they were planted. */
    private List<Tree> matching(Predicate<Tree> test) {
        List<Tree> found = new ArrayList<>();
        for (Tree t : trees) {
            if (test.test(t)) {
                found.add(t);
            }
        }
        return found;
    }

    /** success false when empty; else itemcount is the last index and row i has the _i fields. */
    private Map<String, Object> treeList(List<Tree> list) {
        if (list.isEmpty()) {
            return result(false);
        }
        Map<String, Object> r = result(true);
        r.put("itemcount", list.size() - 1);
        for (int i = 0; i < list.size(); i++) {
            Tree t = list.get(i);
            Map<String, String> planter = userById(t.userid);
            r.put("treeid_" + i, String.valueOf(t.treeid));
            r.put("name_" + i, t.name);
            r.put("type_" + i, t.type);
            r.put("location_" + i, t.location);
            r.put("longitude_" + i, Double.toString(t.longitude));
            r.put("latitude_" + i, Double.toString(t.latitude));
            r.put("date_" + i, t.date);
            r.put("time_" + i, t.time);
            r.put("userid_" + i, t.userid);
            r.put("image_path_" + i, t.imagePath);
            r.put("selfie_path_" + i, t.selfiePath);
            r.put("fname_" + i, planter == null ? "" : planter.get("fname"));
            r.put("lname_" + i, planter == null ? "" : planter.get("lname"));
        }
        return r;
    }

    private Map<String, String> userById(String userid) {
        for (Map<String, String> u : users.values()) {
            if (u.get("userid").equals(userid)) {
                return u;
            }
        }
        return null;
    }

    /** Great-circle distance in metres (haversine). */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
    }

    private static Map<String, Object> result(boolean success) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", success);
        return r;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Writes a flat object: booleans and numbers as they are, anything else as a JSON string. */
    private static String json(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            quote(sb, e.getKey());
            sb.append(':');
            Object v = e.getValue();
            if (v instanceof Boolean || v instanceof Number) {
                sb.append(v);
            } else if (v == null) {
                sb.append("null");
            } else {
                quote(sb, v.toString());
            }
        }
        return sb.append('}').toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
