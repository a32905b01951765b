// Stand-in for the store's mobile API (a web shop module that answers the app's form POSTs): the server.
package store;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the store's mobile API (a web shop module that answers the app's form POSTs with
 * JSON). It listens on loopback only, reads its catalogue from store.json beside this file and
 * keeps carts, customers, orders, wishlists and reviews in memory. Every reply is computed from
 * the request and that state. Routes are chosen by the "route" query parameter; the route
 * handlers live in the *Routes classes of this package.
 */
public class StoreServer {

    /** One API route: the form fields in, the JSON reply out. */
    public interface Route {
        JsonObject handle(Map<String, String> form) throws Exception;
    }

    /** A page of the store's web site (CMS pages, the payment page): query and form in, HTML out. */
    public interface Page {
        String handle(Map<String, String> query, Map<String, String> form) throws Exception;
    }

    // a 1x1 grey PNG served for every catalogue image
    private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC");

    public final JsonObject data;
    public final Map<String, Route> routes = new HashMap<String, Route>();
    public final Map<String, Page> pages = new HashMap<String, Page>();
    /** The store's remote logging switch, read by appCheckLogStatus. */
    public volatile String logStatus;
    /**
     * State: carts by session id, customers by lower-case e-mail, placed orders.
     * A cart: {id, email, lines: [{product_id, id_product_attribute, quantity, customization: [{id_customization_field,
     * text_value}]}], vouchers: [voucher ids], gift ("1"/"0"), gift_message, delay ("1"/"0"), id_address,
     * shipping_method (carrier code), shippings: {product_id: carrier id}}.
     * A customer: the store.json entry {email, password, firstname, lastname, gender, addresses: [...]} plus
     * guest (true for a guest e-mail) and wishlist: [{product_id, id_product_attribute}].
     * An order: {order_id, cart_id, email, date_added, order_number, status, status_color, reorder_allowed,
     * total (display text), products (the cart lines' replies), shipping_address, billing_address (address
     * replies), shipping_method, payment_method (names), totals: [{name, value}], vouchers: [{id, name, value}],
     * gift_wrapping: {available, applied, message}, status_history: [{history_date, order_status, status_color}],
     * order_comment}.
     */
    public final Map<String, JsonObject> carts = new HashMap<String, JsonObject>();
    public final Map<String, JsonObject> customers = new LinkedHashMap<String, JsonObject>();
    public final List<JsonObject> orders = new ArrayList<JsonObject>();
    private int nextId = 100;
    private final HttpServer http;
    /** The folder the store is installed in: the app's "//index.php" page address stays under it. */
    private static final String FOLDER = "/shop/";

