/*
 * Stand-in for the two product lookup services, which can't be reached here: an HTTP server on
 * 127.0.0.1 that looks codes up in catalog.tsv beside it and answers in each service's format,
 * XML for the first (ItemLookup) and JSON for the second (product search). The catalog's second
 * column says which services know a code. configureApp() points the app's lookup settings at it.
 */
package zalvenor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalvenor.barcode.utils.BarcodeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ProductLookupServer {
    private final HttpServer server;
    private final Map<String, String[]> catalog = new HashMap<String, String[]>();
    /** Requests answered so far, by both services. */
    public final AtomicInteger requests = new AtomicInteger();

    public ProductLookupServer() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                ProductLookupServer.class.getResourceAsStream("catalog.tsv"), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                String[] row = line.split("\t");
                catalog.put(row[0], row);
            }
        }
        in.close();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/onca/xml", exchange -> answer(exchange, "text/xml", itemLookup(query(exchange))));
        server.createContext("/shopping/products", exchange -> answer(exchange, "application/json", productSearch(query(exchange))));
        server.start();
    }

    /** Points the app's lookup settings at this server, with keys that are no real service's. */
    public void configureApp() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(BarcodeUtils.SETTING_SIGNED_URL, base + "/onca/xml");
        System.setProperty(BarcodeUtils.SETTING_ACCESS_KEY, "stand-in-access");
        System.setProperty(BarcodeUtils.SETTING_SECRET_KEY, "stand-in-secret");
        System.setProperty(BarcodeUtils.SETTING_GOOGLE_URL, base + "/shopping/products");
        System.setProperty(BarcodeUtils.SETTING_GOOGLE_KEY, "stand-in-key");
    }

    public void stop() {
        server.stop(0);
    }

    private String[] find(String code, char service) {
        String[] row = code == null ? null : catalog.get(code);
        return row != null && row[1].indexOf(service) >= 0 ? row : null;
    }

    private String itemLookup(Map<String, String> query) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><ItemLookupResponse "
                + "xmlns=\"http://webservices.amazon.com/AWSECommerceService/2011-08-01\"><Items><Request>");
        // Only the presence of a Signature parameter is checked, not its value, unlike the real
        // ItemLookup service, which rejects a request whose signature does not match the secret
        // key. A request without a Signature gets the same no-item error as an unknown code.
        String[] row = query.containsKey("Signature") ? find(query.get("ItemId"), '1') : null;
        if (row == null) {
            xml.append("<IsValid>True</IsValid><Errors><Error><Code>AWS.InvalidParameterValue</Code>"
                    + "<Message>No item for this code</Message></Error></Errors></Request>");
        } else {
            xml.append("<IsValid>True</IsValid></Request><Item><ItemAttributes><ProductGroup>")
                    .append(escape(row[2])).append("</ProductGroup><Title>").append(escape(row[3]))
                    .append("</Title><ListPrice><Amount>").append(Math.round(Double.parseDouble(row[4]) * 100))
                    .append("</Amount><CurrencyCode>USD</CurrencyCode></ListPrice></ItemAttributes></Item>");
        }
        return xml.append("</Items></ItemLookupResponse>").toString();
    }

    private String productSearch(Map<String, String> query) {
        try {
            String[] row = find(query.get("q"), '2');
            JSONObject answer = new JSONObject().put("kind", "shopping#products").put("totalItems", row == null ? 0 : 1);
            if (row != null) {
                JSONObject product = new JSONObject().put("title", row[3]).put("brand", row[2])
                        .put("inventories", new JSONArray().put(new JSONObject()
                                .put("price", Double.parseDouble(row[4])).put("currency", "USD")));
                answer.put("items", new JSONArray().put(new JSONObject().put("product", product)));
            }
            return answer.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private void answer(HttpExchange exchange, String type, String body) throws IOException {
        requests.incrementAndGet();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
