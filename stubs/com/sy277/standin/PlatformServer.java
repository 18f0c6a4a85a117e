// Stand-in for the platform server, written for the tests and the example: not the real server.
// 平台服务端的替身，只用JDK，可在测试中启动，也可单独运行：
//   java -cp target/classes com.sy277.standin.PlatformServer [port]
package com.sy277.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sy277.sdk.api.Constant;
import com.sy277.sdk.encrypt.MD5Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class PlatformServer {

    // HostHelper 比较的 ok.txt 内容
    public static final String OK_TXT = "{\"state\":\"ok\",\"msg\":\"ok\",\"data\":\"\"}";

    // RSAEncrypt.pub 对应的私钥（Base64 PKCS#8）
    private static final String PRIVATE_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDLmroYbwuXZR2E" +
            "GP+XYFTOx84ihYlgwN8AJpCEdlGZj358ISQj9Eq3LGIzqLMKtCBrykvMdrLbnge5" +
            "xgIJJtfEWQN6uBUrr+w/tX1U1ta8Cd/7hCxlQ6nF4UKzGL1XHLDgqU5NXGVVCpqt" +
            "DiIoUQiWvUERT5YT5UijygangLCtzmlPrcCXRMasLaPCz3deLo7Q2Mf/m1X103+L" +
            "7cYXF64lNztVB3GhpHCvQiCtNDz3gfrX5SgVVjshNY1LjC2MX7QIgEt4KcmUks3a" +
            "YUgIb6MfBkiZiDRu15DQU79+YWflV9AyY5uWUkNeWdGN421z1PC86koIzWJmp8NK" +
            "HkTdjWhlAgMBAAECggEAC7D6kykbOgoPIBT8ZkGclRQhmNdgrFre40gTn9uYc3Ar" +
            "M+8GP39JZAvLJsq+3zQ5MV9YK2k8e4JvUKJXXxWpKafv3HXiF1RehUkDZaIBiiIq" +
            "B6wPDZCNWOTGuviGdNBbssbeDXCrC+9UMvA/E2AV1WwQJrGSfVl66pbQ+4DXBF/d" +
            "7+nSh7eRUxmO+PGTj/8f/mtY6IyPwbBDCSDPB/jCw73pwmLzulGiJ7TvBAPzDf8u" +
            "vWhdSGdfWZ7qp3JsnTF7T/Kt4dVl50Q/2613+guOUq1g0/DTo43+6MaV77YXbjbS" +
            "6EYHAByJnQsV1gCxyeIG5WQ9diFAQ9o0cvRwR3OLgQKBgQDpUxwjTrYbxosFUt0o" +
            "w1RTif3p+Uz58koxXaBS6oWTGygWK2RqljAAqbYRSJu05SOKf+T1HBn50iQr+HdU" +
            "wx7bArJe+yxxKMXk9+6bUH9kRvvu/CLnqtDoz/ZtNHwARMBNwyTAkeIrgL57tb/e" +
            "oRx0gwm96senTBRPKHPbJiIFgQKBgQDfZDTL3JwiSe5TxzzqG6oe326HtNAH4dyw" +
            "vdCK8n2LrHW6j+ILzh8eCzilDeYPS3Gfh+a11oOutm7HUn9092/JF6C7Wvlzp4i9" +
            "Jgs67TNp1nH0KnjEWNdlvgoK9bqJ3/DnolIa+Dl8n8Y77/IvXCV2IFLxjaf2uMpL" +
            "3bcMyHR85QKBgEiYkk2uBN1ZhhHO+X7gX5FqgvVUmw29xDXd4q9JxuvBbFSRhbng" +
            "Juld5Ic2JzQ+gzNpnaxh5Pck2hpQQZi+6Q/NpAAHeIlw3TnjpnrureReba6rBpU8" +
            "QaneYtcRmG9g9NB9IidEfLF6akoFf8BeMoNR7isILLyx4DPM61dJYxaBAoGABNVc" +
            "NxT849kJqRJkhQQ4OBbJg3IsFh+S8NgKjRcWFFGU8oZuc6bwEWxYu2mDks0lFjiQ" +
            "i1qq2rrjxrhIPbWk24sBVUxwnUoAsWcDUzESrbWQHaJVnpn1fyQPf5E1igooYjqm" +
            "4CKCy+mBFobojJHH1bh5UvSnr7Tr25xee45SxukCgYEA3+NzgHDaqnazGPXQ7BLD" +
            "OFjrby+CzJ5mjzBb5ZS3P41MW/UiRAO38zk5AmZowy7v1byRtLlNmE/XEBZqrSBr" +
            "og2a/KW5O+Bs6o4LC0M2FCx9l430CvscwTIdv0Rp6bdDEZ2/jWLvOPQr0xpxeTQP" +
            "gNST7JbxLh0oZHTpY5klgP8=";

    private static final String[] APIS = {Constant.INIT, Constant.GET_USER_CERTIFICATION,
            Constant.UPDATE_USER_GAME_ONLINE, Constant.REFRESH_GAME_DATA};

    private final int wantedPort;
    private HttpServer server;
    private ExecutorService executor;
    private volatile String appKey = "test_appkey";

    // 每个接口：答复 data 里的值（覆盖默认值，null 表示去掉该字段）、state/msg、原样答复、收到的字段
    private final Map<String, Map<String, Object>> values = new ConcurrentHashMap<>();
    private final Map<String, String[]> states = new ConcurrentHashMap<>();
    private final Map<String, String> rawAnswers = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public PlatformServer() {
        this(0);
    }

    public PlatformServer(int port) {
        this.wantedPort = port;
        for (String api : APIS) {
            values.put(api, Collections.synchronizedMap(new LinkedHashMap<String, Object>()));
            received.put(api, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        }
    }

    public synchronized PlatformServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    // 填入 Constant.HTTP_URLS 的 host
    public String getHost() {
        return "localhost:" + getPort();
    }

    public String getBaseUrl() {
        return "http://sdk." + getHost() + "/";
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * 设置接口答复 data 里的一个值。value 可为 String、Number、Boolean、rawJson(..)，
     * null 表示答复中去掉这个字段。GET_USER_CERTIFICATION 的 online_duration 放在 info 里。
     */
    public void put(String api, String key, Object value) {
        values.get(api).put(key, value);
    }

    // 设置接口答复的 state 与 msg（默认 ok/ok）
    public void setState(String api, String state, String msg) {
        states.put(api, new String[]{state, msg});
    }

    // 接口（如 "api/init"、"ok.txt"）改为原样答复 body，null 恢复正常答复
    public void setRawAnswer(String path, String body) {
        if (body == null) {
            rawAnswers.remove(path);
        } else {
            rawAnswers.put(path, body);
        }
    }

    // 替换 /files/<name> 的内容
    public void setFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    // 接口收到（解密且签名正确）的字段，按到达顺序
    public List<Map<String, String>> getRequests(String api) {
        synchronized (received.get(api)) {
            return new ArrayList<>(received.get(api));
        }
    }

    public Map<String, String> getLastRequest(String api) {
        List<Map<String, String>> list = getRequests(api);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public void clearRequests() {
        for (List<Map<String, String>> list : received.values()) {
            list.clear();
        }
    }

    // 恢复默认答复并清空收到的字段
    public void reset() {
        for (Map<String, Object> map : values.values()) {
            map.clear();
        }
        states.clear();
        rawAnswers.clear();
        files.clear();
        clearRequests();
    }

    // 原样写入JSON的值
    public static Object rawJson(String json) {
        return new RawJson(json);
    }

    private static class RawJson {
        final String json;

        RawJson(String json) {
            this.json = json;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String method = ex.getRequestMethod();
            String raw = rawAnswers.get(path);
            if ("GET".equals(method) && path.equals("ok.txt")) {
                send(ex, 200, "text/plain", (raw != null ? raw : OK_TXT).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && path.startsWith("files/")) {
                byte[] bytes = file(path.substring("files/".length()));
                if (bytes == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
                }
            } else if ("POST".equals(method) && values.containsKey(path)) {
                String answer = api(path, readAll(ex.getRequestBody()));
                send(ex, 200, "application/json; charset=utf-8",
                        (raw != null ? raw : answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // 解密、验签、记录，然后答复
    private String api(String path, String body) {
        Map<String, String> form = parse(body, true);
        String data = form.get("data");
        String token = form.get("access_token");
        if (data == null || token == null) {
            return error("missing data or access_token");
        }
        String plain;
        try {
            plain = decryptText(data, token);
        } catch (Exception e) {
            return error("decrypt failed: " + e);
        }
        if (!checkSign(plain, appKey)) {
            return error("sign error");
        }
        Map<String, String> fields = parse(plain, false);
        received.get(path).add(fields);

        String[] state = states.containsKey(path) ? states.get(path) : new String[]{"ok", "ok"};
        Map<String, Object> answer;
        if (path.equals(Constant.INIT)) {
            answer = initData(fields);
        } else if (path.equals(Constant.GET_USER_CERTIFICATION)) {
            answer = certificationData();
        } else {
            answer = overrides(path, new LinkedHashMap<String, Object>());
        }
        return "{\"state\":" + json(state[0]) + ",\"msg\":" + json(state[1]) + ",\"data\":" + json(answer) + "}";
    }

    private Map<String, Object> initData(Map<String, String> fields) {
        String base = getBaseUrl();
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("gameid", "1");
        d.put("gamename", "Test Game");
        d.put("appid", fields.get("appid"));
        d.put("pay_url", "h5/pay");
        d.put("close_url", "h5/close");
        d.put("buoy_url", "h5/buoy");
        d.put("usercenter_url", "h5/usercenter");
        d.put("trial_url", "h5/trial");
        d.put("is_show_buoy", "1");
        d.put("is_trial", 0);
        d.put("buoy_icon_remote", 1);
        d.put("buoy_iocn", base + "files/float.png");
        d.put("buoy_icon_left", base + "files/fl.png");
        d.put("buoy_icon_right", base + "files/fr.png");
        d.put("buoy_icon_top", base + "files/ft.png");
        d.put("buoy_icon_bottom", base + "files/fb.png");
        d.put("trial_icon", base + "files/trial.png");
        d.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
        d.put("andsversion", "1.0");
        d.put("andsvscode", 0);
        d.put("down_url", base + "files/update.apk");
        d.put("is_show_banner", "1");
        d.put("is_show_help", "1");
        d.put("andspackagename", "[\"com.example.app\"]");
        d.put("app_package_list", rawJson("[\"com.example.app\"]"));
        d.put("app_name", "Example App");
        d.put("app_icon", base + "files/app.png");
        d.put("app_url", base + "files/app.apk");
        d.put("quick_speed", "0");
        d.put("user_share", "");
        d = overrides(Constant.INIT, d);
        if (!d.containsKey("login_url")) {
            d.put("login_url", "h5/login?gameid=" + d.get("gameid"));
        }
        return d;
    }

    private Map<String, Object> certificationData() {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("is_check_idcard", 0);
        d.put("max_time", 5400);
        d.put("open_time_limit", 0);
        d.put("between_time", "22-8");
        d.put("description", "您尚未实名认证。根据规定，未实名用户游戏时长受限，请尽快完成实名认证。");
        d.put("description_2", "根据规定，22点至次日8点不提供游戏服务。");
        d.put("online_duration", 0);
        d = overrides(Constant.GET_USER_CERTIFICATION, d);
        Map<String, Object> info = new LinkedHashMap<>();
        if (d.containsKey("online_duration")) {
            info.put("online_duration", d.remove("online_duration"));
        }
        d.put("info", info);
        return d;
    }

    private Map<String, Object> overrides(String api, Map<String, Object> d) {
        Map<String, Object> map = values.get(api);
        synchronized (map) {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                if (e.getValue() == null) {
                    d.remove(e.getKey());
                } else {
                    d.put(e.getKey(), e.getValue());
                }
            }
        }
        return d;
    }

    private static String error(String msg) {
        return "{\"state\":\"error\",\"msg\":" + json(msg) + ",\"data\":null}";
    }

    private byte[] file(String name) throws IOException {
        byte[] bytes = files.get(name);
        if (bytes == null && name.endsWith(".png")) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xFF, 0x88, 0x00));
            g.fillRect(0, 0, 48, 48);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
        } else if (bytes == null && name.endsWith(".apk")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write("stand-in apk".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            bytes = out.toByteArray();
        }
        return bytes;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // 长度为0时须传 -1，否则是 chunked
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // k1=v1&k2=v2，decode 为 true 时对值做 URL 解码
    private static Map<String, String> parse(String text, boolean decode) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            if (decode) {
                k = URLDecoder.decode(k, StandardCharsets.UTF_8);
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            }
            map.put(k, v);
        }
        return map;
    }

    /**
     * 解开 data（页面 url 中的 data 或接口的 data 字段），字段值做 URL 解码
     * （支付、实名认证页面的 data 由 encryptPayData 生成，值是 URL 编码的）。含 sign 字段。
     */
    public static Map<String, String> decrypt(String data, String accessToken) throws Exception {
        return parse(decryptText(data, accessToken), true);
    }

    // data 的签名是否为 md5(sign 之前的明文 + appKey)
    public static boolean signOk(String data, String accessToken, String appKey) throws Exception {
        return checkSign(decryptText(data, accessToken), appKey);
    }

    // access_token -> AES key，data -> 明文 "k1=v1&...&sign=S"
    private static String decryptText(String data, String accessToken) throws Exception {
        byte[] rsa = Base64.getDecoder().decode(new String(Base64.getDecoder().decode(accessToken), StandardCharsets.US_ASCII));
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] aesKey = rsaCipher.doFinal(rsa);

        byte[] aes = Base64.getDecoder().decode(new String(Base64.getDecoder().decode(data), StandardCharsets.US_ASCII));
        Cipher aesCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aesCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        return new String(aesCipher.doFinal(aes), StandardCharsets.UTF_8);
    }

    private static boolean checkSign(String plain, String appKey) {
        int i = plain.lastIndexOf("&sign=");
        if (i < 0) {
            return false;
        }
        return MD5Utils.encode(plain.substring(0, i) + appKey).equals(plain.substring(i + "&sign=".length()));
    }

    // 简单的JSON输出
    private static String json(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        if (v instanceof RawJson) {
            return ((RawJson) v).json;
        }
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        String s = v.toString();
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        PlatformServer server = new PlatformServer(port).start();
        System.out.println("platform stand-in at " + server.getBaseUrl() + " (appkey " + server.getAppKey() + ")");
        System.out.println("host setting: " + server.getHost());
        Thread.currentThread().join();
    }
}