    public StoreServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        logStatus = data.get("log_status").getAsString();
        for (JsonElement customer : data.getAsJsonArray("customers")) {
            customers.put(customer.getAsJsonObject().get("email").getAsString().toLowerCase(Locale.US), customer.getAsJsonObject().deepCopy());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(FOLDER, this::serve);
        routes.put("appCheckLogStatus", form -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("log_status", logStatus);
            return reply;
        });
        routes.put("appGetTranslations", this::translations);
        pages.put("cms", (query, form) -> {
            for (JsonElement page : data.getAsJsonArray("cms")) {
                if (page.getAsJsonObject().get("id").getAsString().equals(query.get("id"))) {
                    return html(page.getAsJsonObject().get("name").getAsString(), page.getAsJsonObject().get("content").getAsString());
                }
            }
            return html("Contact us", data.getAsJsonObject("contact").get("content").getAsString());
        });
        CatalogRoutes.register(this);
        ProductRoutes.register(this);
        CartRoutes.register(this);
        AccountRoutes.register(this);
        CheckoutRoutes.register(this);
        AddressRoutes.register(this);
    }

    private static File dataFile() {
        // tests and the start command run from the project folder
        File file = new File("stubs/store/store.json");
        return file.exists() ? file : new File(System.getProperty("store.data", "store.json"));
    }

    /** Starts a store on a free loopback port. */
    public static StoreServer start() throws IOException {
        StoreServer server = new StoreServer(0);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL the app is pointed at, a store installed in a folder, e.g. http://127.0.0.1:41234/shop/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + FOLDER;
    }

    public static void main(String[] args) throws IOException {
        StoreServer server = new StoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.http.start();
        System.out.println("Store stand-in listening at " + server.url());
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if (path.startsWith(FOLDER + "img/")) {
                send(exchange, 200, "image/png", PLACEHOLDER_PNG);
            } else if (query.containsKey("route") && routes.containsKey(query.get("route"))) {
                JsonObject reply;
                synchronized (this) {
                    reply = routes.get(query.get("route")).handle(form);
                }
                send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (query.containsKey("controller") && pages.containsKey(query.get("controller"))) {
                String page;
                synchronized (this) {
                    page = pages.get(query.get("controller")).handle(query, form);
                }
                if (page.startsWith("redirect:")) {
                    exchange.getResponseHeaders().add("Location", page.substring("redirect:".length()));
                    send(exchange, 302, "text/html", new byte[0]);
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", "no such route".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static Map<String, String> parseForm(String encoded) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    // ---- helpers shared by the route classes ----

    /** A reply that every handler of the app can read: install_module is always there. */
    public static JsonObject reply() {
        JsonObject reply = new JsonObject();
        reply.addProperty("install_module", "");
        return reply;
    }

    public static JsonObject status(String status, String message) {
        JsonObject reply = reply();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    public String price(double amount) {
        return data.getAsJsonObject("currency").get("symbol").getAsString() + String.format(Locale.US, "%.2f", amount);
    }

    public String image(String name) {
        return url() + "img/" + name + ".png";
    }

    public static String html(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
    }

    public synchronized String nextId() {
        return String.valueOf(nextId++);
    }

    public JsonObject product(String id) {
        for (JsonElement product : data.getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("id").getAsString().equals(id)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new empty cart; its id is the session id the app sends back as session_data. */
    public JsonObject newCart() {
        JsonObject cart = new JsonObject();
        cart.addProperty("id", nextId());
        cart.add("lines", new JsonArray());
        cart.add("vouchers", new JsonArray());
        carts.put(cart.get("id").getAsString(), cart);
        return cart;
    }

    public static String str(JsonObject object, String key, String fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
    }

    // ---- appGetTranslations ----

    /**
     * Pass 1 (get_lang_timestamp_record) lists each language's timestamp. Pass 2 gives the stored
     * texts of the keys asked for the language asked (app_texts), or every stored text
     * (all_app_texts).
     */
    private JsonObject translations(Map<String, String> form) {
        JsonObject reply = reply();
        JsonArray texts = new JsonArray();
        JsonObject stored = data.getAsJsonObject("texts");
        if (form.containsKey("app_texts")) {
            JsonArray asked = JsonParser.parseString(form.get("app_texts")).getAsJsonObject().getAsJsonArray("translations_text");
            for (JsonElement element : asked) {
                String key = element.getAsJsonObject().get("unique_key").getAsString();
                String iso = element.getAsJsonObject().get("iso_code").getAsString();
                if (stored.has(iso) && stored.getAsJsonObject(iso).has(key)) {
                    texts.add(text(key, iso, stored.getAsJsonObject(iso).get(key).getAsString()));
                }
            }
        } else if ("true".equals(form.get("all_app_texts"))) {
            for (Map.Entry<String, JsonElement> language : stored.entrySet()) {
                for (Map.Entry<String, JsonElement> entry : language.getValue().getAsJsonObject().entrySet()) {
                    texts.add(text(entry.getKey(), language.getKey(), entry.getValue().getAsString()));
                }
            }
        }
        reply.add("translated_texts", texts);
        JsonArray records = new JsonArray();
        if ("true".equals(form.get("get_lang_timestamp_record"))) {
            for (JsonElement language : data.getAsJsonArray("languages")) {
                JsonObject record = new JsonObject();
                record.add("iso_code", language.getAsJsonObject().get("iso_code"));
                record.add("timestamp", language.getAsJsonObject().get("timestamp"));
                records.add(record);
            }
        }
        reply.add("languages_record", records);
        return reply;
    }

    private static JsonObject text(String key, String iso, String text) {
        JsonObject row = new JsonObject();
        row.addProperty("unique_key", key);
        row.addProperty("iso_code", iso);
        row.addProperty("trans_text", text);
        return row;
    }
}
