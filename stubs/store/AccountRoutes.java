// Part of the stand-in for the store's mobile API: see StoreServer.
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Iterator;
import java.util.Locale;

/**
 * Part of the store stand-in (see StoreServer): login, sign-up, guest, profile, order history and
 * wishlist routes.
 */
public class AccountRoutes {

    public static void register(final StoreServer s) {
        s.routes.put("appLogin", form -> {
            JsonObject customer = registered(s, form.get("email"));
            String password = customer == null ? "" : StoreServer.str(customer, "password", "");
            if (password.isEmpty() || !password.equals(form.get("password"))) {
                return loginFailure("Authentication failed.");
            }
            return login(s, customer, form.get("session_data"), "You are logged in.");
        });

        // Google and Facebook: the account is created on its first login.
        s.routes.put("appSocialLogin", form -> {
            JsonObject login = JsonParser.parseString(form.get("login")).getAsJsonObject();
            String email = StoreServer.str(login, "email", "").trim();
            if (email.isEmpty()) {
                return loginFailure("The account has no e-mail address.");
            }
            JsonObject customer = registered(s, email);
            if (customer == null) {
                customer = account(s, email, false);
                customer.addProperty("firstname", StoreServer.str(login, "first_name", ""));
                customer.addProperty("lastname", StoreServer.str(login, "last_name", ""));
            }
            return login(s, customer, form.get("session_data"), "You are logged in.");
        });

        // Nothing is e-mailed here, unlike the store's API; only the reply says a link was sent.
        s.routes.put("appForgotPassword", form -> registered(s, form.get("email")) == null
                ? StoreServer.status("failure", "No account is registered with this e-mail address.")
                : StoreServer.status("success", "A link to reset your password has been sent to " + form.get("email") + "."));

        // A registered customer's e-mail is refused: that customer logs in instead.
        s.routes.put("appGuestRegistration", form -> {
            String email = form.getOrDefault("email", "").trim();
            if (registered(s, email) != null) {
                return StoreServer.status("failure", "An account is already registered with this e-mail address. Please log in.");
            }
            account(s, email, true);
            JsonObject cart = s.carts.get(form.getOrDefault("session_data", ""));
            if (cart != null) {
                cart.addProperty("email", email);
            }
            return StoreServer.status("success", "You are checking out as a guest.");
        });

        s.routes.put("appGetRegistrationForm", form -> {
            JsonObject reply = StoreServer.status("success", "");
            reply.add("titles", s.data.get("titles"));
            reply.add("fields", s.data.get("registration_fields"));
            return reply;
        });

        // signup: a JSON object of the form's values by field name, plus "title" (a title id).
        s.routes.put("appRegisterUser", form -> {
            JsonObject signup = JsonParser.parseString(form.get("signup")).getAsJsonObject();
            String email = StoreServer.str(signup, "email", "").trim();
            if (registered(s, email) != null) {
                return loginFailure("An account using this e-mail address has already been registered.");
            }
            for (JsonElement element : s.data.getAsJsonArray("registration_fields")) {
                JsonObject field = element.getAsJsonObject();
                if ("1".equals(StoreServer.str(field, "required", "0"))
                        && StoreServer.str(signup, field.get("name").getAsString(), "").trim().isEmpty()) {
                    return loginFailure(field.get("label").getAsString() + " is required.");
                }
            }
            JsonObject customer = account(s, email, false);
            for (JsonElement element : s.data.getAsJsonArray("registration_fields")) {
                String name = element.getAsJsonObject().get("name").getAsString();
                customer.addProperty(name, StoreServer.str(signup, name, "").trim());
            }
            customer.addProperty("email", email);
            customer.addProperty("gender", StoreServer.str(signup, "title", ""));
            return login(s, customer, form.get("session_data"), "Your account has been created.");
        });

        s.routes.put("appGetOrders", form -> {
            JsonObject customer = registered(s, form.get("email"));
            if (customer == null) {
                return StoreServer.status("failure", "No account is registered with this e-mail address.");
            }
            JsonObject reply = StoreServer.status("success", "");
            JsonObject info = new JsonObject();
            info.add("firstname", customer.get("firstname"));
            info.add("lastname", customer.get("lastname"));
            info.add("gender", customer.get("gender"));
            info.add("titles", s.data.get("titles"));
            reply.add("personal_info", info);
            JsonArray history = new JsonArray();
            for (int i = s.orders.size() - 1; i >= 0; i--) {
                if (ownOrder(s.orders.get(i), customer)) {
                    history.add(orderCard(s.orders.get(i)));
                }
            }
            reply.add("order_history", history);
            return reply;
        });

        s.routes.put("appGetOrderDetails", form -> {
            JsonObject customer = registered(s, form.get("email"));
            for (JsonObject order : s.orders) {
                if (customer != null && ownOrder(order, customer) && order.get("order_id").getAsString().equals(form.get("order_id"))) {
                    JsonObject details = new JsonObject();
                    details.add("order_history", orderCard(order));
                    details.add("shipping_address", order.get("shipping_address"));
                    details.add("billing_address", order.get("billing_address"));
                    details.add("products", order.get("products"));
                    details.add("shipping_method", named(order.get("shipping_method")));
                    details.add("payment_method", named(order.get("payment_method")));
                    details.add("total", order.get("totals"));
                    details.add("vouchers", order.get("vouchers"));
                    details.add("gift_wrapping", order.get("gift_wrapping"));
                    details.add("status_history", order.get("status_history"));
                    details.add("order_comment", order.get("order_comment"));
                    JsonObject reply = StoreServer.status("success", "");
                    reply.add("order_details", details);
                    return reply;
                }
            }
            return StoreServer.status("failure", "This order does not exist.");
        });

        // personal_info: {first_name, last_name, password (current), title, new_password, cnfrm_password}
        s.routes.put("appUpdateProfile", form -> {
            JsonObject info = JsonParser.parseString(form.get("personal_info")).getAsJsonObject();
            JsonObject customer = registered(s, form.get("email"));
            if (customer == null) {
                return StoreServer.status("failure", "No account is registered with this e-mail address.");
            }
            String password = StoreServer.str(customer, "password", "");
            if (password.isEmpty() || !password.equals(StoreServer.str(info, "password", ""))) {
                return StoreServer.status("failure", "The current password is incorrect.");
            }
            String newPassword = StoreServer.str(info, "new_password", "");
            if (!newPassword.equals(StoreServer.str(info, "cnfrm_password", ""))) {
                return StoreServer.status("failure", "The new password and its confirmation do not match.");
            }
            if (!newPassword.isEmpty()) {
                customer.addProperty("password", newPassword);
            }
            customer.addProperty("firstname", StoreServer.str(info, "first_name", ""));
            customer.addProperty("lastname", StoreServer.str(info, "last_name", ""));
            if (!StoreServer.str(info, "title", "").isEmpty()) {
                customer.addProperty("gender", info.get("title").getAsString());
            }
            return StoreServer.status("success", "Your personal information has been updated.");
        });

        s.routes.put("appGetWishlist", form -> {
            JsonObject customer = registered(s, form.get("email"));
            if (customer == null) {
                return StoreServer.status("failure", "Please log in to see your wishlist.");
            }
            JsonArray products = new JsonArray();
            for (JsonElement element : wishlist(customer)) {
                JsonObject item = element.getAsJsonObject();
                JsonObject product = s.product(item.get("product_id").getAsString());
                JsonObject card = CatalogRoutes.card(s, product);
                card.remove("id");
                card.add("product_id", item.get("product_id"));
                card.add("id_product_attribute", item.get("id_product_attribute"));
                card.addProperty("quantity", product.get("quantity").getAsString());
                products.add(card);
            }
            JsonObject reply = StoreServer.status("success", "");
            reply.add("wishlist_products", products);
            return reply;
        });

        // Items are added without a combination (id_product_attribute "0"), once per product.
        s.routes.put("appAddToWishlist", form -> {
            JsonObject customer = registered(s, form.get("email"));
            if (customer == null) {
                return StoreServer.status("failure", "Please log in to use the wishlist.");
            }
            if (s.product(form.get("product_id")) == null) {
                return StoreServer.status("failure", "This product does not exist.");
            }
            for (JsonElement element : wishlist(customer)) {
                if (element.getAsJsonObject().get("product_id").getAsString().equals(form.get("product_id"))) {
                    return wishlistReply(customer, "success", "The product is already in your wishlist.");
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("product_id", form.get("product_id"));
            item.addProperty("id_product_attribute", "0");
            wishlist(customer).add(item);
            return wishlistReply(customer, "success", "The product has been added to your wishlist.");
        });

        // An empty id_product_attribute removes the product whatever its combination.
        s.routes.put("appRemoveWishlist", form -> {
            JsonObject customer = registered(s, form.get("email"));
            if (customer == null) {
                return StoreServer.status("failure", "Please log in to use the wishlist.");
            }
            String attribute = form.getOrDefault("id_product_attribute", "");
            boolean removed = false;
            for (Iterator<JsonElement> it = wishlist(customer).iterator(); it.hasNext(); ) {
                JsonObject item = it.next().getAsJsonObject();
                if (item.get("product_id").getAsString().equals(form.get("product_id"))
                        && (attribute.isEmpty() || item.get("id_product_attribute").getAsString().equals(attribute))) {
                    it.remove();
                    removed = true;
                }
            }
            return removed ? wishlistReply(customer, "success", "The product has been removed from your wishlist.")
                    : StoreServer.status("failure", "This product is not in your wishlist.");
        });
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }

    /** The customer with an account (not a guest) for this e-mail, or null. */
    static JsonObject registered(StoreServer s, String email) {
        JsonObject customer = s.customers.get(key(email));
        return customer == null || (customer.has("guest") && customer.get("guest").getAsBoolean()) ? null : customer;
    }

    /** The customer for this e-mail, created when new; a guest becomes registered when guest is false. */
    private static JsonObject account(StoreServer s, String email, boolean guest) {
        JsonObject customer = s.customers.get(key(email));
        if (customer == null) {
            customer = new JsonObject();
            customer.addProperty("email", email);
            customer.addProperty("password", "");
            customer.addProperty("firstname", "");
            customer.addProperty("lastname", "");
            customer.addProperty("gender", "");
            customer.add("addresses", new JsonArray());
            s.customers.put(key(email), customer);
        }
        customer.addProperty("guest", guest);
        return customer;
    }

    static JsonArray wishlist(JsonObject customer) {
        if (!customer.has("wishlist")) {
            customer.add("wishlist", new JsonArray());
        }
        return customer.getAsJsonArray("wishlist");
    }

    private static JsonObject wishlistReply(JsonObject customer, String status, String message) {
        JsonObject reply = StoreServer.status(status, message);
        reply.addProperty("wishlist_count", wishlist(customer).size());
        return reply;
    }

    private static JsonObject loginFailure(String message) {
        JsonObject user = new JsonObject();
        user.addProperty("status", "failure");
        user.addProperty("message", message);
        JsonObject reply = StoreServer.reply();
        reply.add("login_user", user);
        return reply;
    }

    /** A login reply: the customer's counts and cart session. */
    private static JsonObject login(StoreServer s, JsonObject customer, String sessionData, String message) {
        JsonObject cart = sessionCart(s, customer.get("email").getAsString(), sessionData);
        int items = 0;
        for (JsonElement line : cart.getAsJsonArray("lines")) {
            items += line.getAsJsonObject().get("quantity").getAsInt();
        }
        JsonObject user = new JsonObject();
        user.addProperty("status", "success");
        user.addProperty("message", message);
        user.addProperty("wishlist_count", String.valueOf(wishlist(customer).size()));
        user.addProperty("session_data", cart.get("id").getAsString());
        user.addProperty("cart_count", String.valueOf(items));
        JsonObject reply = StoreServer.reply();
        reply.add("login_user", user);
        return reply;
    }

    /**
     * The cart the app sent when it is open and not another customer's, unless it is empty and the
     * customer has an open cart with products; a new cart when there is neither. It then belongs
     * to the customer.
     */
    private static JsonObject sessionCart(StoreServer s, String email, String sessionData) {
        JsonObject cart = s.carts.get(sessionData == null ? "" : sessionData);
        if (cart != null && (ordered(s, cart) || !StoreServer.str(cart, "email", email).equalsIgnoreCase(email))) {
            cart = null;
        }
        if (cart == null || cart.getAsJsonArray("lines").size() == 0) {
            for (JsonObject open : s.carts.values()) {
                if (email.equalsIgnoreCase(StoreServer.str(open, "email", "")) && !ordered(s, open)
                        && open.getAsJsonArray("lines").size() > 0) {
                    cart = open;
                }
            }
        }
        if (cart == null) {
            cart = s.newCart();
        }
        cart.addProperty("email", email);
        return cart;
    }

    private static boolean ordered(StoreServer s, JsonObject cart) {
        for (JsonObject order : s.orders) {
            if (order.get("cart_id").getAsString().equals(cart.get("id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean ownOrder(JsonObject order, JsonObject customer) {
        return order.get("email").getAsString().equalsIgnoreCase(customer.get("email").getAsString());
    }

    /** The order's card, as appGetOrders lists it and order_details.order_history repeats it. */
    private static JsonObject orderCard(JsonObject order) {
        JsonObject card = new JsonObject();
        for (String name : new String[]{"order_id", "cart_id", "date_added", "order_number", "status", "status_color", "reorder_allowed", "total"}) {
            card.add(name, order.get(name));
        }
        return card;
    }

    private static JsonObject named(JsonElement name) {
        JsonObject holder = new JsonObject();
        holder.add("name", name);
        return holder;
    }
}
