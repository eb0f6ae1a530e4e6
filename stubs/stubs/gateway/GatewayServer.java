// Stands in for the carrier-billing payment gateway that com.lorvarel.internal.gateway.ApiClient
// calls (ApiUrls): an HTTPS server on 127.0.0.1 with the certificate shipped as
// res/raw/bold_certificate, which checks every MAC and walks the request chain from data.json.
// It is a billing service: every transaction stays unpaid unless a test calls markPaid.
package stubs.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayServer {

    /** The folder of this file, data.json and gateway.p12, relative to the project folder. */
    public static final String DIR = "stubs/stubs/gateway/";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final String ROOT = "/bold/api/";

    /** One payment as the gateway keeps it. Only markPaid sets paid. */
    static class Transaction {
        String tid, uid, key, price, pin, captcha, captchaNonce, status;
        JSONObject telco;
        boolean paid, committed, cancelled;
        int resends, pinFailures;
    }

    private final JSONObject data;
    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextTid = new AtomicInteger(100001);
    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
    /** Each call as "Method" or "Method:tid", in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** The answer to requestmsisdn, "P1|P2": a test may set a failed lookup. */
    public String msisdnAnswer = "1|0";

    public GatewayServer(int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(new File(DIR + "data.json").toPath()), StandardCharsets.UTF_8));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "gateway.p12")) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(ROOT, this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gateway");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts a gateway on an ephemeral port of 127.0.0.1. */
    public static GatewayServer start() throws Exception {
        GatewayServer gateway = new GatewayServer(0);
        gateway.server.start();
        return gateway;
    }

    /** The value for ApiUrls.address. */
    public String address() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/bold/api";
    }

    public void stop() {
        server.stop(0);
    }

    /** The only way a transaction becomes paid. */
    public void markPaid(String tid) {
        transactions.get(tid).paid = true;
    }

    /** The PIN the gateway sent to the subscriber for this transaction. */
    public String pin(String tid) {
        return transactions.get(tid).pin;
    }

    public String captcha(String tid) {
        return transactions.get(tid).captcha;
    }

    public String status(String tid) {
        Transaction t = transactions.get(tid);
        return t == null ? null : t.status;
    }

    public boolean isCommitted(String tid) {
        return transactions.get(tid).committed;
    }

    public boolean isCancelled(String tid) {
        return transactions.get(tid).cancelled;
    }

    /** Runs the gateway on the given port (default 8443) until the process ends. */
    public static void main(String[] args) throws Exception {
        GatewayServer gateway = new GatewayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        gateway.server.start();
        System.out.println("Gateway stand-in at " + gateway.address());
        Thread.currentThread().join();
    }

    /** A request whose MAC or ids don't check out; answered with HTTP 403. */
    private static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    /** An answer that sends the client on to another address (HTTP 302). */
    private static class Redirect {
        final String location;

        Redirect(String location) {
            this.location = location;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(ROOT.length()).split("/");
        byte[] body;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            String query = exchange.getRequestURI().getQuery();
            if (query != null) {
                // A page's query string, e.g. tid=..&RetURL=..
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    request.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
            Object answer = answer(path[0] + "/" + path[1], path, request);
            if (answer instanceof Redirect) {
                exchange.getResponseHeaders().set("Location", ((Redirect) answer).location);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (answer instanceof byte[]) {
                type = "image/png";
            } else if (answer instanceof String) {
                type = answer.toString().startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
            }
            body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Refused | JSONException | RuntimeException e) {
            code = e instanceof Refused ? 403 : 400;
            body = ("{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String method, String[] path, JSONObject q) throws Refused, JSONException, IOException {
        switch (method) {
            case "CommonApi/GetSDKVersion": {
                call("GetSDKVersion");
                checkMac(q.getString("mac"), key(q.getString("uid"), q.getString("sid")), q.getString("uid"), q.getString("sid"));
                return new JSONObject().put("P1", 1).put("P2", data.getString("version"));
            }
            case "CommonApi/GetClientInfoWithUidSid": {
                // uid / sid / appId / country / mac
                call("GetClientInfo");
                JSONObject merchant = merchant(path[2], path[3]);
                checkMac(path[6], merchant.getString("key"), path[2], path[3]);
                JSONObject info = new JSONObject();
                for (String field : new String[]{"Company", "WebSite", "BackgroundColor", "TermLink", "SupportNo", "LogoURL"}) {
                    info.put(field, merchant.getString(field));
                }
                return info;
            }
            case "CommonApi/GetTelcoListByCountry": {
                call("GetTelcoListByCountry");
                checkMac(q.getString("mac"), key(q.getString("uid"), q.getString("sid")),
                        q.getString("uid"), q.getString("sid"), q.getString("countryid"));
                JSONArray list = new JSONArray();
                JSONObject country = data.getJSONObject("countries").optJSONObject(q.getString("countryid"));
                if (country != null) {
                    JSONArray telcos = country.getJSONArray("telcos");
                    for (int i = 0; i < telcos.length(); i++) {
                        list.put(publicTelco(telcos.getJSONObject(i)));
                    }
                }
                return new JSONObject().put("TelcoList", list);
            }
            case "CommonApi/GetTelcoIdByMsisdn": {
                call("GetTelcoIdByMsisdn");
                String msisdn = q.getString("msisdn");
                checkMac(q.getString("mac"), key(q.getString("uid"), q.getString("sid")), q.getString("uid"), q.getString("sid"), msisdn);
                JSONObject countries = data.getJSONObject("countries");
                for (java.util.Iterator<String> ids = countries.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    JSONObject country = countries.getJSONObject(id);
                    JSONArray telcos = country.getJSONArray("telcos");
                    for (int i = 0; i < telcos.length(); i++) {
                        JSONArray prefixes = telcos.getJSONObject(i).getJSONArray("Prefixes");
                        for (int p = 0; p < prefixes.length(); p++) {
                            if (msisdn.startsWith(prefixes.getString(p))) {
                                return new JSONObject().put("Result", 1).put("Telco", publicTelco(telcos.getJSONObject(i)));
                            }
                        }
                    }
                    // A number of a served country whose operator is not known: the caller shows the list.
                    if (msisdn.startsWith(country.getString("dialingCode"))) {
                        return new JSONObject().put("Result", -5000);
                    }
                }
                return new JSONObject().put("Result", -5001);
            }
            case "Internal/GetApiInfo": {
                // country / telcoId / price / mac
                call("GetApiInfo");
                checkMac(path[5], data.getString("internalKey"), path[2], path[3], path[4]);
                JSONObject telco = telco(path[2], Integer.parseInt(path[3]));
                if (telco != null && contains(telco.getJSONArray("Prices"), path[4])) {
                    return new JSONObject().put("Technology", telco.getInt("Technology"));
                }
                return new JSONObject().put("P1", -1).put("P2", "Price point not found");
            }
            case "PaymentBase/Pay":
                return pay(q);
            case "PaymentBase/Redirect": {
                // The operator's page: it sends the subscriber back to the return URL with the tid.
                Transaction t = transaction(q.getString("tid"));
                call("Redirect:" + t.tid);
                return new Redirect(address() + "/PaymentBase/Return/" + q.getString("RetURL") + "?status=0&tid=" + t.tid);
            }
            case "PaymentBase/Return":
                return "<html><body></body></html>";
            case "PaymentBase/SendPIN": {
                Transaction t = transaction(q.getString("tid"));
                call("SendPIN:" + t.tid);
                checkMac(q.getString("mac"), t.key, t.uid, t.tid);
                if (t.resends >= data.getInt("resendLimit")) {
                    return new JSONObject().put("P1", -3007).put("P2", data.getInt("resendWaitMinutes") + "-" + t.resends);
                }
                t.resends++;
                t.pin = newCode(6);
                return new JSONObject().put("P1", 1).put("P2", "");
            }
            case "PaymentBase/MakePayByPIN": {
                Transaction t = transaction(q.getString("tid"));
                call("MakePayByPIN:" + t.tid);
                checkMac(q.getString("mac"), t.key, t.uid, t.tid, q.getString("pin"));
                return checkPin(t, q.getString("pin"));
            }
            case "PaymentBase/ChkTrans":
            case "PaymentBase/CommitTrans": {
                Transaction t = transaction(q.getString("tid"));
                call(path[1] + ":" + t.tid);
                checkMac(q.getString("mac"), t.key, t.uid, t.tid);
                boolean ok = t.paid && !t.cancelled;
                if (ok && path[1].equals("CommitTrans")) {
                    t.committed = true;
                }
                // -2001: the operator has not charged the subscriber.
                return new JSONObject().put("P1", ok ? 1 : -2001).put("P2", t.tid).put("P3", Double.parseDouble(t.price));
            }
            case "Internal/CancelOrder": {
                // tid / mac
                Transaction t = transaction(path[2]);
                call("CancelOrder:" + t.tid);
                checkMac(path[3], t.key, t.tid);
                t.cancelled = true;
                return new JSONObject().put("P1", 1);
            }
            case "Internal/UpdateOrderStatusByTID": {
                JSONObject order = q.getJSONObject("OrderInfo");
                String tid = order.getString("TID");
                call("UpdateOrderStatus:" + tid);
                checkMac(q.getString("SysMac"), data.getString("internalKey"), tid);
                Transaction t = transaction(tid);
                t.status = order.getString("TelcoStatus");
                return new JSONObject().put("P1", 1).put("P2", tid);
            }
            case "Internal/GetTIDForPINRedemption": {
                call("GetTIDForPINRedemption");
                String key = key(q.getString("uid"), q.getString("sid"));
                checkMac(q.getString("sysMac"), key, q.getString("telcoID"), q.getString("msisdn"), q.getString("pin"));
                if (!contains(data.getJSONArray("redeemCodes"), q.getString("pin"))) {
                    return new JSONObject().put("P1", -4000).put("P2", "");
                }
                Transaction t = newTransaction(q.getString("uid"), key, "0", null);
                return new JSONObject().put("P1", 1).put("P2", t.tid).put("P4", JSONObject.NULL).put("P5", 0);
            }
            case "CommonApi/QueryOrder": {
                Transaction t = transaction(q.getString("tid"));
                call("QueryOrder:" + t.tid);
                checkMac(q.getString("mac"), t.key, t.uid, q.getString("sid"), t.tid);
                return new JSONObject().put("P1", 1).put("Keyword2", t.telco.getString("Keyword"))
                        .put("SecKeyword2", t.tid).put("Shortcode2", t.telco.getString("ShortCode"));
            }
            case "THDCBPayment/requestmsisdn":
                // The operator's header enrichment: this machine is on no operator's network.
                call("requestmsisdn");
                return msisdnAnswer;
            case "THDCBPayment/RefreshCaptcha": {
                // tid / mac
                Transaction t = transaction(path[2]);
                call("RefreshCaptcha:" + t.tid);
                checkMac(path[3], data.getString("internalKey"), t.tid);
                return new JSONObject().put("P1", 1).put("P2", "").put("P3", newCaptcha(t));
            }
            case "THDCBPayment/Captcha": {
                // tid / nonce: the picture of the current captcha; null (404) for another tid or an older nonce.
                Transaction t = transactions.get(path[2]);
                call("Captcha:" + path[2]);
                return t != null && path[3].equals(t.captchaNonce) ? png(t.captcha) : null;
            }
            case "THDCBPayment/ValidatePurchase": {
                // tid / captcha text / mac
                Transaction t = transaction(path[2]);
                call("ValidatePurchase:" + t.tid);
                checkMac(path[4], data.getString("internalKey"), t.tid);
                return new JSONObject().put("P1", path[3].equalsIgnoreCase(t.captcha) ? 1 : -4000).put("P2", t.tid);
            }
            default:
                throw new Refused("No such method: " + method);
        }
    }

    private JSONObject pay(JSONObject q) throws Refused, JSONException {
        call("Pay");
        String uid = q.getString("uid"), sid = q.getString("sid");
        String key = key(uid, sid);
        String[] parts = {uid, sid, q.getString("oid"), q.getString("RetURL"), q.getString("Price"), q.getString("cid"),
                q.getString("Item"), q.getString("Memo"), q.getString("pkg"), q.getString("dm"), q.getString("Telcoid"),
                q.getString("msisdn"), q.getString("O"), q.getString("V")};
        checkMac(q.getString("mac"), key, parts);
        JSONObject telco = telco(q.getString("cid"), Integer.parseInt(q.getString("Telcoid")));
        if (telco == null || !contains(telco.getJSONArray("Prices"), q.getString("Price"))) {
            return new JSONObject().put("P1", "-1001");
        }
        Transaction t = newTransaction(uid, key, q.getString("Price"), telco);
        JSONObject answer = new JSONObject().put("P2", t.tid);
        switch (telco.getInt("Technology")) {
            case 2:
                return answer.put("P1", "Redirect").put("P6", address() + "/PaymentBase/Redirect")
                        .put("P7", "tid=" + t.tid + "&RetURL=" + q.getString("RetURL"));
            case 1:
                // The subscriber texts "<Keyword> <tid>" to the short code.
                return answer.put("P1", "1").put("P3", JSONObject.NULL)
                        .put("P6", telco.getString("Keyword")).put("P7", t.tid).put("P8", telco.getString("ShortCode"));
            default:
                // The PIN goes to the subscriber; with a captcha, the first step is the captcha.
                t.pin = newCode(6);
                return answer.put("P1", "1").put("P6", "").put("P7", "").put("P8", "")
                        .put("P3", telco.optBoolean("Captcha") ? newCaptcha(t) : JSONObject.NULL);
        }
    }

    private JSONObject checkPin(Transaction t, String pin) throws JSONException {
        if (pin.equals(t.pin)) {
            return new JSONObject().put("P1", 1).put("P2", t.tid).put("P3", JSONObject.NULL).put("P5", t.telco.getInt("AccType"));
        }
        t.pinFailures++;
        int attempts = data.getInt("pinAttempts");
        if (t.pinFailures >= attempts) {
            return new JSONObject().put("P1", -4000).put("P2", t.tid);
        }
        return new JSONObject().put("P1", -3006).put("P2", t.tid).put("P3", t.pinFailures + "-" + attempts);
    }

    private Transaction newTransaction(String uid, String key, String price, JSONObject telco) {
        Transaction t = new Transaction();
        t.tid = "BT" + nextTid.getAndIncrement();
        t.uid = uid;
        t.key = key;
        t.price = price;
        t.telco = telco;
        transactions.put(t.tid, t);
        return t;
    }

    private String newCaptcha(Transaction t) {
        t.captcha = newCode(5);
        t.captchaNonce = newCode(8);
        return address() + "/THDCBPayment/Captcha/" + t.tid + "/" + t.captchaNonce;
    }

    /** The code in black on white, as a PNG. */
    private static byte[] png(String code) throws IOException {
        BufferedImage image = new BufferedImage(130, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 130, 50);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
        g.drawString(code, 15, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String newCode(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    private void call(String name) {
        calls.add(name);
    }

    private Transaction transaction(String tid) throws Refused {
        Transaction t = transactions.get(tid);
        if (t == null) {
            throw new Refused("Unknown transaction " + tid);
        }
        return t;
    }

    private JSONObject merchant(String uid, String sid) throws Refused, JSONException {
        JSONArray merchants = data.getJSONArray("merchants");
        for (int i = 0; i < merchants.length(); i++) {
            JSONObject merchant = merchants.getJSONObject(i);
            if (merchant.getString("uid").equals(uid) && merchant.getString("sid").equals(sid)) {
                return merchant;
            }
        }
        throw new Refused("Unknown merchant " + uid + "/" + sid);
    }

    private String key(String uid, String sid) throws Refused, JSONException {
        return merchant(uid, sid).getString("key");
    }

    private JSONObject telco(String country, int telcoId) throws JSONException {
        JSONObject c = data.getJSONObject("countries").optJSONObject(country);
        if (c != null) {
            JSONArray telcos = c.getJSONArray("telcos");
            for (int i = 0; i < telcos.length(); i++) {
                if (telcos.getJSONObject(i).getInt("TelcoID") == telcoId) {
                    return telcos.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The fields an operator list shows; prices, prefixes and short codes stay with the gateway. */
    private static JSONObject publicTelco(JSONObject telco) throws JSONException {
        JSONObject shown = new JSONObject();
        for (String field : new String[]{"TelcoName", "TelcoID", "Country", "DefaultMethodWithAID", "Technology", "DoubleOptIn"}) {
            shown.put(field, telco.get(field));
        }
        return shown;
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The MAC is the lowercase hex MD5 of the parts followed by the key. */
    private static void checkMac(String mac, String key, String... parts) throws Refused {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            text.append(part);
        }
        text.append(key);
        if (!md5(text.toString()).equals(mac)) {
            throw new Refused("MAC mismatch");
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
