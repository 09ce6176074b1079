// Replacement shop server standing in for the shop backend: the in-memory state (catalogue, users,
// carts, orders, returns, OTPs, community) seeded from stubserver/seed.json, and the product views
// that several routes share.
package com.veldania.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    private static final SecureRandom RND = new SecureRandom();

    final Map<String, Object> seed;
    final Map<String, Map<String, Object>> products = new LinkedHashMap<>();
    /** Other sellers' listings of catalogue products (same master): sold like products, not listed on their own. */
    final Map<String, Map<String, Object>> offers = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> categories = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> sellers = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> brands = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> posts = new LinkedHashMap<>();
    final List<Map<String, Object>> reviews = new ArrayList<>();
    final Map<String, ShopCart.Cart> carts = new HashMap<>();
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> returns = new LinkedHashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final Map<String, Integer> failedLogins = new HashMap<>();
    final Map<String, Map<String, Object>> pendingSignups = new HashMap<>();
    /** Marketing cloud id handed to each device (android_id). */
    final Map<String, String> mcids = new HashMap<>();
    int nextUser = 9100, nextProfile = 7100, nextOrder = 160100, nextReturn = 880, nextItem = 1, nextNeft = 300;

    private Store(Map<String, Object> seed) {
        this.seed = seed;
        for (Object o : Json.list(seed.get("products"))) products.put(Json.str(Json.map(o).get("id")), Json.map(o));
        for (Object o : Json.list(seed.get("offers"))) offers.put(Json.str(Json.map(o).get("id")), Json.map(o));
        for (Object o : Json.list(seed.get("categories"))) categories.put(Json.str(Json.map(o).get("id")), Json.map(o));
        for (Object o : Json.list(seed.get("sellers"))) sellers.put(Json.str(Json.map(o).get("company_id")), Json.map(o));
        for (Object o : Json.list(seed.get("users"))) users.put(Json.str(Json.map(o).get("user_id")), Json.map(o));
        for (Object o : Json.list(seed.get("brands"))) brands.put(Json.str(Json.map(o).get("id")), Json.map(o));
        for (Object o : Json.list(seed.get("posts"))) posts.put(Json.str(Json.map(o).get("id")), Json.map(o));
        for (Object o : Json.list(seed.get("reviews"))) reviews.add(Json.map(o));
        for (Map<String, Object> u : users.values()) {
            for (Object a : Json.list(u.get("addresses"))) Json.map(a).putIfAbsent("profile_id", String.valueOf(nextProfile++));
            u.putIfAbsent("tokens", new ArrayList<>());
            u.putIfAbsent("cb_log", new ArrayList<>());
            u.putIfAbsent("banks", new ArrayList<>());
            for (Object b : Json.list(u.get("banks"))) Json.map(b).putIfAbsent("user_neft_id", String.valueOf(nextNeft++));
        }
    }

    /** Loads the seed from the class path (stubserver/seed.json), or from stubs/server when run from the tree. */
    static Store seeded() {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("stubserver/seed.json")) {
            String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Paths.get(System.getProperty("stubserver.seed",
                    "stubs/server/src/main/resources/stubserver/seed.json")));
            return new Store(Json.map(Json.parse(text)));
        } catch (IOException e) {
            throw new IllegalStateException("seed data not found", e);
        }
    }

    static String token() {
        return Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
    }

    /** Makes a fresh 4-digit OTP (the app's OTP screens have four boxes) for a phone, email or order, keeps it and prints it to the log. */
    String otp(String target) {
        String otp = String.format("%04d", RND.nextInt(10000));
        otps.put(target, otp);
        ShopServer.log("OTP for " + target + ": " + otp);
        return otp;
    }

    /** True once when the OTP matches the one made for the target. */
    boolean checkOtp(String target, String otp) {
        if (otp == null || otp.isEmpty() || !otp.equals(otps.get(target))) return false;
        otps.remove(target);
        return true;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    Map<String, Object> product(String id) {
        return products.containsKey(id) ? products.get(id) : offers.get(id);
    }

    Map<String, Object> user(String id) {
        return id == null ? null : users.get(id);
    }

    /** A user by e-mail or phone, as typed at login. */
    Map<String, Object> userByLogin(String login) {
        if (login == null || login.isEmpty()) return null;
        for (Map<String, Object> u : users.values())
            if (login.equalsIgnoreCase(Json.str(u.get("email"))) || login.equals(Json.str(u.get("phone")))) return u;
        return null;
    }

    Map<String, Object> address(Map<String, Object> user, String profileId) {
        for (Object a : Json.list(user == null ? null : user.get("addresses")))
            if (Json.str(Json.map(a).get("profile_id")).equals(profileId)) return Json.map(a);
        return null;
    }

    /** Category id and every category under it. */
    List<String> subtree(String catId) {
        List<String> out = new ArrayList<>();
        out.add(catId);
        for (int k = 0; k < out.size(); k++)
            for (Map<String, Object> c : categories.values())
                if (Json.str(c.get("parent")).equals(out.get(k))) out.add(Json.str(c.get("id")));
        return out;
    }

    String categoryBySeo(String seo) {
        for (Map<String, Object> c : categories.values())
            if (Json.str(c.get("seo")).equalsIgnoreCase(seo)) return Json.str(c.get("id"));
        return null;
    }

    static String img(String base, String name) {
        return base + "img/" + name + ".png";
    }

    static int price(Map<String, Object> p) {
        return Json.num(p.get("price"));
    }

    static int discount(Map<String, Object> p) {
        int lp = Json.num(p.get("list_price"));
        return lp > 0 ? (lp - price(p)) * 100 / lp : 0;
    }

    double rating(String pid) {
        int n = 0, sum = 0;
        for (Map<String, Object> r : reviews)
            if (Json.str(r.get("pid")).equals(pid)) { n++; sum += Json.num(r.get("rating")); }
        return n == 0 ? 0 : Math.round(sum * 10.0 / n) / 10.0;
    }

    int reviewCount(String pid) {
        int n = 0;
        for (Map<String, Object> r : reviews) if (Json.str(r.get("pid")).equals(pid)) n++;
        return n;
    }

    /** The product as product lists, wishlists and widgets show it. */
    Map<String, Object> listItem(Map<String, Object> p, String base) {
        String id = Json.str(p.get("id"));
        String image = img(base, "p" + id);
        return Json.obj("product_id", id, "pid", id, "id", id, "category_id", p.get("cat"), "seo_name", p.get("seo"),
                "product", p.get("name"), "name", p.get("name"), "title", p.get("name"),
                "list_price", p.get("list_price"), "price", p.get("price"), "third_price", p.get("price"),
                "retail_price", p.get("list_price"), "sale_price", p.get("price"), "selling_price", p.get("price"),
                "image_url", image, "image_url320", image, "image_url280", image, "image_url200", image,
                "full_image_url", image, "product_rating", rating(id), "average_rating", rating(id),
                "percentage", discount(p), "discount_percentage", discount(p), "min_qty", 1,
                "product_amount_available", p.get("stock"), "availability", Json.num(p.get("stock")) > 0 ? 1 : 0,
                "company", seller(p).get("company"), "company_id", p.get("seller"),
                "product_gallery", Json.arr(Json.obj("280X1", image)), "badges_info", Json.arr(),
                "variant", Json.list(p.get("options")).isEmpty() ? "0" : "1");
    }

    Map<String, Object> seller(Map<String, Object> p) {
        Map<String, Object> s = sellers.get(Json.str(p.get("seller")));
        return s == null ? new LinkedHashMap<>() : s;
    }

    /** product_options as the PDP parser reads it, with posible_combinations from the stock. */
    Map<String, Object> productOptions(Map<String, Object> p) {
        Map<String, Object> out = new LinkedHashMap<>();
        List<String> combos = new ArrayList<>();
        combos.add("");
        for (Object o : Json.list(p.get("options"))) {
            Map<String, Object> opt = Json.map(o);
            String oid = Json.str(opt.get("id"));
            Map<String, Object> vars = new LinkedHashMap<>();
            List<String> next = new ArrayList<>();
            for (Object v : Json.list(opt.get("variants"))) {
                Map<String, Object> var = Json.map(v);
                String vid = Json.str(var.get("id"));
                vars.put(vid, Json.obj("variant_id", vid, "option_id", oid, "variant_name", var.get("name"),
                        "hex_code", Json.str(var.get("hex"))));
                for (String c : combos) next.add(c.isEmpty() ? oid + "_" + vid : c + "_" + oid + "_" + vid);
            }
            combos = next;
            out.put(oid, Json.obj("option_id", oid, "option_name", opt.get("name"), "option_type",
                    Json.str(opt.get("type")).isEmpty() ? "S" : opt.get("type"), "inventory", "Y", "option_text", opt.get("name"),
                    "show_size_chart", "size".equalsIgnoreCase(Json.str(opt.get("name"))) ? 1 : 0,
                    "show_color_pallet", Json.str(opt.get("name")).toLowerCase().contains("colo") ? 1 : 0,
                    "type_option", opt.get("type"), "is_amount", false, "variants", vars));
        }
        if (!out.isEmpty()) {
            Map<String, Object> pc = new LinkedHashMap<>();
            for (String c : combos)
                pc.put(c, Json.obj("combination", c, "amount", p.get("stock"), "combination_hash", Integer.toHexString(c.hashCode())));
            out.put("posible_combinations", pc);
        }
        return out;
    }

    /** Option names and variant names of a selection {option_id: variant_id}. */
    List<Object> optionNames(Map<String, Object> p, Map<String, Object> selected) {
        List<Object> out = new ArrayList<>();
        for (Object o : Json.list(p.get("options"))) {
            Map<String, Object> opt = Json.map(o);
            String chosen = Json.str(selected.get(Json.str(opt.get("id"))));
            for (Object v : Json.list(opt.get("variants")))
                if (Json.str(Json.map(v).get("id")).equals(chosen))
                    out.add(Json.obj("option_id", opt.get("id"), "variant_id", chosen, "option_name", opt.get("name"),
                            "variant_name", Json.map(v).get("name")));
        }
        return out;
    }

    /** Breadcrumb links from the root down to the product's category. */
    List<Object> breadcrumb(String catId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c = categories.get(catId); c != null; c = categories.get(Json.str(c.get("parent"))))
            out.add(0, Json.obj("seo_name", c.get("seo"), "cat_id", c.get("id"), "name", c.get("name")));
        return out;
    }
}
