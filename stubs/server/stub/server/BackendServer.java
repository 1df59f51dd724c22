// 示例App后端的替身：一个普通的本地程序，按App自己发出的请求写成（HTTP 接口、网页、中继服务器和净化器热点）。
// Plain stand-in for the app's backend, relay and purifier, written from the app's own calls.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 启动 HTTP 后端、中继(7777)和净化器热点替身。
 * 命令行：java stub.server.BackendServer [端口, 默认8080] [净化器端口, 默认端口+1] [seed.json 路径]
 * 测试：BackendServer.ensureStarted() 在空闲端口上启动一次，并设置 yaotong.host。
 */
public class BackendServer {
    public static final int RELAY_PORT = 7777;

    private static BackendServer instance;

    final Api api;
    final Pages pages;
    final Devices devices;
    private HttpServer http;

    private BackendServer(String seedJson) {
        api = new Api(seedJson);
        pages = new Pages(api);
        devices = new Devices(api.hotspotAir());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int purifierPort = args.length > 1 ? Integer.parseInt(args[1]) : port + 1;
        String seed = args.length > 2 ? new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8) : readSeed();
        BackendServer server = new BackendServer(seed);
        server.start("0.0.0.0", port, purifierPort);
        System.out.println("后端: http://127.0.0.1:" + server.port() + "/  (App 设置 -Dyaotong.host=http://<本机IP>:" + server.port() + "/)");
        System.out.println("中继: 端口 " + RELAY_PORT + "    净化器热点: 端口 " + server.purifierPort());
        new CountDownLatch(1).await();
    }

    /** 第一次调用时在 127.0.0.1 的空闲端口启动全部替身（守护线程），之后返回同一个实例。 */
    public static synchronized BackendServer ensureStarted() {
        if (instance == null) {
            final BackendServer server = new BackendServer(readSeed());
            // 在守护线程里启动，HTTP 分发线程会继承守护属性
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        server.start("127.0.0.1", 0, 0);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (server.http == null) {
                throw new IllegalStateException("后端替身启动失败");
            }
            System.setProperty("yaotong.host", "http://127.0.0.1:" + server.port() + "/");
            instance = server;
        }
        return instance;
    }

    private void start(String bindHost, int port, int purifierPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(bindHost, port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(Devices.DAEMON);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        try {
            devices.startRelay(new ServerSocket(RELAY_PORT, 50, java.net.InetAddress.getByName(bindHost)));
        } catch (IOException e) {
            System.err.println("中继端口 " + RELAY_PORT + " 不可用，未启动中继: " + e);
        }
        devices.startPurifier(new ServerSocket(purifierPort, 50, java.net.InetAddress.getByName(bindHost)));
    }

    static String readSeed() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("找不到 /seed.json");
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int purifierPort() {
        return devices.purifierPort();
    }

    /** 控制台上为这个号码打印过的最后一个验证码（短信网关的替身）。 */
    public String lastSmsCode(String phone) {
        return api.lastSmsCode(phone);
    }

    /** 中继收到的某台净化器（公司+产品序列号+出厂号，36位十六进制）的最后一帧，大写十六进制；没有则 null。 */
    public String relayState(String companyProductFactory) {
        return devices.relayState(companyProductFactory);
    }

    /** 净化器热点替身收到的热点名称和密码。 */
    public String purifierSsid() {
        return devices.ssid;
    }

    public String purifierPassword() {
        return devices.password;
    }

    // ---------------- HTTP ----------------

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = new Req(ex);
            resp = api.handle(req);
            if (resp == null) resp = pages.handle(req);
            if (resp == null) resp = Resp.json(404, Api.errorJson(404, "Not Found", "没有这个地址：" + req.path));
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.json(500, Api.errorJson(500, "Internal Server Error", String.valueOf(e)));
        }
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        byte[] body = "HEAD".equals(ex.getRequestMethod()) ? new byte[0] : resp.body;
        ex.sendResponseHeaders(resp.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** 一个上传的文件。 */
    static class Upload {
        String fileName;
        String contentType;
        byte[] data;
    }

    /** 解析好的请求：路径（不带开头的 /）、参数（查询串、表单、multipart，名字不分大小写）、上传文件、令牌。 */
    static class Req {
        final String method;
        final String path;
        final String lower;
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, Upload> files = new LinkedHashMap<>();
        final String token;
        final String base;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath();
            path = decode(p.startsWith("/") ? p.substring(1) : p);
            lower = path.toLowerCase();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
            token = findToken(ex.getRequestHeaders().getFirst("Cookie"), ex.getRequestHeaders().getFirst("Authorization"));
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        /** 路径最后一段，如 api/LinqBBS/Up/{bbsId} 的 bbsId。 */
        String last() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        private static String findToken(String cookie, String authorization) {
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(".AuthCookie") && !kv[1].isEmpty()) return kv[1];
                }
            }
            if (authorization != null && authorization.toLowerCase().startsWith("basic ")) {
                return authorization.substring(6).trim();
            }
            return null;
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = decode(i < 0 ? pair : pair.substring(0, i));
                String v = i < 0 ? "" : decode(pair.substring(i + 1));
                params.put(k, v);
            }
        }

        private void parseMultipart(byte[] body, String type) {
            String boundary = null;
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
            }
            if (boundary == null) return;
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // \r\n
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0) break;
                int next = indexOf(body, delim, headEnd + 4);
                if (next < 0) break;
                int end = next - 2; // 去掉分隔符前的 \r\n
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = null, fileName = null, ctype = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    String l = line.toLowerCase();
                    if (l.startsWith("content-disposition:")) {
                        name = attr(line, "name");
                        fileName = attr(line, "filename");
                    } else if (l.startsWith("content-type:")) {
                        ctype = line.substring(13).trim();
                    }
                }
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                if (name != null) {
                    if (fileName != null) {
                        Upload u = new Upload();
                        u.fileName = fileName;
                        u.contentType = ctype;
                        u.data = data;
                        files.put(name, u);
                    } else {
                        params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String header, String key) {
            for (String part : header.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return s;
            }
        }
    }

    /** 回复：状态码、类型、正文和附加的头。 */
    static class Resp {
        int status = 200;
        String contentType;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Resp json(int status, String json) {
            Resp r = new Resp();
            r.status = status;
            r.contentType = "application/json; charset=utf-8";
            r.body = json.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp html(int status, String html) {
            Resp r = new Resp();
            r.status = status;
            r.contentType = "text/html; charset=utf-8";
            r.body = html.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp bytes(String contentType, byte[] data) {
            Resp r = new Resp();
            r.contentType = contentType;
            r.body = data;
            return r;
        }

        static Resp redirect(String location) {
            Resp r = html(302, "<html><body><a href=\"" + location + "\">" + location + "</a></body></html>");
            r.headers.put("Location", location);
            return r;
        }

        Resp header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
