// Part of the stand-in for the store's mobile API: see StoreServer.
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the store stand-in (see StoreServer): the catalogue routes.
 */
public class CatalogRoutes {

    public static void register(final StoreServer s) {
        s.routes.put("appGetHome", form -> {
            JsonObject reply = StoreServer.reply();
            if (!s.carts.containsKey(form.getOrDefault("session_data", ""))) {
                reply.addProperty("cart_id", s.newCart().get("id").getAsString());
            }
            JsonArray slides = new JsonArray();
            for (JsonElement slide : s.data.getAsJsonArray("slides")) {
                JsonObject item = new JsonObject();
                item.add("title", slide.getAsJsonObject().get("title"));
                item.addProperty("src", s.image(slide.getAsJsonObject().get("image").getAsString()));
                slides.add(item);
            }
            JsonObject slider = new JsonObject();
            slider.add("slides", slides);
            reply.add("topslider", slider);
            reply.add("contact_us_available", s.data.getAsJsonObject("contact").get("available"));
            reply.addProperty("contact_us_link", pageLink(s, "contact"));

            JsonArray menu = new JsonArray();
            for (JsonElement category : s.data.getAsJsonArray("categories")) {
                JsonObject item = new JsonObject();
                item.add("id", category.getAsJsonObject().get("id"));
                item.add("name", category.getAsJsonObject().get("name"));
                item.add("second_children", category.getAsJsonObject().get("children"));
                menu.add(item);
            }
            reply.add("menu_Categories", menu);
            JsonArray cms = new JsonArray();
            for (JsonElement page : s.data.getAsJsonArray("cms")) {
                JsonObject link = new JsonObject();
                link.addProperty("link", pageLink(s, page.getAsJsonObject().get("id").getAsString()));
                link.add("name", page.getAsJsonObject().get("name"));
                cms.add(link);
            }
            reply.add("cms_links", cms);

            JsonObject languages = new JsonObject();
            JsonArray langList = new JsonArray();
            for (JsonElement language : s.data.getAsJsonArray("languages")) {
                JsonObject item = new JsonObject();
                item.add("iso_code", language.getAsJsonObject().get("iso_code"));
                item.add("name", language.getAsJsonObject().get("name"));
                langList.add(item);
            }
            languages.add("lang_list", langList);
            languages.add("default_lang", s.data.get("default_lang"));
            reply.add("languages", languages);

            JsonObject banner = s.data.getAsJsonObject("top_banner");
            JsonObject topBanner = new JsonObject();
            topBanner.add("title", banner.get("title"));
            JsonArray banners = new JsonArray();
            for (JsonElement item : banner.getAsJsonArray("banners")) {
                JsonObject b = item.getAsJsonObject().deepCopy();
                b.addProperty("src", s.image(b.remove("image").getAsString()));
                banners.add(b);
            }
            topBanner.add("banners", banners);
            reply.add("topbanner", topBanner);

            List<JsonObject> featured = new ArrayList<JsonObject>(), specials = new ArrayList<JsonObject>(),
                    newProducts = new ArrayList<JsonObject>(), bestSellers = new ArrayList<JsonObject>();
            for (JsonElement element : s.data.getAsJsonArray("products")) {
                JsonObject product = element.getAsJsonObject();
                if (flag(product, "featured")) featured.add(product);
                if (discount(product) > 0) specials.add(product);
                if (flag(product, "new")) newProducts.add(product);
                if (product.get("sales").getAsInt() > 0) bestSellers.add(product);
            }
            bestSellers.sort((a, b) -> b.get("sales").getAsInt() - a.get("sales").getAsInt());
            JsonObject titles = s.data.getAsJsonObject("section_titles");
            reply.add("fproducts", section(s, titles, "fproducts", featured));
            reply.add("sproducts", section(s, titles, "sproducts", specials));
            reply.add("bsproducts", section(s, titles, "bsproducts", bestSellers.subList(0, Math.min(4, bestSellers.size()))));
            reply.add("newproducts", section(s, titles, "newproducts", newProducts));
            reply.add("wishlist_active", s.data.get("wishlist_active"));
            return reply;
        });

        // category_id (a parent lists its children's products too) or search_term (name contains it,
        // any case), then filter ({"feature": "value", ...}), sorted by the price paid ("high" =
        // descending, else ascending) and cut into pages of item_count.
        s.routes.put("appGetCategoryDetails", form -> {
            List<JsonObject> products = new ArrayList<JsonObject>();
            JsonObject filter = filter(form);
            for (JsonObject product : listed(s, form)) {
                boolean matches = true;
                for (Map.Entry<String, JsonElement> chosen : filter.entrySet()) {
                    JsonObject features = product.getAsJsonObject("features");
                    matches &= features.has(chosen.getKey()) && features.get(chosen.getKey()).getAsString().equals(chosen.getValue().getAsString());
                }
                if (matches) products.add(product);
            }
            Comparator<JsonObject> byPrice = Comparator.comparingDouble(product -> unitPrice(product, 0));
            products.sort("high".equals(form.get("sort_by")) ? byPrice.reversed() : byPrice);
            int count = Integer.parseInt(form.getOrDefault("item_count", "10"));
            int first = (Integer.parseInt(form.getOrDefault("page_number", "1")) - 1) * count;
            JsonArray cards = new JsonArray();
            for (int i = Math.max(first, 0); i < Math.min(first + count, products.size()); i++) {
                cards.add(card(s, products.get(i)));
            }
            JsonObject fproducts = new JsonObject();
            fproducts.add("products", cards);
            JsonObject reply = StoreServer.reply();
            reply.add("fproducts", fproducts);
            return reply;
        });

        // The filter groups of the same category or search, before filtering: one per feature
        // name, count = its number of values; each value {id, name "Value (products)", isSelected
        // "1" when the filter param chooses it}.
        s.routes.put("appGetFilters", form -> {
            JsonObject filter = filter(form);
            Map<String, TreeMap<String, Integer>> groups = new LinkedHashMap<String, TreeMap<String, Integer>>();
            for (JsonObject product : listed(s, form)) {
                for (Map.Entry<String, JsonElement> feature : product.getAsJsonObject("features").entrySet()) {
                    groups.computeIfAbsent(feature.getKey(), k -> new TreeMap<String, Integer>())
                            .merge(feature.getValue().getAsString(), 1, Integer::sum);
                }
            }
            JsonArray filters = new JsonArray();
            for (Map.Entry<String, TreeMap<String, Integer>> group : groups.entrySet()) {
                JsonArray items = new JsonArray();
                for (Map.Entry<String, Integer> value : group.getValue().entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", value.getKey());
                    item.addProperty("name", value.getKey() + " (" + value.getValue() + ")");
                    item.addProperty("isSelected", filter.has(group.getKey()) && filter.get(group.getKey()).getAsString().equals(value.getKey()) ? "1" : "0");
                    items.add(item);
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("name", group.getKey());
                entry.addProperty("count", String.valueOf(group.getValue().size()));
                entry.add("items", items);
                filters.add(entry);
            }
            JsonObject reply = StoreServer.reply();
            reply.add("filters", filters);
            return reply;
        });
    }

    /** The products of category_id (with its children's) and/or matching search_term, in store order. */
    private static List<JsonObject> listed(StoreServer s, Map<String, String> form) {
        String categoryId = form.getOrDefault("category_id", "");
        String term = form.getOrDefault("search_term", "").trim().toLowerCase(Locale.ROOT);
        List<String> categoryIds = new ArrayList<String>();
        categoryIds.add(categoryId);
        for (JsonElement category : s.data.getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("id").getAsString().equals(categoryId)) {
                for (JsonElement child : category.getAsJsonObject().getAsJsonArray("children")) {
                    categoryIds.add(child.getAsJsonObject().get("id").getAsString());
                }
            }
        }
        List<JsonObject> products = new ArrayList<JsonObject>();
        for (JsonElement element : s.data.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            if ((categoryId.isEmpty() || categoryIds.contains(product.get("category_id").getAsString()))
                    && product.get("name").getAsString().toLowerCase(Locale.ROOT).contains(term)) {
                products.add(product);
            }
        }
        return products;
    }

