// Replacement shop server standing in for the shop backend: the "sell your old mobile" (C2B) service.
// Brands and models are the catalogue's mobile phones; a quote is priced from the model's price and the
// answers given, and a pick-up order is stored against the user's address and bank account.
package com.veldania.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class ShopResale {
    static final String PHONES = "101";
    private static final Map<Store, Map<String, Map<String, Object>>> QUOTES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Store, Map<String, Map<String, Object>>> PICKUPS = Collections.synchronizedMap(new WeakHashMap<>());

    private ShopResale() { }

    private static Map<String, Map<String, Object>> quotes(Store st) {
        return QUOTES.computeIfAbsent(st, k -> new LinkedHashMap<>());
    }

    /** The pick-up orders placed, by order id (kept apart from the shop's sales orders). */
    static Map<String, Map<String, Object>> pickups(Store st) {
        return PICKUPS.computeIfAbsent(st, k -> new LinkedHashMap<>());
    }

    private static List<Map<String, Object>> phones(Store st, String brandId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : st.products.values())
            if (PHONES.equals(Json.str(p.get("cat"))) && (brandId == null || brandId.equals(Json.str(p.get("brand_id"))))) out.add(p);
        return out;
    }

    private static Map<String, Object> group(String label, List<Object> data) {
        return Json.obj("label", label, "data", data);
    }

    private static List<Object> models(Store st, String brandId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : phones(st, brandId)) out.add(Json.obj("id", p.get("id"), "label", p.get("name")));
        return out;
    }

    private static Map<String, Object> question(String label, String key) {
        return Json.obj("label", label, "answer_key", key, "option_type", "R",
                "options", Json.arr(Json.obj("key", "Y", "value", "Yes"), Json.obj("key", "N", "value", "No")));
    }

    /** The price offered: 45% of the model's price, a third of that if it won't switch on, half if the screen is broken. */
    static int price(Map<String, Object> phone, String switchesOn, String screenBroken) {
        double v = Json.num(phone.get("price")) * 0.45;
        if ("N".equalsIgnoreCase(switchesOn)) v /= 3;
        if ("Y".equalsIgnoreCase(screenBroken)) v /= 2;
        return (int) Math.round(v / 10) * 10;
    }

    private static Object dropdown(Store st, ShopServer.Req r) {
        if ("POST".equals(r.method)) {
            Map<String, Object> phone = st.product(r.p("model_id"));
            if (phone == null || !PHONES.equals(Json.str(phone.get("cat")))) return Json.obj("status", 404, "message", "Please select a valid model");
            if (!r.has("mobile_switch") || !r.has("mobile_screen")) return Json.obj("status", 400, "message", "Please answer all questions");
            String infoId = String.valueOf(9000 + quotes(st).size() + 1);
            int price = price(phone, r.p("mobile_switch"), r.p("mobile_screen"));
            quotes(st).put(infoId, Json.obj("info_id", infoId, "model_id", phone.get("id"), "mobile_switch", r.p("mobile_switch").toUpperCase(),
                    "mobile_screen", r.p("mobile_screen").toUpperCase(), "price", price, "pin_code", r.p("pin_code")));
            return Json.obj("status", 200, "message", "success", "response", Json.obj("selling_price", price, "merchant_id", phone.get("seller"), "info_id", infoId));
        }
        if (r.has("brand_id")) return Json.obj("status", 200, "message", "success", "response", Json.arr(group("Mobile Model", models(st, r.p("brand_id")))));
        List<Object> brands = new ArrayList<>();
        for (Map<String, Object> p : phones(st, null)) {
            Map<String, Object> b = Json.obj("id", p.get("brand_id"), "label", p.get("brand"));
            if (!brands.contains(b)) brands.add(b);
        }
        List<Object> questions = Json.arr(question("Does your mobile switch on?", "mobile_switch"), question("Is the screen broken or cracked?", "mobile_screen"));
        return Json.obj("status", 200, "message", "success", "response", Json.arr(group("Mobile Brand", brands), group("Mobile Model", models(st, null)),
                group("Condition", questions)), "additional_info", Json.obj("banner_url", Json.arr(Store.img(r.base(), "c2b1"), Store.img(r.base(), "c2b2"))));
    }

    private static Object userInfo(Store st, ShopServer.Req r) {
        Map<String, Object> q = quotes(st).get(r.p("info_id"));
        if (q == null) return Json.obj("status", 404, "message", "Please get a price first", "response", Json.arr());
        Map<String, Object> phone = st.product(Json.str(q.get("model_id")));
        return Json.obj("status", 200, "message", "success", "response", Json.arr(Json.obj("model_id", phone.get("id"), "model", phone.get("name"),
                "brand_name", phone.get("brand"), "price", q.get("price"), "pid", phone.get("id"), "mobile_screen", q.get("mobile_screen"),
                "mobile_switch", q.get("mobile_switch"))));
    }

    /** Places the pick-up order of the C2B cart (service 5): the user is paid the quoted price into the given bank account. */
    static Object pickUp(ShopServer s, ShopServer.Req r) {
        Store st = s.store;
        Map<String, Object> u = st.user(r.p("user_id"));
        if (u == null) return Json.obj("status", "401", "message", "Please login to sell your mobile");
        ShopCart.Cart c = ShopCart.cart(st, r, 5);
        if (c.lines.isEmpty()) return Json.obj("status", "4004", "message", "Please select your mobile again");
        Map<String, Object> addr = st.address(u, r.p("user_profile_id"));
        if (addr == null) return Json.obj("status", "5007", "message", "Please select a valid pick-up address");
        String bank = Json.str(Json.map(r.o("order_flags")).get("BDI"));
        if (bank.isEmpty()) return Json.obj("status", "400", "message", "Please select a bank account");
        ShopCart.Line line = c.lines.get(c.lines.size() - 1);
        Map<String, Object> quote = null;
        for (Map<String, Object> q : quotes(st).values()) if (Json.str(q.get("model_id")).equals(line.productId)) quote = q;
        if (quote == null) return Json.obj("status", "404", "message", "Please get a price first");
        String id = String.valueOf(st.nextOrder++);
        pickups(st).put(id, Json.obj("order_id", id, "user_id", u.get("user_id"), "timestamp", Store.now(), "status", "Pick-up scheduled",
                "info_id", quote.get("info_id"), "product_id", line.productId, "product_name", st.product(line.productId).get("name"),
                "payout", quote.get("price"), "bank_account", bank, "address", new LinkedHashMap<>(addr)));
        c.lines.clear();
        ShopServer.log("c2b pick-up order " + id + " by " + u.get("user_id") + " pays " + quote.get("price"));
        return Json.obj("status", "200", "message", "Pick-up scheduled", "response", Json.obj("order_id", Json.obj("order_id", id)));
    }

    static void register(ShopServer s) {
        Store st = s.store;
        s.route("resalemobile", r -> "user_info".equals(r.p("type")) ? userInfo(st, r) : dropdown(st, r));
    }
}
