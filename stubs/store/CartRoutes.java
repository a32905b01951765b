// Part of the stand-in for the store's mobile API: see StoreServer.
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Part of the store stand-in (see StoreServer): the cart routes. Besides session_data and email, a
 * line is named by cart_products = {"cart_products": [{product_id, id_product_attribute, quantity}]},
 * a voucher by voucher (its code to apply, its id to remove), the gift text by gift_message and an
 * order by order_id. Every cart route but appAddToCart answers {install_module, status, message,
 * session_data, cart}, where cart is cartReply's object, on failure too (then unchanged).
 */
public class CartRoutes {

    /** A cart's amounts: products, vouchers (a positive number taken off), gift wrapping, what is paid. */
    public static class Totals {
        public double subtotal, discount, gift, total;
    }

    public static void register(final StoreServer s) {
        s.routes.put("appAddToCart", form -> {
            JsonObject request = JsonParser.parseString(form.get("cart_products")).getAsJsonObject();
            JsonObject item = request.getAsJsonArray("cart_products").get(0).getAsJsonObject();
            JsonObject cart = cart(s, form.getOrDefault("session_data", ""), StoreServer.str(request, "email", ""));
            JsonObject product = s.product(StoreServer.str(item, "product_id", ""));
            if (product == null || (product.has("available_for_order") && !CatalogRoutes.flag(product, "available_for_order"))) {
                return StoreServer.status("failure", "This product is not available for order.");
            }
            String attribute = StoreServer.str(item, "id_product_attribute", "");
            attribute = attribute.isEmpty() ? "0" : attribute;
            if (!attribute.equals("0") && combination(product, attribute) == null) {
                return StoreServer.status("failure", "This combination is not available.");
            }
            JsonObject line = line(cart, product.get("id").getAsString(), attribute);
            int inCart = line == null ? 0 : line.get("quantity").getAsInt();
            // a new line gets at least the product's minimal quantity
            int quantity = Math.max(Integer.parseInt(StoreServer.str(item, "quantity", "1")), inCart == 0 ? minimal(product, attribute) : 0);
            if (!allowed(product, attribute, inCart + quantity)) {
                return StoreServer.status("failure", "There are not enough products in stock.");
            }
            if (line == null) {
                line = new JsonObject();
                line.add("product_id", product.get("id"));
                line.addProperty("id_product_attribute", attribute);
                cart.getAsJsonArray("lines").add(line);
            }
            line.addProperty("quantity", inCart + quantity);
            if (request.has("customization_details") && request.getAsJsonArray("customization_details").size() > 0) {
                line.add("customization", request.getAsJsonArray("customization_details"));
            }
            JsonObject reply = StoreServer.status("success", "");
            reply.add("session_data", cart.get("id"));
            return reply;
        });
        s.routes.put("appGetCartDetails", form -> reply(s, cart(s, form), "success", ""));
        s.routes.put("appUpdateCartQuantity", form -> {
            JsonObject cart = cart(s, form);
            JsonObject item = requestedLine(form);
            JsonObject line = line(cart, StoreServer.str(item, "product_id", ""), StoreServer.str(item, "id_product_attribute", "0"));
            if (line == null) {
                return reply(s, cart, "failure", "This product is not in your cart.");
            }
            JsonObject product = s.product(line.get("product_id").getAsString());
            String attribute = line.get("id_product_attribute").getAsString();
            int quantity = Integer.parseInt(StoreServer.str(item, "quantity", "0"));
            if (quantity < minimal(product, attribute)) {
                return reply(s, cart, "failure", "The minimal quantity for " + product.get("name").getAsString() + " is " + minimal(product, attribute) + ".");
            }
            if (!allowed(product, attribute, quantity)) {
                return reply(s, cart, "failure", "There are not enough products in stock.");
            }
            line.addProperty("quantity", quantity);
            return reply(s, cart, "success", "");
        });
        s.routes.put("appRemoveProduct", form -> {
            JsonObject cart = cart(s, form);
            JsonObject item = requestedLine(form);
            JsonObject line = line(cart, StoreServer.str(item, "product_id", ""), StoreServer.str(item, "id_product_attribute", "0"));
            if (line == null) {
                return reply(s, cart, "failure", "This product is not in your cart.");
            }
            cart.getAsJsonArray("lines").remove(line);
            return reply(s, cart, "success", "");
        });
        s.routes.put("appApplyVoucher", form -> {
            JsonObject cart = cart(s, form);
            JsonObject voucher = null;
            for (JsonElement element : s.data.getAsJsonArray("vouchers")) {
                if (element.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(form.getOrDefault("voucher", "").trim())) {
                    voucher = element.getAsJsonObject();
                }
            }
            if (voucher == null) {
                return reply(s, cart, "failure", "The voucher code is invalid.");
            }
            if (cart.getAsJsonArray("vouchers").contains(voucher.get("id"))) {
                return reply(s, cart, "failure", "This voucher is already in your cart.");
            }
            cart.getAsJsonArray("vouchers").add(voucher.get("id"));
            return reply(s, cart, "success", "The voucher has been applied.");
        });
        s.routes.put("appRemoveVoucher", form -> {
            JsonObject cart = cart(s, form);
            JsonArray vouchers = cart.getAsJsonArray("vouchers");
            for (int i = 0; i < vouchers.size(); i++) {
                if (vouchers.get(i).getAsString().equals(form.get("voucher"))) {
                    vouchers.remove(i);
                    return reply(s, cart, "success", "The voucher has been removed.");
                }
            }
            return reply(s, cart, "failure", "This voucher is not in your cart.");
        });
        s.routes.put("appAddGiftWrapping", form -> option(s, form, "gift", "gift_wrapping", "1"));
        s.routes.put("appRemoveGiftWrapping", form -> option(s, form, "gift", "gift_wrapping", "0"));
        s.routes.put("appSaveGiftMessage", form -> {
            JsonObject cart = cart(s, form);
            cart.addProperty("gift_message", form.getOrDefault("gift_message", "").trim());
            return reply(s, cart, "success", "");
        });
        s.routes.put("appApplyDelayShipping", form -> option(s, form, "delay", "delay_shipping", "1"));
        s.routes.put("appRemoveDelayShipping", form -> option(s, form, "delay", "delay_shipping", "0"));
        s.routes.put("appReorder", form -> {
            JsonObject cart = cart(s, form);
            for (JsonObject order : s.orders) {
                if (order.get("order_id").getAsString().equals(form.get("order_id"))
                        && order.get("email").getAsString().equalsIgnoreCase(form.getOrDefault("email", ""))) {
                    for (JsonElement element : order.getAsJsonArray("products")) {
                        JsonObject ordered = element.getAsJsonObject();
                        if (s.product(ordered.get("id_product").getAsString()) == null) {
                            continue;
                        }
                        JsonObject line = line(cart, ordered.get("id_product").getAsString(), ordered.get("id_product_attribute").getAsString());
                        if (line == null) {
                            line = new JsonObject();
                            line.add("product_id", ordered.get("id_product"));
                            line.add("id_product_attribute", ordered.get("id_product_attribute"));
                            line.addProperty("quantity", 0);
                            cart.getAsJsonArray("lines").add(line);
                        }
                        line.addProperty("quantity", line.get("quantity").getAsInt() + ordered.get("quantity").getAsInt());
                    }
                    return reply(s, cart, "success", "");
                }
            }
            return reply(s, cart, "failure", "This order cannot be reordered.");
        });
    }


