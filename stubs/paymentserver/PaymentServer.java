// Stand-in for the game's payment server (not rebuilt): answers the price table, new orders and a device's
// non-consumables from a properties file that a user edits (see items.properties).
// Run: java stubs/paymentserver/PaymentServer.java [port] [data file]
package paymentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class PaymentServer {
    private static final AtomicLong sTradeNo = new AtomicLong(System.currentTimeMillis());

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18600, args.length > 1 ? args[1] : "stubs/paymentserver/items.properties");
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Properties data = new Properties();
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
                data.load(in);
            }
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String body = Answer(exchange.getRequestURI().getPath(), query, data);
            byte[] bytes = (body == null ? "unknown item" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Payment server stand-in on http://localhost:" + port + "/ with " + dataFile);
        return server;
    }

    /** The answer's JSON, or null for an unknown item or path. */
    static String Answer(String path, Map<String, String> query, Properties data) {
        Map<String, String> answer = new LinkedHashMap<>();
        if (path.equals("/price")) {
            for (String key : new TreeSet<>(data.stringPropertyNames())) {
                if (key.startsWith("item.")) {
                    answer.put(key.substring(5), data.getProperty(key).split(",")[0]);
                }
            }
        } else if (path.equals("/nonconsumables")) {
            for (String item : data.getProperty("owned." + query.get("device"), "").split(",")) {
                String[] fields = data.getProperty("item." + item.trim(), "").split(",");
                if (fields.length > 1 && fields[1].equals("nonconsumable")) {
                    answer.put(item.trim(), fields[0]);
                }
            }
        } else if (path.equals("/order") && data.getProperty("item." + query.get("item")) != null) {
            String[] fields = data.getProperty("item." + query.get("item")).split(",");
            String tradeNo = "T" + sTradeNo.incrementAndGet();
            answer.put("tradeNo", tradeNo);
            answer.put("amount", fields[0]);
            answer.put("payment", fields[2]);
            if (fields[2].equals("wx")) {
                answer.put("partnerId", data.getProperty("wx.partner_id", ""));
                // The prepay id is built here from the trade number, and the sign below is the hex
                // of the answer map's String hashCode. WeChat Pay instead issues the prepay id
                // from its own order API and expects a sign computed over the sorted fields with
                // the merchant's API key.
                answer.put("prepayId", "wx" + tradeNo);
                answer.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
                answer.put("timeStamp", Long.toString(System.currentTimeMillis() / 1000));
                answer.put("packageValue", "Sign=WXPay");
                answer.put("sign", Integer.toHexString(answer.toString().hashCode()));
            } else {
                answer.put("orderInfo", "out_trade_no=" + tradeNo + "&total_amount=" + fields[0] + "&subject=" + query.get("item"));
            }
        } else {
            return null;
        }
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, String> entry : answer.entrySet()) {
            json.append(json.length() == 0 ? "{" : ",").append('"').append(entry.getKey()).append("\":\"").append(entry.getValue()).append('"');
        }
        return json.length() == 0 ? "{}" : json.append('}').toString();
    }
}
