// Stands in for the app's backend (every host in stubs/hosts): one HTTPS server on port 443 of the loopback
// address, answering by path whatever the host, and one HTTP server on port 80 that refuses every request (403).
// The state comes from stubs/data.json (or the file named by -Dbackend.data); the area classes (LoginApi,
// ProgramApi, VoteApi, ScaleApi, AfterApi) register their routes here. Start: Backend.CF_start() from the tests,
// or main().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** What a route does with a request: it returns a JSONObject/JSONArray (sent as JSON), a String (HTML or plain text) or a byte[] (an image). */
    public interface Route {
        Object CF_answer(Request p_req) throws Exception;
    }

    /** A route of one program: the request's tsNo (data, or the form of a page) names it. */
    public interface ProgramRoute {
        Object CF_answer(JSONObject p_program, Request p_req) throws Exception;
    }

    /** One request as the app sends it: the form pairs (query string, form body or multipart text parts), the JSON of `data`, and the uploaded files. */
    public static final class Request {
        public String path;
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public JSONObject data = new JSONObject();
    }

    public static final String DIR = System.getProperty("backend.dir", "stubs");

    /** The data file as loaded (company, accounts, teams with members and their replies, scales, videos, marketVersion); routes may change it. */
    public static JSONObject data;
    /** The programs, one JSONObject each (seeded from the data file's "programs"); each area adds its own keys. */
    public static final List<JSONObject> programs = new ArrayList<>();
    /** Files served by path besides those under stubs/ (e.g. uploaded photos). */
    public static final Map<String, byte[]> files = new HashMap<>();

    private static final Map<String, Route> routes = new HashMap<>();
    private static int lastNo = 1000;

    public static void main(String[] p_args) throws Exception {
        CF_start();
        System.out.println("backend stand-in running on ports 80 and 443");
    }

    /** Starts both servers once per JVM; returns at once when they already run (another class loader, or the README command). */
    public static synchronized void CF_start() throws Exception {
        if (System.getProperty("backend.started") != null) {
            return;
        }
        CF_load();
        try {
            InetAddress tmp_host = InetAddress.getLoopbackAddress();
            HttpServer tmp_http = HttpServer.create(new InetSocketAddress(tmp_host, 80), 0);
            HttpsServer tmp_https = HttpsServer.create(new InetSocketAddress(tmp_host, 443), 0);
            tmp_https.setHttpsConfigurator(new HttpsConfigurator(CF_tls()));
            tmp_http.createContext("/", Backend::CF_handle);
            tmp_https.createContext("/", Backend::CF_handle);
            tmp_http.start();
            tmp_https.start();
        } catch (BindException e) {
            System.out.println("backend stand-in: ports taken, using the running one");
        }
        System.setProperty("backend.started", "true");
    }

    /** Loads the data file and asks every area for its routes. */
    public static synchronized void CF_load() throws Exception {
        data = CF_readData();
        programs.clear();
        JSONArray tmp_programs = data.optJSONArray("programs");
        for (int i = 0; tmp_programs != null && i < tmp_programs.length(); i++) {
            programs.add(tmp_programs.getJSONObject(i));
        }
        routes.clear();
        LoginApi.CF_register();
        ProgramApi.CF_register();
        VoteApi.CF_register();
        ScaleApi.CF_register();
        AfterApi.CF_register();
    }

    /** The data file, freshly read (the served state is `data`). */
    public static JSONObject CF_readData() throws Exception {
        String tmp_path = System.getProperty("backend.data", DIR + "/data.json");
        return new JSONObject(new String(Files.readAllBytes(new File(tmp_path).toPath()), StandardCharsets.UTF_8));
    }

    /** Sets the path's route; returns the one it replaces (null when none). */
    public static Route CF_route(String p_path, Route p_route) {
        return routes.put(p_path, p_route);
    }

    /** A route of one program; an unknown tsNo answers CF_noProgram(), or a page for a WebView post. */
    public static void CF_route(String p_path, ProgramRoute p_route) {
        CF_route(p_path, p_req -> {
            boolean tmp_flagPage = p_req.form.containsKey("tsNo");
            JSONObject tmp_program = CF_program(tmp_flagPage ? Integer.parseInt(p_req.form.get("tsNo")) : p_req.data.optInt("tsNo"));
            if (tmp_program == null) {
                return tmp_flagPage ? CF_page("프로그램을 찾을 수 없습니다.", "") : CF_noProgram();
            }
            return p_route.CF_answer(tmp_program, p_req);
        });
    }

    // ---- replies

    public static JSONObject CF_ok(Object p_data) throws Exception {
        JSONObject tmp_reply = new JSONObject().put("flagOk", true);
        return p_data == null ? tmp_reply : tmp_reply.put("data", p_data);
    }

    public static JSONObject CF_fail(String p_msg, int p_num) throws Exception {
        return new JSONObject().put("flagOk", false).put("errorMsg", p_msg).put("errorCode", "E" + p_num).put("errorNum", p_num);
    }

    public static JSONObject CF_noProgram() throws Exception {
        return CF_fail("프로그램을 찾을 수 없습니다.", 3);
    }

    /** A plain HTML page on one line. */
    public static String CF_page(String p_title, String p_body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p_title + "</title></head><body><h1>"
                + p_title + "</h1>" + p_body + "</body></html>").replace("\n", " ");
    }

    // ---- state

    public static JSONObject CF_program(int p_tsNo) throws Exception {
        for (JSONObject tmp_program : programs) {
            if (tmp_program.getInt("tsNo") == p_tsNo) {
                return tmp_program;
            }
        }
        return null;
    }

    public static JSONObject CF_team(int p_teamNo) throws Exception {
        JSONArray tmp_teams = data.getJSONArray("teams");
        for (int i = 0; i < tmp_teams.length(); i++) {
            if (tmp_teams.getJSONObject(i).getInt("teamNo") == p_teamNo) {
                return tmp_teams.getJSONObject(i);
            }
        }
        return null;
    }

    /** A new number, unique in this run (tsNo, ansNo, resultNo, afterNo ...). */
    public static synchronized int CF_newNo() {
        return ++lastNo;
    }

    public static String CF_today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // ---- transport

    private static synchronized void CF_handle(HttpExchange p_exchange) {
        try {
            Request tmp_req = CF_read(p_exchange);
            Route tmp_route = routes.get(tmp_req.path);
            Object tmp_answer = "HTTPS only";
            int tmp_code = 403;
            // The backend takes nothing over plain HTTP: no route runs there.
            if (p_exchange instanceof HttpsExchange) {
                tmp_code = 200;
                try {
                    tmp_answer = tmp_route != null ? tmp_route.CF_answer(tmp_req) : CF_file(tmp_req.path);
                } catch (Exception e) {
                    e.printStackTrace();
                    tmp_answer = CF_fail("stand-in: " + e, 99);
                }
                if (tmp_answer == null) {
                    tmp_code = 404;
                    tmp_answer = "no route " + tmp_req.path;
                }
            }
            byte[] tmp_bytes;
            String tmp_type;
            if (tmp_answer instanceof byte[]) {
                tmp_bytes = (byte[]) tmp_answer;
                tmp_type = URLConnection.guessContentTypeFromName(tmp_req.path);
            } else {
                String tmp_text = tmp_answer.toString();
                tmp_bytes = tmp_text.getBytes(StandardCharsets.UTF_8);
                tmp_type = tmp_answer instanceof String ? (tmp_text.startsWith("<") ? "text/html" : "text/plain") : "application/json";
                tmp_type += "; charset=utf-8";
            }
            p_exchange.getResponseHeaders().set("Content-Type", tmp_type == null ? "application/octet-stream" : tmp_type);
            p_exchange.sendResponseHeaders(tmp_code, tmp_bytes.length);
            OutputStream tmp_out = p_exchange.getResponseBody();
            tmp_out.write(tmp_bytes);
            tmp_out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            p_exchange.close();
        }
    }

    /** An uploaded file, or a file under stubs/ for paths starting with /images/. */
    private static byte[] CF_file(String p_path) throws Exception {
        if (files.containsKey(p_path)) {
            return files.get(p_path);
        }
        File tmp_file = new File(DIR, p_path);
        return p_path.startsWith("/images/") && !p_path.contains("..") && tmp_file.isFile() ? Files.readAllBytes(tmp_file.toPath()) : null;
    }

    private static Request CF_read(HttpExchange p_exchange) throws Exception {
        Request tmp_req = new Request();
        tmp_req.path = p_exchange.getRequestURI().getPath();
        byte[] tmp_body = p_exchange.getRequestBody().readAllBytes();
        String tmp_type = p_exchange.getRequestHeaders().getFirst("Content-Type");
        String tmp_query = p_exchange.getRequestURI().getRawQuery();
        if (tmp_query != null) {
            CF_readForm(tmp_req, tmp_query);
        }
        if (tmp_type != null && tmp_type.startsWith("multipart/form-data")) {
            CF_readMultipart(tmp_req, tmp_body, tmp_type.substring(tmp_type.indexOf("boundary=") + 9).trim());
        } else {
            CF_readForm(tmp_req, new String(tmp_body, StandardCharsets.UTF_8));
        }
        if (tmp_req.form.containsKey("data")) {
            tmp_req.data = new JSONObject(tmp_req.form.get("data"));
        }
        return tmp_req;
    }

    /** `a=1&b=2`; empty pairs (the app's leading &) are skipped. */
    private static void CF_readForm(Request p_req, String p_text) throws Exception {
        for (String tmp_pair : p_text.split("&")) {
            int tmp_eq = tmp_pair.indexOf('=');
            if (tmp_eq > 0) {
                p_req.form.put(tmp_pair.substring(0, tmp_eq), URLDecoder.decode(tmp_pair.substring(tmp_eq + 1), "UTF-8"));
            }
        }
    }

    /** Parts split at `--boundary`; the closing `--` may be missing. Parts with a filename go to files, the rest to form. */
    private static void CF_readMultipart(Request p_req, byte[] p_body, String p_boundary) {
        String tmp_all = new String(p_body, StandardCharsets.ISO_8859_1);
        for (String tmp_part : tmp_all.split(java.util.regex.Pattern.quote("--" + p_boundary))) {
            int tmp_split = tmp_part.indexOf("\r\n\r\n");
            if (tmp_split < 0) {
                continue;
            }
            String tmp_head = tmp_part.substring(0, tmp_split);
            String tmp_content = tmp_part.substring(tmp_split + 4);
            if (tmp_content.endsWith("\r\n")) {
                tmp_content = tmp_content.substring(0, tmp_content.length() - 2);
            }
            java.util.regex.Matcher tmp_name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(tmp_head);
            if (!tmp_name.find()) {
                continue;
            }
            byte[] tmp_bytes = tmp_content.getBytes(StandardCharsets.ISO_8859_1);
            if (tmp_head.contains("filename=")) {
                p_req.files.put(tmp_name.group(1), tmp_bytes);
            } else {
                p_req.form.put(tmp_name.group(1), new String(tmp_bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** The TLS key and certificate; made with keytool when missing, naming every host of the hosts file. The same file is the client's trust store. */
    private static SSLContext CF_tls() throws Exception {
        String tmp_path = System.getProperty("javax.net.ssl.trustStore", "target/backend-tls.p12");
        char[] tmp_pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        File tmp_file = new File(tmp_path);
        if (!tmp_file.exists()) {
            tmp_file.getAbsoluteFile().getParentFile().mkdirs();
            StringBuilder tmp_san = new StringBuilder("SAN=");
            for (String tmp_line : Files.readAllLines(new File(System.getProperty("jdk.net.hosts.file", DIR + "/hosts")).toPath())) {
                String[] tmp_words = tmp_line.trim().split("\\s+");
                for (int i = 1; i < tmp_words.length && !tmp_line.trim().startsWith("#"); i++) {
                    tmp_san.append(tmp_san.length() > 4 ? "," : "").append("dns:").append(tmp_words[i]);
                }
            }
            String tmp_keytool = System.getProperty("java.home") + "/bin/keytool";
            new ProcessBuilder(tmp_keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=backend stand-in", "-ext", tmp_san.toString(), "-storetype", "PKCS12",
                    "-keystore", tmp_path, "-storepass", new String(tmp_pw), "-keypass", new String(tmp_pw))
                    .inheritIO().start().waitFor();
        }
        KeyStore tmp_store = KeyStore.getInstance("PKCS12");
        try (FileInputStream tmp_in = new FileInputStream(tmp_file)) {
            tmp_store.load(tmp_in, tmp_pw);
        }
        KeyManagerFactory tmp_kmf = KeyManagerFactory.getInstance("SunX509");
        tmp_kmf.init(tmp_store, tmp_pw);
        SSLContext tmp_context = SSLContext.getInstance("TLS", "SunJSSE");
        tmp_context.init(tmp_kmf.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first, whose EC parameters break the JDK's TLS set-up: set it up once without it.
        Provider tmp_conscrypt = Security.getProvider("Conscrypt");
        if (tmp_conscrypt != null) {
            Security.removeProvider("Conscrypt");
            try {
                tmp_context.createSSLEngine();
            } finally {
                Security.insertProviderAt(tmp_conscrypt, 1);
            }
        }
        return tmp_context;
    }
}
