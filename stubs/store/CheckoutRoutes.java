// Part of the stand-in for the store's mobile API: see StoreServer.
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Part of the store stand-in (see StoreServer): checkout, shipping, payment methods, orders and the
 * web payment page.
 *
 * Shipping: every product of the cart ships with its own carrier (store.json "carriers"): the one
 * picked for it (the cart's "shippings", sent as pp_shippings), or else the carrier of the order's
 * shipping method (the cart's "shipping_method" code; the first carrier until one is set). The
 * shipping cost is the sum of those carriers' prices, once per product.
 */
public class CheckoutRoutes {
    private static final String NO_CARRIER = "No carrier delivers to this address.";

    public static void register(final StoreServer s) {
        // params session_data, email, id_shipping_address ("" = the cart's or the customer's first),
        // request_type, pp_shippings [{product_id, shipping_id}], shipping_method (a carrier code, or "");
        // reply: models.checkout.Main_Checkout
        s.routes.put("appCheckout", form -> {
            JsonObject cart = openCart(s, form.getOrDefault("session_data", ""));
            if (cart == null) {
                return StoreServer.status("failure", "Your cart is empty.");
            }
            JsonObject customer = customer(s, cart, form.getOrDefault("email", ""));
            JsonObject address = customer == null ? null : address(customer, form.getOrDefault("id_shipping_address", ""), cart);
            if (address == null) {
                return StoreServer.status("failure", "Please add a shipping address.");
            }
            cart.add("id_address", address.get("id"));
            String refused = pickShippings(s, cart, form.getOrDefault("pp_shippings", ""));
            if (refused != null) {
                return StoreServer.status("failure", refused);
            }
            JsonObject picked = carrier(s, "code", form.getOrDefault("shipping_method", ""));
            if (picked != null) {
                cart.add("shipping_method", picked.get("code"));
            }
            JsonObject cartReply = CartRoutes.cartReply(s, cart);
            JsonObject reply = StoreServer.status("success", "");
            reply.add("products", cartReply.get("products"));
            reply.add("shipping_address", AddressRoutes.address(s, address));
            reply.add("billing_address", AddressRoutes.address(s, address));

            JsonArray perProduct = new JsonArray();
            for (String productId : productIds(cart)) {
                JsonObject row = new JsonObject();
                row.addProperty("product_id", productId);
                row.add("name", s.product(productId).get("name"));
                JsonObject shipsWith = productCarrier(s, cart, productId);
                row.add("default_shipping_id", shipsWith == null ? null : shipsWith.get("id"));
                JsonArray options = new JsonArray();
                for (JsonElement carrier : s.data.getAsJsonArray("carriers")) {
                    JsonObject option = new JsonObject();
                    option.add("shipping_id", carrier.getAsJsonObject().get("id"));
                    option.add("name", carrier.getAsJsonObject().get("name"));
                    option.addProperty("price", s.price(carrier.getAsJsonObject().get("price").getAsDouble()));
                    option.add("delay_text", carrier.getAsJsonObject().get("delay"));
                    options.add(option);
                }
                row.add("shipping_options", options);
                perProduct.add(row);
            }
            reply.add("per_products_shipping", perProduct);

            JsonArray methods = new JsonArray();
            for (JsonElement carrier : s.data.getAsJsonArray("carriers")) {
                JsonObject method = new JsonObject();
                method.add("name", carrier.getAsJsonObject().get("name"));
                method.add("code", carrier.getAsJsonObject().get("code"));
                method.addProperty("price", s.price(carrier.getAsJsonObject().get("price").getAsDouble()));
                method.add("delay_text", carrier.getAsJsonObject().get("delay"));
                methods.add(method);
            }
            reply.addProperty("shipping_available", methods.size() > 0 ? "1" : "0");
            reply.addProperty("shipping_message", methods.size() > 0 ? "" : NO_CARRIER);
            reply.add("default_shipping", methods.size() > 0 ? method(s, cart).get("code") : null);
            reply.add("shipping_methods", methods);
            reply.add("total", totals(s, cart, cartReply));
            reply.add("vouchers", cartReply.get("vouchers"));
            reply.addProperty("order_total", s.price(orderTotal(s, cart)));
            reply.add("currency_code", s.data.getAsJsonObject("currency").get("code"));
            reply.add("currency_symbol", s.data.getAsJsonObject("currency").get("symbol"));
            return reply;
        });

        // params session_data, email, shipping_method (a carrier code); reply order_total with that method
        s.routes.put("appSetShippingMethod", form -> {
            JsonObject cart = openCart(s, form.getOrDefault("session_data", ""));
            if (cart == null) {
                return StoreServer.status("failure", "Your cart is empty.");
            }
            JsonObject carrier = carrier(s, "code", form.getOrDefault("shipping_method", ""));
            if (carrier == null) {
                return StoreServer.status("failure", "This shipping method is not available.");
            }
            cart.add("shipping_method", carrier.get("code"));
            JsonObject reply = StoreServer.status("success", "");
            reply.addProperty("order_total", s.price(orderTotal(s, cart)));
            return reply;
        });

        s.routes.put("appGetMobilePaymentMethods", form -> {
            JsonArray methods = new JsonArray();
            for (JsonElement element : s.data.getAsJsonArray("payment_methods")) {
                JsonObject method = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("payment_method_name", method.get("name"));
                item.add("payment_method_code", method.get("code"));
                JsonObject configurations = new JsonObject();
                configurations.addProperty("client_id", StoreServer.str(method, "client_id", ""));
                configurations.addProperty("is_default", method.has("default") && method.get("default").getAsBoolean());
                item.add("configurations", configurations);
                methods.add(item);
            }
            JsonObject reply = StoreServer.status("success", "");
            reply.add("payment_methods", methods);
            return reply;
        });

        // params email, session_data, payment_info {payment_method_name, payment_method_code,
        // transaction_id, amount, status}
        s.routes.put("appCreateOrder", form -> {
            JsonObject info = JsonParser.parseString(form.getOrDefault("payment_info", "{}")).getAsJsonObject();
            return placeOrder(s, form.getOrDefault("session_data", ""), form.getOrDefault("email", ""),
                    StoreServer.str(info, "payment_method_code", ""), StoreServer.str(info, "payment_method_name", ""),
                    StoreServer.str(info, "transaction_id", ""), "");
        });

        s.routes.put("appCheckOrderStatus", form -> order(s, form.getOrDefault("session_data", "")) != null
                ? StoreServer.status("success", "Your order has been placed.")
                : StoreServer.status("failure", "No order has been placed for this cart."));

        // The web payment page (bank wire). The app posts id_shipping_address, session_data, email,
        // order_message and pp_shippings; the page shows the total and a form that posts them back
        // with confirm=1, which places the order and redirects to the URL the app watches for.
        s.pages.put("AppPayment", (query, form) -> {
            String session = form.getOrDefault("session_data", "");
            String email = form.getOrDefault("email", "");
            JsonObject wire = null;
            for (JsonElement method : s.data.getAsJsonArray("payment_methods")) {
                if (method.getAsJsonObject().get("code").getAsString().equals("BW")) {
                    wire = method.getAsJsonObject();
                }
            }
            if ("1".equals(form.get("confirm"))) {
                JsonObject reply = placeOrder(s, session, email, wire.get("code").getAsString(), wire.get("name").getAsString(),
                        "", form.getOrDefault("order_message", "").trim());
                if (reply.get("status").getAsString().equals("success")) {
                    return "redirect:" + s.url() + "index.php?fc=module&module=kbmobileappredirect&id_order=" + reply.get("id_order").getAsString();
                }
                return StoreServer.html("Payment", escape(reply.get("message").getAsString()));
            }
            JsonObject cart = openCart(s, session);
            if (cart == null) {
                return StoreServer.html("Payment", "Your cart is empty.");
            }
            JsonObject customer = customer(s, cart, email);
            JsonObject address = customer == null ? null : address(customer, form.getOrDefault("id_shipping_address", ""), cart);
            if (address == null) {
                return StoreServer.html("Payment", "Please add a shipping address.");
            }
            cart.add("id_address", address.get("id"));
            String refused = pickShippings(s, cart, form.getOrDefault("pp_shippings", ""));
            if (refused != null) {
                return StoreServer.html("Payment", escape(refused));
            }
            String action = s.url() + "index.php?fc=module&module=kbmobileapp&controller=AppPayment&version="
                    + query.getOrDefault("version", "");
            return "<html><head><title>Payment</title></head><body><h1>Payment</h1>"
                    + "<p>Order total: " + escape(s.price(orderTotal(s, cart))) + "</p>"
                    + "<p>Pay by " + escape(wire.get("name").getAsString()) + ".</p>"
                    + "<form method=\"post\" action=\"" + escape(action) + "\">"
                    + hidden("session_data", session) + hidden("email", email)
                    + hidden("id_shipping_address", address.get("id").getAsString())
                    + hidden("order_message", form.getOrDefault("order_message", "")) + hidden("confirm", "1")
                    + "<button type=\"submit\">Confirm order</button></form></body></html>";
        });
    }

    /**
     * Places the order of the cart named by session, paid with a store.json payment method, then
     * empties the cart. Reply: status, message and, on success, id_order.
     */
    static JsonObject placeOrder(StoreServer s, String session, String email, String methodCode, String methodName,
                                 String transactionId, String comment) {
        JsonObject cart = openCart(s, session);
        if (cart == null) {
            return StoreServer.status("failure", "Your cart is empty.");
        }
        JsonObject method = null;
        for (JsonElement element : s.data.getAsJsonArray("payment_methods")) {
            if (element.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(methodCode)) {
                method = element.getAsJsonObject();
            }
        }
        if (method == null) {
            return StoreServer.status("failure", "This payment method is not available.");
        }
        JsonObject customer = customer(s, cart, email);
        if (customer == null) {
            return StoreServer.status("failure", "Please log in or continue as a guest.");
        }
        JsonObject address = address(customer, "", cart);
        if (address == null) {
            return StoreServer.status("failure", "Please add a shipping address.");
        }
        if (method(s, cart) == null) {
            return StoreServer.status("failure", NO_CARRIER);
        }
        JsonObject state = s.data.getAsJsonObject("order_states").getAsJsonObject(method.get("code").getAsString());
        JsonObject cartReply = CartRoutes.cartReply(s, cart);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

        JsonObject order = new JsonObject();
        String orderId = s.nextId();
        order.addProperty("order_id", orderId);
        order.add("cart_id", cart.get("id"));
        order.add("email", customer.get("email"));
        order.addProperty("date_added", date);
        order.addProperty("order_number", String.format(Locale.US, "OR%07d", Integer.parseInt(orderId)));
        order.add("status", state.get("name"));
        order.add("status_color", state.get("color"));
        order.addProperty("reorder_allowed", "1");
        order.addProperty("total", s.price(orderTotal(s, cart)));
        order.add("products", cartReply.get("products"));
        order.add("shipping_address", AddressRoutes.address(s, address));
        order.add("billing_address", AddressRoutes.address(s, address));
        order.add("shipping_method", method(s, cart).get("name"));
        order.addProperty("payment_method", methodName);
        order.add("payment_method_code", method.get("code"));
        order.addProperty("transaction_id", transactionId);
        order.add("totals", totals(s, cart, cartReply));
        order.add("vouchers", cartReply.get("vouchers"));
        order.add("gift_wrapping", cartReply.get("gift_wrapping"));
        JsonObject history = new JsonObject();
        history.addProperty("history_date", date);
        history.add("order_status", state.get("name"));
        history.add("status_color", state.get("color"));
        JsonArray statusHistory = new JsonArray();
        statusHistory.add(history);
        order.add("status_history", statusHistory);
        order.addProperty("order_comment", comment);
        s.orders.add(order);

        cart.add("lines", new JsonArray());
        cart.add("vouchers", new JsonArray());
        cart.addProperty("gift", "0");
        JsonObject reply = StoreServer.status("success", "Your order has been placed.");
        reply.addProperty("id_order", orderId);
        return reply;
    }

    /** The order placed from this cart, or null. */
    static JsonObject order(StoreServer s, String cartId) {
        for (JsonObject order : s.orders) {
            if (order.get("cart_id").getAsString().equals(cartId)) {
                return order;
            }
        }
        return null;
    }

    /** The cart named by session when it has products and no order was placed from it, else null. */
    private static JsonObject openCart(StoreServer s, String session) {
        JsonObject cart = s.carts.get(session);
        return cart == null || order(s, session) != null || cart.getAsJsonArray("lines").size() == 0 ? null : cart;
    }

    /** The customer (registered or guest) of the e-mail the app sends, else of the cart's e-mail. */
    private static JsonObject customer(StoreServer s, JsonObject cart, String email) {
        String key = email.trim().isEmpty() ? StoreServer.str(cart, "email", "") : email.trim();
        return s.customers.get(key.toLowerCase(Locale.US));
    }

    /** The customer's stored address with this id; for "" the cart's address, else the first one. */
    private static JsonObject address(JsonObject customer, String id, JsonObject cart) {
        String wanted = id.isEmpty() ? StoreServer.str(cart, "id_address", "") : id;
        JsonArray addresses = customer.getAsJsonArray("addresses");
        for (JsonElement address : addresses) {
            if (address.getAsJsonObject().get("id").getAsString().equals(wanted)) {
                return address.getAsJsonObject();
            }
        }
        return id.isEmpty() && addresses.size() > 0 ? addresses.get(0).getAsJsonObject() : null;
    }

    /** Stores the per-product carriers of pp_shippings for the cart's products; the refusal, or null. */
    private static String pickShippings(StoreServer s, JsonObject cart, String ppShippings) {
        if (ppShippings.trim().isEmpty()) {
            return null;
        }
        if (!cart.has("shippings")) {
            cart.add("shippings", new JsonObject());
        }
        Set<String> productIds = productIds(cart);
        for (JsonElement element : JsonParser.parseString(ppShippings).getAsJsonArray()) {
            String productId = StoreServer.str(element.getAsJsonObject(), "product_id", "");
            String shippingId = StoreServer.str(element.getAsJsonObject(), "shipping_id", "");
            if (productIds.contains(productId)) {
                if (carrier(s, "id", shippingId) == null) {
                    return "This carrier is not available.";
                }
                cart.getAsJsonObject("shippings").addProperty(productId, shippingId);
            }
        }
        return null;
    }

    private static Set<String> productIds(JsonObject cart) {
        Set<String> ids = new LinkedHashSet<String>();
        for (JsonElement line : cart.getAsJsonArray("lines")) {
            ids.add(line.getAsJsonObject().get("product_id").getAsString());
        }
        return ids;
    }

    private static JsonObject carrier(StoreServer s, String key, String value) {
        for (JsonElement carrier : s.data.getAsJsonArray("carriers")) {
            if (carrier.getAsJsonObject().get(key).getAsString().equals(value)) {
                return carrier.getAsJsonObject();
            }
        }
        return null;
    }

    /** The carrier of the order's shipping method; null when the store has no carrier. */
    private static JsonObject method(StoreServer s, JsonObject cart) {
        JsonObject carrier = carrier(s, "code", StoreServer.str(cart, "shipping_method", ""));
        JsonArray carriers = s.data.getAsJsonArray("carriers");
        return carrier != null || carriers.size() == 0 ? carrier : carriers.get(0).getAsJsonObject();
    }

    private static JsonObject productCarrier(StoreServer s, JsonObject cart, String productId) {
        JsonObject picked = cart.has("shippings") ? carrier(s, "id", StoreServer.str(cart.getAsJsonObject("shippings"), productId, "")) : null;
        return picked != null ? picked : method(s, cart);
    }

    private static double shipping(StoreServer s, JsonObject cart) {
        double shipping = 0;
        for (String productId : productIds(cart)) {
            JsonObject carrier = productCarrier(s, cart, productId);
            shipping += carrier == null ? 0 : carrier.get("price").getAsDouble();
        }
        return shipping;
    }

    private static double orderTotal(StoreServer s, JsonObject cart) {
        return CartRoutes.totals(s, cart).total + shipping(s, cart);
    }

    /** The cart's total rows with the shipping added before the total to pay. */
    private static JsonArray totals(StoreServer s, JsonObject cart, JsonObject cartReply) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : cartReply.getAsJsonArray("totals")) {
            if (!row.getAsJsonObject().get("name").getAsString().equals("Total Price")) {
                rows.add(row);
            }
        }
        JsonObject shipping = new JsonObject();
        shipping.addProperty("name", "Shipping");
        shipping.addProperty("value", s.price(shipping(s, cart)));
        rows.add(shipping);
        JsonObject total = new JsonObject();
        total.addProperty("name", "Total Price");
        total.addProperty("value", s.price(orderTotal(s, cart)));
        rows.add(total);
        return rows;
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(value) + "\">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