    /** The cart named by session_data, or a new one when it is missing, unknown or already ordered. */
    private static JsonObject cart(StoreServer s, Map<String, String> form) {
        return cart(s, form.getOrDefault("session_data", ""), form.getOrDefault("email", ""));
    }

    private static JsonObject cart(StoreServer s, String session, String email) {
        JsonObject cart = s.carts.get(session);
        if (cart == null || CheckoutRoutes.order(s, session) != null) {
            cart = s.newCart();
        }
        if (!email.isEmpty()) {
            cart.addProperty("email", email);
        }
        return cart;
    }

    /** The first line of the cart_products JSON the app sends: {product_id, id_product_attribute, quantity}. */
    private static JsonObject requestedLine(Map<String, String> form) {
        return JsonParser.parseString(form.get("cart_products")).getAsJsonObject().getAsJsonArray("cart_products").get(0).getAsJsonObject();
    }

    private static JsonObject line(JsonObject cart, String productId, String attribute) {
        for (JsonElement element : cart.getAsJsonArray("lines")) {
            JsonObject line = element.getAsJsonObject();
            if (line.get("product_id").getAsString().equals(productId) && line.get("id_product_attribute").getAsString().equals(attribute)) {
                return line;
            }
        }
        return null;
    }

    private static JsonObject combination(JsonObject product, String attribute) {
        if (product.has("combinations")) {
            for (JsonElement combination : product.getAsJsonArray("combinations")) {
                if (combination.getAsJsonObject().get("id_product_attribute").getAsString().equals(attribute)) {
                    return combination.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Stock and minimal quantity are the combination's when the line has one, else the product's. */
    private static JsonObject stockOf(JsonObject product, String attribute) {
        JsonObject combination = combination(product, attribute);
        return combination != null ? combination : product;
    }

    private static int minimal(JsonObject product, String attribute) {
        return stockOf(product, attribute).get("minimal_quantity").getAsInt();
    }

    private static boolean allowed(JsonObject product, String attribute, int quantity) {
        return CatalogRoutes.flag(product, "allow_out_of_stock") || quantity <= stockOf(product, attribute).get("quantity").getAsInt();
    }

    private static double unitPrice(JsonObject product, String attribute) {
        JsonObject combination = combination(product, attribute);
        return CatalogRoutes.unitPrice(product, combination != null ? combination.get("price").getAsDouble() : 0);
    }

    /** Gift wrapping ("gift") or delayed shipping ("delay") on or off, when store.json offers it. */
    private static JsonObject option(StoreServer s, Map<String, String> form, String field, String key, String value) {
        JsonObject cart = cart(s, form);
        if (!s.data.getAsJsonObject(key).get("available").getAsString().equals("1")) {
            return reply(s, cart, "failure", "This option is not available.");
        }
        cart.addProperty(field, value);
        return reply(s, cart, "success", "");
    }

    private static JsonObject reply(StoreServer s, JsonObject cart, String status, String message) {
        JsonObject reply = StoreServer.status(status, message);
        reply.add("session_data", cart.get("id"));
        reply.add("cart", cartReply(s, cart));
        return reply;
    }

    private static JsonObject voucher(StoreServer s, String id) {
        for (JsonElement voucher : s.data.getAsJsonArray("vouchers")) {
            if (voucher.getAsJsonObject().get("id").getAsString().equals(id)) {
                return voucher.getAsJsonObject();
            }
        }
        return null;
    }

    /** A store.json voucher takes its percent of the subtotal, or its fixed amount. */
    private static double voucherAmount(JsonObject voucher, double subtotal) {
        return voucher.has("percent") ? subtotal * voucher.get("percent").getAsDouble() / 100 : voucher.get("amount").getAsDouble();
    }

    /** The amounts of a cart in the state's shape (shipping not included). */
    public static Totals totals(StoreServer s, JsonObject cart) {
        Totals totals = new Totals();
        for (JsonElement element : cart.getAsJsonArray("lines")) {
            JsonObject line = element.getAsJsonObject();
            totals.subtotal += unitPrice(s.product(line.get("product_id").getAsString()), line.get("id_product_attribute").getAsString())
                    * line.get("quantity").getAsInt();
        }
        for (JsonElement id : cart.getAsJsonArray("vouchers")) {
            totals.discount += voucherAmount(voucher(s, id.getAsString()), totals.subtotal);
        }
        totals.discount = Math.min(totals.discount, totals.subtotal);
        if (StoreServer.str(cart, "gift", "0").equals("1")) {
            totals.gift = s.data.getAsJsonObject("gift_wrapping").get("price").getAsDouble();
        }
        totals.total = totals.subtotal - totals.discount + totals.gift;
        return totals;
    }

    /**
     * The "cart" object of the cart replies: total_cart_items, products (models.cart.Products; an order
     * keeps these as its lines), totals [{name, value}], vouchers [{id, name, value}], gift_wrapping
     * {available, applied, message}, delay_shipping {available, applied}, guest_checkout_enabled.
     */
    public static JsonObject cartReply(StoreServer s, JsonObject cart) {
        JsonObject reply = new JsonObject();
        JsonArray products = new JsonArray();
        int items = 0;
        for (JsonElement element : cart.getAsJsonArray("lines")) {
            JsonObject line = element.getAsJsonObject();
            JsonObject product = s.product(line.get("product_id").getAsString());
            String attribute = line.get("id_product_attribute").getAsString();
            int quantity = line.get("quantity").getAsInt();
            JsonObject row = new JsonObject();
            row.add("id_product", product.get("id"));
            row.addProperty("id_product_attribute", attribute);
            row.add("name", product.get("name"));
            row.addProperty("src", s.image(product.getAsJsonArray("images").get(0).getAsString()));
            row.addProperty("quantity", String.valueOf(quantity));
            row.addProperty("price", s.price(unitPrice(product, attribute)));
            row.addProperty("total", s.price(unitPrice(product, attribute) * quantity));
            row.addProperty("stock", allowed(product, attribute, quantity) ? "1" : "0");
            row.add("attributes", attributes(product, line));
            products.add(row);
            items += quantity;
        }
        reply.addProperty("total_cart_items", items);
        reply.add("products", products);

        Totals totals = totals(s, cart);
        JsonArray vouchers = new JsonArray();
        for (JsonElement id : cart.getAsJsonArray("vouchers")) {
            JsonObject voucher = voucher(s, id.getAsString());
            JsonObject row = new JsonObject();
            row.add("id", voucher.get("id"));
            row.add("name", voucher.get("name"));
            row.addProperty("value", "-" + s.price(voucherAmount(voucher, totals.subtotal)));
            vouchers.add(row);
        }
        reply.add("vouchers", vouchers);
        JsonArray rows = new JsonArray();
        rows.add(pair("name", "Subtotal", "value", s.price(totals.subtotal)));
        if (totals.discount > 0) {
            rows.add(pair("name", "Total Vouchers", "value", "-" + s.price(totals.discount)));
        }
        if (totals.gift > 0) {
            rows.add(pair("name", "Gift Wrapping", "value", s.price(totals.gift)));
        }
        rows.add(pair("name", "Total Price", "value", s.price(totals.total)));
        reply.add("totals", rows);

        JsonObject gift = pair("available", s.data.getAsJsonObject("gift_wrapping").get("available").getAsString(),
                "applied", StoreServer.str(cart, "gift", "0"));
        gift.addProperty("message", StoreServer.str(cart, "gift_message", ""));
        reply.add("gift_wrapping", gift);
        reply.add("delay_shipping", pair("available", s.data.getAsJsonObject("delay_shipping").get("available").getAsString(),
                "applied", StoreServer.str(cart, "delay", "0")));
        reply.add("guest_checkout_enabled", s.data.get("guest_checkout"));
        return reply;
    }

    /** The chosen option values of the line's combination, then its customization texts. */
    private static JsonArray attributes(JsonObject product, JsonObject line) {
        JsonArray attributes = new JsonArray();
        JsonObject combination = combination(product, line.get("id_product_attribute").getAsString());
        if (combination != null) {
            String[] valueIds = combination.get("combination_code").getAsString().split("_");
            JsonArray options = product.getAsJsonArray("options");
            for (int i = 0; i < valueIds.length && i < options.size(); i++) {
                for (JsonElement item : options.get(i).getAsJsonObject().getAsJsonArray("items")) {
                    if (item.getAsJsonObject().get("id").getAsString().equals(valueIds[i])) {
                        attributes.add(pair("name", options.get(i).getAsJsonObject().get("title").getAsString(),
                                "value", item.getAsJsonObject().get("value").getAsString()));
                    }
                }
            }
        }
        if (line.has("customization") && product.has("customization_fields")) {
            for (JsonElement text : line.getAsJsonArray("customization")) {
                for (JsonElement field : product.getAsJsonArray("customization_fields")) {
                    if (field.getAsJsonObject().get("id_customization_field").equals(text.getAsJsonObject().get("id_customization_field"))
                            && !StoreServer.str(text.getAsJsonObject(), "text_value", "").isEmpty()) {
                        attributes.add(pair("name", field.getAsJsonObject().get("title").getAsString(),
                                "value", text.getAsJsonObject().get("text_value").getAsString()));
                    }
                }
            }
        }
        return attributes;
    }

    private static JsonObject pair(String key1, String value1, String key2, String value2) {
        JsonObject pair = new JsonObject();
        pair.addProperty(key1, value1);
        pair.addProperty(key2, value2);
        return pair;
    }
}
