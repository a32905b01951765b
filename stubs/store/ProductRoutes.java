// Part of the stand-in for the store's mobile API: see StoreServer.
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the store stand-in (see StoreServer): product page and seller page routes. Seller
 * reviews are kept in memory, appended to the seller's "comments" in the loaded data.
 */
public class ProductRoutes {

    public static void register(final StoreServer s) {
        s.routes.put("appGetProductDetails", form -> {
            JsonObject reply = StoreServer.reply();
            JsonObject p = s.product(form.getOrDefault("product_id", ""));
            if (p != null) {
                reply.add("product", product(s, p));
            }
            return reply;
        });

        // the attachment files: a small document named after the attachment
        s.pages.put("attachment", (query, form) -> {
            JsonObject p = s.product(query.getOrDefault("id_product", ""));
            if (p != null && p.has("attachments")) {
                for (JsonElement element : p.getAsJsonArray("attachments")) {
                    JsonObject attachment = element.getAsJsonObject();
                    if (attachment.get("file").getAsString().equals(query.get("file"))) {
                        return StoreServer.html(attachment.get("display_name").getAsString(), attachment.get("description").getAsString());
                    }
                }
            }
            return StoreServer.html("Not found", "No such file.");
        });

        s.routes.put("AppSellerPage", form -> {
            JsonObject seller = seller(s, form.get("seller_id"));
            if (seller == null) {
                return StoreServer.status("failure", "This seller does not exist.");
            }
            JsonObject info = sellerHeader(s, seller);
            List<JsonObject> products = new ArrayList<JsonObject>();
            JsonArray categories = new JsonArray();
            List<String> categoryIds = new ArrayList<String>();
            for (JsonElement element : s.data.getAsJsonArray("products")) {
                JsonObject product = element.getAsJsonObject();
                if (!seller.get("id").getAsString().equals(StoreServer.str(product, "seller_id", ""))) {
                    continue;
                }
                String categoryId = product.get("category_id").getAsString();
                if (!categoryIds.contains(categoryId)) {
                    categoryIds.add(categoryId);
                    JsonObject category = new JsonObject();
                    category.addProperty("name", categoryName(s, categoryId));
                    category.addProperty("id_category", categoryId);
                    categories.add(category);
                }
                String filter = form.getOrDefault("filter_category_id", "");
                if (filter.isEmpty() || filter.equals(categoryId)) {
                    products.add(product);
                }
            }
            if ("0".equals(form.get("only_products"))) {
                JsonObject filters = new JsonObject();
                filters.add("category", categories);
                filters.add("sort", s.data.getAsJsonArray("seller_sorts"));
                info.add("filters", filters);
            }
            String orderBy = form.getOrDefault("order_by", "");
            Comparator<JsonObject> order = null;
            if (orderBy.equals("price")) {
                order = Comparator.comparingDouble(product -> CatalogRoutes.unitPrice(product, 0));
            } else if (orderBy.equals("name")) {
                order = Comparator.comparing(product -> product.get("name").getAsString());
            }
            if (order != null) {
                products.sort("desc".equalsIgnoreCase(form.get("sort_by")) ? order.reversed() : order);
            }
            JsonArray cards = new JsonArray();
            for (JsonObject product : page(products, form)) {
                cards.add(CatalogRoutes.card(s, product));
            }
            info.add("products", cards);
            JsonObject reply = StoreServer.status("success", "");
            reply.add("seller_info", info);
            return reply;
        });

        s.routes.put("AppSellerCommentPage", form -> {
            JsonObject seller = seller(s, form.get("seller_id"));
            if (seller == null) {
                return StoreServer.status("failure", "This seller does not exist.");
            }
            // newest first
            List<JsonObject> comments = new ArrayList<JsonObject>();
            for (JsonElement comment : seller.getAsJsonArray("comments")) {
                comments.add(0, comment.getAsJsonObject());
            }
            JsonArray page = new JsonArray();
            for (JsonObject comment : page(comments, form)) {
                page.add(comment);
            }
            JsonObject info = sellerHeader(s, seller);
            info.add("comments", page);
            JsonObject reply = StoreServer.status("success", "");
            reply.add("seller_info", info);
            return reply;
        });

        s.routes.put("AppSaveUserCommentPage", form -> {
            JsonObject seller = seller(s, form.get("seller_id"));
            String title = form.getOrDefault("title", "").trim();
            String text = form.getOrDefault("text", "").trim();
            if (seller == null) {
                return StoreServer.status("failure", "This seller does not exist.");
            }
            if (title.isEmpty() || text.isEmpty()) {
                return StoreServer.status("failure", "Please enter a title and a comment.");
            }
            String email = form.getOrDefault("email", "");
            String commentedBy = email;
            JsonObject customer = s.customers.get(email.toLowerCase(Locale.US));
            if (customer != null && !StoreServer.str(customer, "firstname", "").isEmpty()) {
                commentedBy = (customer.get("firstname").getAsString() + " " + StoreServer.str(customer, "lastname", "")).trim();
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("title", title);
            comment.addProperty("commented_by", commentedBy);
            comment.addProperty("rating", form.getOrDefault("rating", "0"));
            comment.addProperty("comment_date", LocalDate.now().toString());
            comment.addProperty("text", text);
            seller.getAsJsonArray("comments").add(comment);
            return StoreServer.status("success", "Thank you, your review has been saved.");
        });
    }

    private static JsonObject product(StoreServer s, JsonObject p) {
        JsonObject product = new JsonObject();
        int discount = CatalogRoutes.discount(p);
        product.add("name", p.get("name"));
        product.addProperty("price", s.price(p.get("price").getAsDouble()));
        product.add("description", p.get("description"));
        product.addProperty("new_product", CatalogRoutes.flag(p, "new") ? "1" : "0");
        product.addProperty("on_sale_product", discount > 0 ? "1" : "0");
        product.addProperty("product_youtube_url", StoreServer.str(p, "youtube", ""));
        product.addProperty("available_for_order", p.has("available_for_order") && !CatalogRoutes.flag(p, "available_for_order") ? "0" : "1");
        product.addProperty("show_price", p.has("show_price") && !CatalogRoutes.flag(p, "show_price") ? "0" : "1");
        product.addProperty("allow_out_of_stock", CatalogRoutes.flag(p, "allow_out_of_stock") ? "1" : "0");
        product.addProperty("quantity", p.get("quantity").getAsString());
        product.addProperty("minimal_quantity", p.get("minimal_quantity").getAsString());
        product.addProperty("discount_price", discount > 0 ? s.price(CatalogRoutes.unitPrice(p, 0)) : "");
        product.addProperty("discount_percentage", discount > 0 ? String.valueOf(discount) : "");

        JsonArray images = new JsonArray();
        for (JsonElement image : p.getAsJsonArray("images")) {
            JsonObject src = new JsonObject();
            src.addProperty("src", s.image(image.getAsString()));
            images.add(src);
        }
        product.add("images", images);
        product.add("options", p.has("options") ? p.getAsJsonArray("options") : new JsonArray());

        // a combination's price is what the customer pays with its impact; "0" keeps the base price
        JsonArray combinations = new JsonArray();
        if (p.has("combinations")) {
            for (JsonElement element : p.getAsJsonArray("combinations")) {
                JsonObject c = element.getAsJsonObject();
                double impact = c.get("price").getAsDouble();
                JsonObject combination = new JsonObject();
                combination.add("id_product_attribute", c.get("id_product_attribute"));
                combination.add("combination_code", c.get("combination_code"));
                combination.addProperty("price", impact == 0 ? "0" : s.price(CatalogRoutes.unitPrice(p, impact)));
                combination.addProperty("quantity", c.get("quantity").getAsString());
                combination.addProperty("minimal_quantity", c.get("minimal_quantity").getAsString());
                combinations.add(combination);
            }
        }
        product.add("combinations", combinations);

        // a file field cannot be filled in the app, so such a product cannot be bought there
        JsonArray fields = p.has("customization_fields") ? p.getAsJsonArray("customization_fields") : new JsonArray();
        String fileCustomization = "0";
        for (JsonElement field : fields) {
            if ("file".equals(field.getAsJsonObject().get("type").getAsString())) {
                fileCustomization = "1";
            }
        }
        product.addProperty("has_file_customization", fileCustomization);
        product.addProperty("customization_message", fileCustomization.equals("1") ? "This product needs a file to be customized; please order it on the store's web site." : "");
        JsonObject customization = new JsonObject();
        customization.add("customizable_items", fields);
        product.add("customization_fields", customization);

        JsonArray info = new JsonArray();
        if (p.has("product_info")) {
            info = p.getAsJsonArray("product_info");
        } else {
            for (Map.Entry<String, JsonElement> feature : p.getAsJsonObject("features").entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("name", feature.getKey());
                row.add("value", feature.getValue());
                info.add(row);
            }
        }
        product.add("product_info", info);

        JsonArray sellers = new JsonArray();
        JsonObject seller = seller(s, StoreServer.str(p, "seller_id", ""));
        if (seller != null) {
            JsonObject details = new JsonObject();
            details.add("seller_id", seller.get("id"));
            details.add("name", seller.get("name"));
            details.addProperty("rating", rating(seller));
            details.add("address", seller.get("address"));
            details.addProperty("logo", s.image(seller.get("logo").getAsString()));
            sellers.add(details);
        }
        product.add("seller_info", sellers);

        product.add("pack_products", items(s, p, "pack", "pack_items"));

        JsonArray attachments = new JsonArray();
        if (p.has("attachments")) {
            for (JsonElement element : p.getAsJsonArray("attachments")) {
                JsonObject a = element.getAsJsonObject();
                JsonObject attachment = new JsonObject();
                attachment.add("display_name", a.get("display_name"));
                attachment.add("description", a.get("description"));
                attachment.add("file_size", a.get("file_size"));
                attachment.addProperty("download_link", s.url() + "index.php?fc=module&module=kbmobileapp&controller=attachment&id_product="
                        + p.get("id").getAsString() + "&file=" + a.get("file").getAsString());
                attachments.add(attachment);
            }
        }
        product.add("product_attachments", attachments);

        product.add("accessories", items(s, p, "accessories", "accessories_items"));
        return product;
    }

    /** The products listed by id under key, as {listName: [product card]}. */
    private static JsonObject items(StoreServer s, JsonObject p, String key, String listName) {
        JsonArray cards = new JsonArray();
        if (p.has(key)) {
            for (JsonElement id : p.getAsJsonArray(key)) {
                cards.add(CatalogRoutes.card(s, s.product(id.getAsString())));
            }
        }
        JsonObject holder = new JsonObject();
        holder.add(listName, cards);
        return holder;
    }

    static JsonObject seller(StoreServer s, String id) {
        for (JsonElement seller : s.data.getAsJsonArray("sellers")) {
            if (seller.getAsJsonObject().get("id").getAsString().equals(id)) {
                return seller.getAsJsonObject();
            }
        }
        return null;
    }

    /** The average of the seller's review ratings, e.g. "4.2"; "0.0" without reviews. */
    static String rating(JsonObject seller) {
        JsonArray comments = seller.getAsJsonArray("comments");
        double sum = 0;
        for (JsonElement comment : comments) {
            sum += Double.parseDouble(comment.getAsJsonObject().get("rating").getAsString());
        }
        return String.format(Locale.US, "%.1f", comments.size() == 0 ? 0 : sum / comments.size());
    }

    private static JsonObject sellerHeader(StoreServer s, JsonObject seller) {
        JsonObject info = new JsonObject();
        info.add("name", seller.get("name"));
        info.add("address", seller.get("address"));
        info.addProperty("rating", rating(seller));
        info.addProperty("logo", s.image(seller.get("logo").getAsString()));
        info.addProperty("banner", s.image(seller.get("banner").getAsString()));
        return info;
    }

    private static String categoryName(StoreServer s, String id) {
        for (JsonElement element : s.data.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (category.get("id").getAsString().equals(id)) {
                return category.get("name").getAsString();
            }
            for (JsonElement child : category.getAsJsonArray("children")) {
                if (child.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return child.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return "";
    }

    /** The page_number-th page (from 1) of item_count items. */
    private static List<JsonObject> page(List<JsonObject> list, Map<String, String> form) {
        int count = Integer.parseInt(form.getOrDefault("item_count", "10"));
        int from = (Integer.parseInt(form.getOrDefault("page_number", "1")) - 1) * count;
        return list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
    }
}