    /** The filter param as a JSON object; empty when none is sent. */
    private static JsonObject filter(Map<String, String> form) {
        String filter = form.getOrDefault("filter", "").trim();
        return filter.isEmpty() ? new JsonObject() : JsonParser.parseString(filter).getAsJsonObject();
    }

    static String pageLink(StoreServer s, String id) {
        return s.url() + "index.php?fc=module&module=kbmobileapp&controller=cms&id=" + id;
    }

    static boolean flag(JsonObject product, String name) {
        return product.has(name) && product.get(name).getAsBoolean();
    }

    static int discount(JsonObject product) {
        return product.has("discount") ? product.get("discount").getAsInt() : 0;
    }

    /** The price a customer pays for one unit, before vouchers. */
    public static double unitPrice(JsonObject product, double impact) {
        return (product.get("price").getAsDouble() + impact) * (100 - discount(product)) / 100.0;
    }

    private static JsonObject section(StoreServer s, JsonObject titles, String key, List<JsonObject> products) {
        JsonObject section = new JsonObject();
        section.add("title", titles.get(key));
        JsonArray cards = new JsonArray();
        for (JsonObject product : products) {
            cards.add(card(s, product));
        }
        section.add("products", cards);
        return section;
    }

    /** The product card that the home sections, category lists and seller pages carry. */
    public static JsonObject card(StoreServer s, JsonObject product) {
        JsonObject card = new JsonObject();
        card.add("id", product.get("id"));
        card.addProperty("src", s.image(product.getAsJsonArray("images").get(0).getAsString()));
        card.add("name", product.get("name"));
        card.addProperty("price", s.price(product.get("price").getAsDouble()));
        card.addProperty("discount_price", discount(product) > 0 ? s.price(unitPrice(product, 0)) : "");
        card.addProperty("discount_percentage", discount(product) > 0 ? String.valueOf(discount(product)) : "");
        card.addProperty("new_products", flag(product, "new") ? "1" : "0");
        card.addProperty("on_sale_products", discount(product) > 0 ? "1" : "0");
        card.addProperty("available_for_order", product.has("available_for_order") && !flag(product, "available_for_order") ? "0" : "1");
        card.addProperty("show_price", product.has("show_price") && !flag(product, "show_price") ? "0" : "1");
        return card;
    }
}
