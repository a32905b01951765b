// Part of the stand-in for the store's mobile API: see StoreServer.
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

/**
 * Part of the store stand-in (see StoreServer): the customer's addresses, the address form and the
 * regions of a country. A stored address (a customer's "addresses" entry) is {id, alias, firstname,
 * lastname, company, address_1, address_2, city, postcode, country_id, state_id, phone, mobile_no};
 * the app's form sends the same keys except id_state (stored as state_id) and phone_mobile (stored as
 * mobile_no).
 */
public class AddressRoutes {

    /** The store's address format: form field name, label, type, required ("1"/"0"). */
    private static final String[][] FIELDS = {
            {"alias", "Address title", "textfield", "0"},
            {"firstname", "First name", "textfield", "1"},
            {"lastname", "Last name", "textfield", "1"},
            {"company", "Company", "textfield", "0"},
            {"address_1", "Address", "textfield", "1"},
            {"address_2", "Address (line 2)", "textfield", "0"},
            {"postcode", "Zip/Postal code", "textfield", "1"},
            {"city", "City", "textfield", "1"},
            {"country_id", "Country", "dropdownfield", "1"},
            // required only when the country has states
            {"id_state", "State", "dropdownfield", "1"},
            {"phone", "Home phone", "textfield", "0"},
            {"phone_mobile", "Mobile phone", "textfield", "0"},
    };

    public static void register(final StoreServer s) {
        // params email, user_type; default_address is "1" when the customer has exactly one address,
        // which is then the one checkout uses without asking
        s.routes.put("appGetCustomerAddress", form -> {
            JsonObject reply = StoreServer.reply();
            JsonObject customer = s.customers.get(form.getOrDefault("email", "").toLowerCase(Locale.US));
            JsonArray list = new JsonArray();
            if (customer != null) {
                for (JsonElement address : customer.getAsJsonArray("addresses")) {
                    list.add(address(s, address.getAsJsonObject()));
                }
            }
            reply.add("shipping_address", list);
            reply.addProperty("default_address", list.size() == 1 ? "1" : "0");
            return reply;
        });

        // fields: [{name, label, type, required}], countries: [{id, name}]
        s.routes.put("appGetAddressForm", form -> {
            JsonObject reply = StoreServer.status("success", "");
            JsonArray fields = new JsonArray();
            for (String[] field : FIELDS) {
                JsonObject item = new JsonObject();
                item.addProperty("name", field[0]);
                item.addProperty("label", field[1]);
                item.addProperty("type", field[2]);
                item.addProperty("required", field[3]);
                fields.add(item);
            }
            reply.add("fields", fields);
            JsonArray countries = new JsonArray();
            for (JsonElement country : s.data.getAsJsonArray("countries")) {
                JsonObject item = new JsonObject();
                item.add("id", country.getAsJsonObject().get("id"));
                item.add("name", country.getAsJsonObject().get("name"));
                countries.add(item);
            }
            reply.add("countries", countries);
            return reply;
        });

        // param country_id; states: [{id, name}], [] for a country without states
        s.routes.put("appGetRegions", form -> {
            JsonObject reply = StoreServer.status("success", "");
            JsonObject country = country(s, form.getOrDefault("country_id", ""));
            reply.add("states", country == null ? new JsonArray() : country.getAsJsonArray("states"));
            return reply;
        });

        // params email, address (JSON string {field name: value}); reply id_shipping_address on success
        s.routes.put("appAddAddress", form -> {
            JsonObject customer = s.customers.get(form.getOrDefault("email", "").toLowerCase(Locale.US));
            if (customer == null) {
                return StoreServer.status("failure", "No customer with this e-mail.");
            }
            JsonObject address = JsonParser.parseString(form.getOrDefault("address", "{}")).getAsJsonObject();
            String error = validate(s, address);
            if (error != null) {
                return StoreServer.status("failure", error);
            }
            JsonObject stored = stored(address);
            stored.addProperty("id", s.nextId());
            customer.getAsJsonArray("addresses").add(stored);
            return saved(stored);
        });

        // params email, id_address, address (as appAddAddress)
        s.routes.put("appUpdateAddress", form -> {
            JsonObject customer = s.customers.get(form.getOrDefault("email", "").toLowerCase(Locale.US));
            JsonArray addresses = customer == null ? new JsonArray() : customer.getAsJsonArray("addresses");
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).getAsJsonObject().get("id").getAsString().equals(form.get("id_address"))) {
                    JsonObject address = JsonParser.parseString(form.getOrDefault("address", "{}")).getAsJsonObject();
                    String error = validate(s, address);
                    if (error != null) {
                        return StoreServer.status("failure", error);
                    }
                    JsonObject stored = stored(address);
                    stored.addProperty("id", form.get("id_address"));
                    addresses.set(i, stored);
                    return saved(stored);
                }
            }
            return StoreServer.status("failure", "Address not found.");
        });
    }

    /** A stored address as the app's Shipping_address reads it, with the country and state names. */
    public static JsonObject address(StoreServer s, JsonObject stored) {
        JsonObject reply = new JsonObject();
        reply.addProperty("id_shipping_address", StoreServer.str(stored, "id", ""));
        for (String key : new String[]{"alias", "firstname", "lastname", "company", "address_1", "address_2",
                "city", "postcode", "country_id", "phone", "mobile_no"}) {
            reply.addProperty(key, StoreServer.str(stored, key, ""));
        }
        reply.addProperty("id_state", StoreServer.str(stored, "state_id", ""));
        JsonObject country = country(s, StoreServer.str(stored, "country_id", ""));
        reply.addProperty("country", country == null ? "" : StoreServer.str(country, "name", ""));
        JsonObject state = country == null ? null : byId(country.getAsJsonArray("states"), StoreServer.str(stored, "state_id", ""));
        reply.addProperty("state", state == null ? "" : StoreServer.str(state, "name", ""));
        return reply;
    }

    private static JsonObject country(StoreServer s, String id) {
        return byId(s.data.getAsJsonArray("countries"), id);
    }

    private static JsonObject byId(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The store's checks of a submitted address: the reason it is refused, or null. */
    private static String validate(StoreServer s, JsonObject address) {
        JsonObject country = country(s, StoreServer.str(address, "country_id", "").trim());
        for (String[] field : FIELDS) {
            boolean required = field[3].equals("1")
                    && (!field[0].equals("id_state") || (country != null && country.getAsJsonArray("states").size() > 0));
            if (required && StoreServer.str(address, field[0], "").trim().isEmpty()) {
                return field[1] + " is required.";
            }
        }
        if (country == null) {
            return "Unknown country.";
        }
        String state = StoreServer.str(address, "id_state", "").trim();
        if (!state.isEmpty() && byId(country.getAsJsonArray("states"), state) == null) {
            return "This state does not belong to the country.";
        }
        if (StoreServer.str(address, "phone", "").trim().isEmpty() && StoreServer.str(address, "phone_mobile", "").trim().isEmpty()) {
            return "You must register at least one phone number.";
        }
        return null;
    }

    private static JsonObject stored(JsonObject address) {
        JsonObject stored = new JsonObject();
        for (String[] field : FIELDS) {
            String key = field[0].equals("id_state") ? "state_id" : field[0].equals("phone_mobile") ? "mobile_no" : field[0];
            stored.addProperty(key, StoreServer.str(address, field[0], "").trim());
        }
        if (stored.get("alias").getAsString().isEmpty()) {
            stored.addProperty("alias", "My address");
        }
        return stored;
    }

    private static JsonObject saved(JsonObject stored) {
        JsonObject reply = StoreServer.status("success", "Address saved.");
        reply.add("id_shipping_address", stored.get("id"));
        return reply;
    }
}
