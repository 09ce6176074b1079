// Replacement shop server standing in for the shop backend: one cart engine for cart (service 1),
// wishlist (2) and buy-now (4), keyed by user or guest session; totals, coupons, CluesBucks, gift
// certificates, shipping and COD fee are recomputed on every call. Also payment modes, order placement,
// COD OTP and the payment page (which answers unpaid unless a test approves payments).
package com.veldania.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ShopCart {
    static final int MAX_QTY = 10;

    private ShopCart() { }

    static final class Line {
        final String productId, itemId;
        final Map<String, Object> options;
        int qty;

        Line(String productId, String itemId, Map<String, Object> options, int qty) {
            this.productId = productId;
            this.itemId = itemId;
            this.options = options;
            this.qty = qty;
        }
    }

    static final class Cart {
        final String id;
        final List<Line> lines = new ArrayList<>();

        Cart(String id) {
            this.id = id;
        }

        int count() {
            int n = 0;
            for (Line l : lines) n += l.qty;
            return n;
        }
    }

    /** The cart of a service for the request's user, or its guest session; a guest cart merges into the user's. */
    static Cart cart(Store st, ShopServer.Req r, int service) {
        String user = r.p("user_id"), session = r.p("session_id");
        Cart guest = session.isEmpty() ? null : st.carts.get(service + ":s:" + session);
        if (user.isEmpty() || st.user(user) == null) {
            if (session.isEmpty()) return new Cart("0");
            return st.carts.computeIfAbsent(service + ":s:" + session, k -> new Cart(String.valueOf(st.nextItem++)));
        }
        Cart mine = st.carts.computeIfAbsent(service + ":u:" + user, k -> new Cart(String.valueOf(st.nextItem++)));
        if (guest != null && guest != mine) {
            for (Line l : guest.lines) add(st, mine, l.productId, l.options, l.qty, false);
            st.carts.remove(service + ":s:" + session);
        }
        return mine;
    }

    /** Adds (or with upsert sets) a line; returns an error message or null. */
    static String add(Store st, Cart c, String pid, Map<String, Object> options, int qty, boolean upsert) {
        Map<String, Object> p = st.product(pid);
        if (p == null) return "This product is no longer available";
        Map<String, Object> opts = new TreeMap<>(options);
        for (Object o : Json.list(p.get("options"))) {
            String oid = Json.str(Json.map(o).get("id"));
            if (!opts.containsKey(oid)) opts.put(oid, Json.str(Json.map(Json.list(Json.map(o).get("variants")).get(0)).get("id")));
        }
        Line line = null;
        for (Line l : c.lines) if (l.productId.equals(pid) && l.options.equals(opts)) line = l;
        int want = Math.max(upsert || line == null ? qty : line.qty + qty, 1);
        if (Json.num(p.get("stock")) <= 0) return p.get("name") + " is out of stock";
        if (want > Json.num(p.get("stock"))) return "Only " + p.get("stock") + " left in stock of " + p.get("name");
        if (want > MAX_QTY) return "You can buy at most " + MAX_QTY + " of " + p.get("name");
        if (line == null) c.lines.add(new Line(pid, String.valueOf(st.nextItem++), opts, want));
        else line.qty = want;
        return null;
    }

    static int couponValue(Map<String, Object> c, int amount) {
        if (c.get("flat") != null) return Math.min(amount, Json.num(c.get("flat")));
        int d = amount * Json.num(c.get("percent")) / 100;
        return c.get("max") != null ? Math.min(d, Json.num(c.get("max"))) : d;
    }

    static Map<String, Object> coupon(Store st, String code) {
        for (Object o : Json.list(st.seed.get("coupons"))) if (Json.str(Json.map(o).get("code")).equalsIgnoreCase(code)) return Json.map(o);
        return null;
    }

    static Map<String, Object> giftCert(Store st, String code) {
        for (Object o : Json.list(st.seed.get("gift_certificates"))) if (Json.str(Json.map(o).get("code")).equalsIgnoreCase(code)) return Json.map(o);
        return null;
    }

    /** Codes of the gift certificates in a request body. */
    static List<String> certCodes(Map<String, Object> body) {
        List<String> out = new ArrayList<>();
        for (Object o : Json.list(Json.map(body.get("gift_certificates")).get("gift_certificates"))) out.add(Json.str(Json.map(o).get("code")));
        return out;
    }

    /** The whole Cart object, computed from the lines and the request's coupons, CluesBucks, certificates and payment mode. */
    static Map<String, Object> view(Store st, Cart c, ShopServer.Req r, List<String> certs) {
        Map<String, Object> cfg = Json.map(st.seed.get("cb_config"));
        Map<String, Object> user = st.user(r.p("user_id"));
        List<Object> products = new ArrayList<>(), errors = new ArrayList<>(), info = new ArrayList<>();
        int subtotal = 0, shipping = 0, listTotal = 0;
        boolean allCod = !c.lines.isEmpty();
        for (Line l : c.lines) {
            Map<String, Object> p = st.product(l.productId);
            int unit = Store.price(p), ship = Json.num(p.get("shipping"));
            subtotal += unit * l.qty;
            shipping += ship * l.qty;
            listTotal += Json.num(p.get("list_price")) * l.qty;
            allCod &= Boolean.TRUE.equals(p.get("cod"));
            Map<String, Object> names = new LinkedHashMap<>();
            for (Object o : st.optionNames(p, l.options)) names.put(Json.str(Json.map(o).get("option_name")), Json.map(o).get("variant_name"));
            String cat = Json.str(p.get("cat"));
            List<Object> crumbs = st.breadcrumb(cat);
            boolean stocked = Json.num(p.get("stock")) >= l.qty;
            if (!stocked) errors.add(p.get("name") + " is out of stock");
            products.add(Json.obj("product_id", l.productId, "item_id", l.itemId, "name", p.get("name"), "company_id", p.get("seller"),
                    "amount", p.get("stock"), "quantity", l.qty, "price", Json.arr(Json.obj("price", unit, "quantity", 1)), "selling_price", unit,
                    "list_price", p.get("list_price"), "is_cod", Boolean.TRUE.equals(p.get("cod")) ? "1" : "0", "is_servicable", stocked ? 1 : 0,
                    "min_qty", 1, "icon_images", Json.arr(Json.obj("icon_image_path", Store.img(r.base(), "p" + l.productId), "alt", p.get("name"))),
                    "category", Json.obj("meta_category_id", crumbs.isEmpty() ? cat : Json.map(crumbs.get(0)).get("cat_id"), "sub_category_id", cat,
                            "leaf_category_id", cat),
                    "details", Json.obj("selected_options_id", new LinkedHashMap<>(l.options), "selected_options", names),
                    "product_options", new LinkedHashMap<>(l.options), "cart_product_discount", 0, "product_pre_price_total", unit * l.qty,
                    "product_pre_price_total_discount", 0, "previous_third_price", unit,
                    "shipping", Json.obj("per_product_shipping_amt", String.valueOf(ship), "product_shipping_discount", "0", "cart_product_shipping_discount", "0"),
                    "messages", Json.arr()));
        }
        // friends' likes ("get likes, get discount"): LIKE_PERCENT per like, at most LIKE_MAX percent
        int likeDiscount = 0;
        for (Line l : c.lines)
            likeDiscount += Store.price(st.product(l.productId)) * l.qty * likePercent(st, r.p("user_id"), l.productId) / 100;
        // coupons
        int discount = likeDiscount;
        List<Object> applied = new ArrayList<>();
        Map<String, Object> couponResult = new LinkedHashMap<>();
        for (String code : r.all("coupon_codes")) {
            Map<String, Object> cp = coupon(st, code);
            int eligible = 0;
            if (cp != null) for (Line l : c.lines) {
                Map<String, Object> p = st.product(l.productId);
                if (cp.get("category") == null || st.subtree(Json.str(cp.get("category"))).contains(Json.str(p.get("cat")))) eligible += Store.price(p) * l.qty;
            }
            String err = cp == null ? "The coupon " + code + " is not valid" : eligible == 0 ? "The coupon " + code + " does not apply to these products"
                    : subtotal < Json.num(cp.get("min_cart")) ? "Add products worth Rs." + (Json.num(cp.get("min_cart")) - subtotal) + " more to use " + code
                    : applied.contains(cp.get("code")) ? "The coupon " + code + " is already applied" : null;
            if (err != null) {
                couponResult.put(code, Json.obj("E", Json.arr(err)));
                errors.add(err);
                continue;
            }
            int d = Math.min(couponValue(cp, eligible), subtotal - discount);
            discount += d;
            applied.add(cp.get("code"));
            info.add("Coupon " + cp.get("code") + " applied: you save Rs." + d);
        }
        int afterDiscount = subtotal - discount;
        int freeAbove = Json.num(cfg.get("free_shipping_above"));
        int shippingDiscount = afterDiscount >= freeAbove ? shipping : 0;
        int due = afterDiscount + shipping - shippingDiscount;
        // CluesBucks
        int cbApplicable = user == null ? 0 : ShopAccounts.applicable(st, user, afterDiscount);
        int cbUsed = Math.max(0, Math.min(r.n("clues_bucks_applied"), Math.min(cbApplicable, due)));
        due -= cbUsed;
        // gift certificates
        int gcUsed = 0;
        List<Object> gcs = new ArrayList<>();
        for (String code : certs) {
            Map<String, Object> gc = giftCert(st, code);
            if (gc == null || Json.num(gc.get("amount")) <= 0) {
                errors.add("The gift certificate " + code + " is not valid");
                continue;
            }
            int use = Math.min(due, Json.num(gc.get("amount")));
            gcUsed += use;
            due -= use;
            gcs.add(Json.obj("code", gc.get("code"), "id", gc.get("id"), "amount", gc.get("amount")));
        }
        // cash on delivery
        Map<String, Object> pin = ShopCatalog.pincode(st, r.p("pincode"));
        boolean codOk = allCod && (r.p("pincode").isEmpty() || pin != null);
        int codFee = 0;
        if ("61".equals(r.p("payment_option_id"))) {
            if (codOk) codFee = Json.num(cfg.get("cod_fee"));
            else errors.add("Cash on delivery is not available for this order");
        }
        int total = due + codFee;
        int reward = afterDiscount / 100 * Json.num(cfg.get("reward_per_100"));
        Map<String, Object> seg = Json.obj("total_applied_cluesbucks", cbApplicable,
                "non_cb_plus_total", user == null ? 0 : user.get("cb"), "total_cb_plus", user == null ? 0 : user.get("cb_plus"),
                "applied_non_cb_plus", user == null ? 0 : Math.min(cbApplicable, Json.num(user.get("cb"))),
                "applied_cb_plus", user == null ? 0 : Math.max(0, cbApplicable - Json.num(user.get("cb"))), "cb_redemption_config", ShopAccounts.cbConfig(st));
        // the applicable object splits what may be used, the applied one what is used (CluesBucks first, then CB+)
        Map<String, Object> appliedSeg = new LinkedHashMap<>(seg);
        appliedSeg.put("total_applied_cluesbucks", cbUsed);
        appliedSeg.put("applied_non_cb_plus", user == null ? 0 : Math.min(cbUsed, Json.num(user.get("cb"))));
        appliedSeg.put("applied_cb_plus", user == null ? 0 : Math.max(0, cbUsed - Json.num(user.get("cb"))));
        List<Object> promos = new ArrayList<>();
        for (Object o : Json.list(st.seed.get("coupons"))) {
            Map<String, Object> cp = Json.map(o);
            boolean ok = subtotal >= Json.num(cp.get("min_cart")) && couponValue(cp, subtotal) > 0;
            promos.add(Json.obj("coupon_code", cp.get("code"), "message", cp.get("name"), "name", cp.get("name"), "promotion_id", cp.get("promotion_id"),
                    "is_applicable", ok ? 1 : 0, "promotion_discount", ok ? couponValue(cp, subtotal) : 0, "sor", false, "single_applied", "N",
                    "applicable_products", Json.arr()));
        }
        List<Object> cartMessages = new ArrayList<>();
        for (Object e : errors) cartMessages.add(Json.obj("message", e, "type", "E", "module", "cart"));
        for (Object i : info) cartMessages.add(Json.obj("message", i, "type", "I", "module", "cart"));
        Map<String, Object> out = Json.obj("cart_id", c.id, "products", products, "count", c.count(), "subtotal", String.valueOf(subtotal), "total", total,
                "without_discount_total", String.valueOf(listTotal), "without_payment_condition_total", String.valueOf(total - codFee),
                "order_discount", String.valueOf(discount), "total_shipping", String.valueOf(shipping - shippingDiscount),
                "shipping", Json.obj("shipping_discount", String.valueOf(shippingDiscount), "total_cart_product_shipping_discount", "0"),
                "cod_fee", codFee, "cod_applicable_fee", Json.num(cfg.get("cod_fee")), "is_cod", codOk ? "1" : "0",
                "total_like_discount", String.valueOf(likeDiscount),
                "applied_coupon", Json.obj("cart", applied), "coupon_result", couponResult,
                "applicable_cart_promotion", Json.obj("marketplace", promos, "categories", Json.arr()),
                "cart_messages", cartMessages, "messages", Json.obj("E", errors, "I", info, "W", Json.arr()),
                "gift_certificates", Json.obj("gift_certificates", gcs, "amount_used", gcUsed),
                "payment_condition_price_change", Json.obj("in_invalid_cod_coupons", Json.arr()), "user_segments", Json.arr(),
                "max_purchase_qty", MAX_QTY, "cb_used", cbUsed, "cart_reward_points", reward,
                "clues_bucks_to_be_given", Json.obj("cb_awarded_on_cod", reward),
                "clues_bucks_applicable_segregation", seg, "clues_bucks_applied_segregation", appliedSeg,
                "user_profile_id", r.p("user_profile_id"), "pincode", r.p("pincode"), "payment_option_id", r.p("payment_option_id"));
        // with CluesBucks in use the app reads the applied segregation, which it takes only when the applicable one is absent
        if (cbUsed > 0) out.remove("clues_bucks_applicable_segregation");
        return out;
    }

    static final int LIKE_PERCENT = 2, LIKE_MAX = 10, LIKES_NEEDED = 5;

    @SuppressWarnings("unchecked")
    static List<Object> likers(Store st, String userId, String pid) {
        Map<String, Object> u = st.user(userId);
        if (u == null) return new ArrayList<>();
        return Json.list(((Map<String, Object>) u.computeIfAbsent("likes", k -> new LinkedHashMap<String, Object>()))
                .computeIfAbsent(pid, k -> new ArrayList<>()));
    }

    static int likePercent(Store st, String userId, String pid) {
        return Math.min(LIKE_MAX, likers(st, userId, pid).size() * LIKE_PERCENT);
    }

    static Map<String, Object> inviteInfo(Store st, String userId, String pid) {
        int likes = likers(st, userId, pid).size(), pct = likePercent(st, userId, pid);
        Map<String, Object> p = st.product(pid);
        return Json.obj("like_count", likes, "rule_id", "1", "no_of_likes_required", LIKES_NEEDED, "discount_per_like", LIKE_PERCENT,
                "max_discount_price", Store.price(p) * LIKE_MAX / 100, "final_discount_percent", pct, "coupon_expiry_time", Store.now() + 7 * 86400,
                "share_expiry_time", Store.now() + 7 * 86400, "invite_start_time", Store.now(), "display_feature", "1", "show_like_button", "1",
                "message", likes >= LIKES_NEEDED ? "You have unlocked " + pct + "% off" : (LIKES_NEEDED - likes) + " more likes to unlock " + LIKE_MAX + "% off");
    }

    static Object cartAnswer(Store st, Cart c, ShopServer.Req r, String message, List<String> certs) {
        if (r.has("return_cart") && r.n("return_cart") == 0) return Json.obj("status", 200, "response", Json.obj("count", c.count()));
        Map<String, Object> out = Json.obj("status", 200, "response", view(st, c, r, certs));
        out.put("message", message == null ? "" : message);
        return out;
    }

    static Map<String, Object> options(Object o) {
        if (o instanceof Map) return Json.map(o);
        if (o instanceof String && ((String) o).trim().startsWith("{")) return Json.map(Json.parse((String) o));
        return new LinkedHashMap<>();
    }

    static Map<String, Object> wishItem(Store st, Cart w, Line l, String base) {
        Map<String, Object> p = st.product(l.productId);
        Map<String, Object> img = Json.obj("icon_image_path", Store.img(base, "p" + l.productId), "alt", p.get("name"));
        return Json.obj("wishlist_cart_id", w.id, "product_id", l.productId, "item_id", l.itemId, "name", p.get("name"),
                "list_price", p.get("list_price"), "price", p.get("price"), "third_price", p.get("price"), "amount", p.get("stock"),
                "tracking", "", "product_images", Json.obj("M", img), "image", img, "product_pre_price_total", p.get("price"),
                "product_in_cart_promotion_detail", Json.obj("discount_by_merchant", 0, "valid_for", "", "valid_till", ""));
    }

    static void register(ShopServer s) {
        Store st = s.store;
        s.route("atom/cart/getcart", r -> {
            int svc = r.n("cart_service_id") == 0 ? 1 : r.n("cart_service_id");
            return cartAnswer(st, cart(st, r, svc), r, null, certCodes(r.body));
        });
        s.route("atom/cart/addproducttocart", r -> {
            int svc = r.n("cart_service_id") == 0 ? 1 : r.n("cart_service_id");
            Cart c = cart(st, r, svc);
            if (r.p("user_id").isEmpty() && r.p("session_id").isEmpty()) return Json.obj("status", 400, "message", "No user or session given");
            List<Object> data = Json.list(r.body.get("product_data"));
            if (data.isEmpty() && r.has("product_id")) data = Json.arr(Json.obj("product_id", r.p("product_id"), "amount", r.n("amount")));
            if (svc == 4) c.lines.clear();
            for (Object o : data) {
                Map<String, Object> d = Json.map(o);
                String err = add(st, c, Json.str(d.get("product_id")), options(d.get("product_options")), Math.max(1, Json.num(d.get("amount"))),
                        Json.num(d.get("upsert")) == 1);
                if (err != null) return Json.obj("status", 400, "message", err);
                if (!Json.str(d.get("wishlist_cart_id")).isEmpty())
                    cart(st, r, 2).lines.removeIf(l -> l.productId.equals(Json.str(d.get("product_id"))));
            }
            return cartAnswer(st, c, r, "Product added to cart", certCodes(r.body));
        });
        s.route("atom/cart/deleteproductfromcart", r -> {
            Cart c = cart(st, r, r.n("cart_service_id") == 0 ? 1 : r.n("cart_service_id"));
            List<Object> data = Json.list(r.body.get("product_data"));
            if (data.isEmpty()) data = Json.arr(Json.obj("product_id", r.p("product_id"), "item_id", r.p("item_id")));
            int before = c.lines.size();
            for (Object o : data) {
                Map<String, Object> d = Json.map(o);
                c.lines.removeIf(l -> l.itemId.equals(Json.str(d.get("item_id"))) || Json.str(d.get("item_id")).isEmpty()
                        && l.productId.equals(Json.str(d.get("product_id"))));
            }
            if (before == c.lines.size()) return Json.obj("status", 404, "message", "The product is not in the cart");
            return cartAnswer(st, c, r, "Product removed from cart", certCodes(r.body));
        });
        s.route("atom/giftcertificates/applygiftcertificate", r -> {
            Map<String, Object> n = Json.map(r.body.get("new_gift_certificate"));
            Map<String, Object> gc = giftCert(st, Json.str(n.get("code")));
            if (gc == null || !Json.str(gc.get("pin")).equals(Json.str(n.get("pin")))) return Json.obj("status", 400, "message", "Invalid gift certificate code or pin");
            if (Json.num(gc.get("amount")) <= 0) return Json.obj("status", 400, "message", "This gift certificate has been used up");
            List<String> certs = certCodes(r.body);
            if (!certs.contains(Json.str(gc.get("code")))) certs.add(Json.str(gc.get("code")));
            return cartAnswer(st, cart(st, r, r.n("cart_service_id") == 0 ? 1 : r.n("cart_service_id")), r, "Gift certificate applied", certs);
        });
        s.route("atom/giftcertificates/removegiftcertificate", r -> {
            List<String> certs = certCodes(r.body);
            certs.removeIf(x -> x.equalsIgnoreCase(r.p("delete_gift_certificate")));
            return cartAnswer(st, cart(st, r, r.n("cart_service_id") == 0 ? 1 : r.n("cart_service_id")), r, "Gift certificate removed", certs);
        });
        s.route("atom/cart/crossselling", r -> {
            List<String> inCart = r.all("cart_product_ids");
            List<Object> items = new ArrayList<>();
            List<Map<String, Object>> pool = new ArrayList<>();
            if (r.n("feature_type") == 2) for (Line l : cart(st, r, 2).lines) pool.add(st.product(l.productId));
            else for (String id : inCart) {
                Map<String, Object> p = st.product(id);
                if (p != null) for (Map<String, Object> q : st.products.values()) if (q.get("cat").equals(p.get("cat")) && !pool.contains(q)) pool.add(q);
            }
            for (Map<String, Object> q : pool) {
                if (inCart.contains(Json.str(q.get("id"))) || Json.num(q.get("stock")) <= 0) continue;
                items.add(Json.obj("item_id", q.get("id"), "discount_percent", Store.discount(q), "product_id", q.get("id"), "name", q.get("name"),
                        "price", q.get("price"), "base_price", q.get("list_price"), "final_price", q.get("price"),
                        "image", Json.obj("icon_image_path", Store.img(r.base(), "p" + q.get("id")))));
            }
            return Json.obj("status", 200, "response", Json.obj("cross_selling_group_data", Json.arr(Json.obj("data", items))));
        });

        // wishlist
        s.route("atom/wishlist/getwishlist", r -> {
            Cart w = cart(st, r, 2);
            List<Object> items = new ArrayList<>();
            int start = Math.max(0, r.n("start_limit")), max = r.n("offset") > 0 ? r.n("offset") : 50;
            for (int k = start; k < Math.min(w.lines.size(), start + max); k++) items.add(wishItem(st, w, w.lines.get(k), r.base()));
            return Json.obj("status", 200, "response", Json.obj("products", items, "itemCount", items.size(), "totalCount", w.lines.size()));
        });
        s.route("atom/wishlist/addproducttowishlist", r -> {
            Cart w = cart(st, r, 2);
            List<Object> data = Json.list(r.body.get("product_data"));
            if (data.isEmpty()) data = Json.arr(Json.obj("product_id", r.p("product_id")));
            for (Object o : data) {
                String pid = Json.str(Json.map(o).get("product_id"));
                if (st.product(pid) == null) return Json.obj("status", 404, "message", "This product is no longer available");
                boolean there = false;
                for (Line l : w.lines) there |= l.productId.equals(pid);
                if (!there) w.lines.add(new Line(pid, String.valueOf(st.nextItem++), new TreeMap<>(), 1));
            }
            return Json.obj("status", 200, "message", "Added to your wishlist", "response", Json.obj("itemCount", w.lines.size(), "totalCount", w.lines.size()));
        });
        s.route("atom/wishlist/removeproductfromwishlist", r -> {
            Cart w = cart(st, r, 2);
            List<Object> data = Json.list(r.body.get("product_data"));
            if (data.isEmpty()) data = Json.arr(Json.obj("product_id", r.p("product_id"), "item_id", r.p("item_id")));
            boolean removed = false;
            for (Object o : data) {
                String pid = Json.str(Json.map(o).get("product_id")), item = Json.str(Json.map(o).get("item_id"));
                removed |= w.lines.removeIf(l -> l.itemId.equals(item) || item.isEmpty() && l.productId.equals(pid));
            }
            if (!removed) return Json.obj("status", 404, "message", "The product is not in your wishlist");
            return Json.obj("status", 200, "message", "Removed from your wishlist", "response", Json.obj("itemCount", w.lines.size(), "totalCount", w.lines.size()));
        });
        s.route("atom/wishlist/getwishlistproductids", r -> {
            Cart w = cart(st, r, 2);
            List<Object> ids = new ArrayList<>();
            for (Line l : w.lines) ids.add(l.productId);
            return Json.obj("status", 200, "response", Json.obj("wishlist_cart_id", w.id, "itemCount", ids.size(), "totalCount", ids.size(), "products", ids));
        });

        // payment modes and order placement
        s.route("atom/payment/getpaymentdata", r -> {
            Cart c = cart(st, r, r.n("cart_service_id") == 0 ? 1 : r.n("cart_service_id"));
            Map<String, Object> order = st.orders.get(r.p("order_id"));
            boolean cod = order != null ? ShopOrders.orderCodOk(st, order) : "1".equals(view(st, c, r, certCodes(r.body)).get("is_cod"));
            int total = order != null ? ShopOrders.due(order) : Json.num(view(st, c, r, certCodes(r.body)).get("total"));
            return Json.obj("status", 200, "response", paymentMethods(st, r, cod, total));
        });
        s.route("atom/payment/getmypaymentdata", r -> {
            Map<String, Object> u = st.user(r.p("user_id"));
            List<Object> linked = new ArrayList<>();
            // every wallet the shop offers, marked linked when this user has linked it
            for (Object o : Json.list(st.seed.get("payment_methods"))) {
                if (!"5".equals(Json.str(Json.map(o).get("payment_method_type_id")))) continue;
                for (Object x : Json.list(Json.map(o).get("options"))) {
                    Object id = Json.map(x).get("payment_option_id");
                    boolean on = u != null && Json.list(u.get("wallets")).contains(id);
                    linked.add(Json.obj("payment_option_id", id, "name", Json.map(x).get("name"), "is_linked", on ? "1" : "0", "status", "A", "payment_type_id", "5"));
                }
            }
            return Json.obj("status", 200, "response", Json.obj("payment_methods", Json.arr(Json.obj("payment_method_name", "Wallets",
                    "payment_method_type_id", "5", "payment_method_options", linked))));
        });
        s.route("atom/order/placeneworder", r -> {
            if (r.has("return_promotion") || r.has("return_response"))
                return Json.obj("status", 200, "response", Json.obj("products", Json.obj("cart", Json.arr(), "wishlist", Json.arr(), "visitor", Json.arr())));
            if (Json.map(r.o("order_flags")).containsKey("C2B")) return ShopResale.pickUp(s, r);
            return ShopOrders.place(s, r);
        });
        s.route("atom/otpconfirmation/generateotp", r -> {
            if ("generate_otp".equals(r.p("event"))) return walletOtp(st, r);
            Map<String, Object> o = st.orders.get(r.p("order_id"));
            if (o == null) return Json.obj("status", 404, "message", "No such order");
            int sent = Json.num(o.get("otp_sent"));
            if (sent >= 3) return Json.obj("status", 200, "response", Json.obj("auto_confirm", "2", "message", "OTP limit reached"));
            o.put("otp_sent", sent + 1);
            st.otp(Json.str(o.get("order_id")));
            return Json.obj("status", 200, "response", Json.obj("auto_confirm", "0", "phone", Json.map(o.get("address")).get("phone")));
        });
        s.route("atom/otpconfirmation/verifyotp", r -> {
            Map<String, Object> o = st.orders.get(r.p("order_id"));
            boolean ok = o != null && st.checkOtp(r.p("order_id"), r.p("otp"));
            if (ok) o.put("cod_verified", true);
            return Json.obj("status", 200, "response", Json.obj("order_status_response", Json.obj("status", ok ? "Y" : "N",
                    "message", ok ? "Order confirmed" : "The OTP is incorrect")));
        });
        s.route("atom/dopayment/initiatepayment", r -> ShopOrders.pay(s, r));
        s.route("acart/orderconfirmation", r -> ShopServer.Raw.html("<html><body><h3>Order " + r.p("order_id") + " is confirmed</h3></body></html>"));
        s.route("acart/paymentfailed", r -> ShopServer.Raw.html("<html><body><h3>Payment for order " + r.p("order_id") + " failed</h3></body></html>"));
        s.route("acart/savedcards", r -> ShopServer.Raw.html("<html><body><h3>No saved cards</h3></body></html>"));
        s.route("atom/dopayment/getmomoeiframe", r -> {
            Map<String, Object> o = st.orders.get(r.p("order_id"));
            if (o == null) return Json.obj("status", 404, "message", "Place the order first");
            String ref = "REF" + o.get("order_id");
            return Json.obj("status", 200, "response", Json.obj("ref_id", ref, "iframe", r.base() + "atom/DoPayment/initiatePayment?order_id="
                    + o.get("order_id") + "&payment_option_id=" + r.p("payment_option_id")));
        });
        s.route("atom/dopayment/getpgwrequestparams", r -> {
            Map<String, Object> o = st.orders.get(r.p("order_id"));
            int amount = o != null ? ShopOrders.due(o) : Json.num(view(st, cart(st, r, 1), r, certCodes(r.body)).get("total"));
            String tr = o != null ? Json.str(o.get("order_id")) : "C" + Store.now();
            Map<String, Object> params = Json.obj("url", "upi://pay", "pa", "shop@upi", "pn", "Shop", "mc", "5399", "tn", "Order " + tr, "am", amount,
                    "cus_id", r.p("user_id"), "cu", "INR", "tr", tr, "supported_methods", "UPI", "ref_id", "REF" + tr,
                    "iframe", Json.obj("merchantId", "SHOP", "merchantChannelId", "APP", "merchantRequestId", tr, "merchantCustomerId", r.p("user_id"),
                            "mcc", "5399", "amount", amount, "currency", "INR", "transactionDescription", "Order " + tr, "orderId", tr,
                            "udfParameters", "{}", "isStrictPaymentFlow", "false", "showOtherPaymentOptions", "false", "otherPaymentOptionType", "",
                            "merchantChecksum", Integer.toHexString((tr + amount).hashCode()), "ref_id", "REF" + tr));
            return Json.obj("status", 200, "response", Json.obj("pgwRequestParams", params));
        });
        s.route("atom/dopayment/responsefrompgw", r -> ShopOrders.upiResult(s, r));
        s.route("atom/dopayment/generateotp", r -> walletOtp(st, r));
        ShopServer.Route link = r -> {
            Map<String, Object> u = st.user(r.p("user_id"));
            if (u == null) return Json.obj("status", 400, "message", "Please login again");
            if ("generate_token".equals(r.p("event"))) {
                if (!st.checkOtp(r.p("phone_no"), r.p("otp"))) return Json.obj("status", 400, "message", "The OTP is incorrect");
                List<Object> w = Json.list(u.computeIfAbsent("wallets", k -> new ArrayList<>()));
                if (!w.contains(r.p("payment_option_id"))) w.add(r.p("payment_option_id"));
            }
            boolean linked = Json.list(u.get("wallets")).contains(r.p("payment_option_id"));
            return linked ? Json.obj("status", 200, "response", Json.obj("balance", 0, "is_linked", "1"))
                    : Json.obj("status", 400, "message", "The wallet is not linked");
        };
        s.route("atom/dopayment/verifyotpandfetchbalance", link);
        s.route("atom/dopayment/fetchwalletbalance", link);
        s.route("atom/dopayment/delinkwallet", r -> {
            Map<String, Object> u = st.user(r.p("user_id"));
            boolean removed = u != null && Json.list(u.get("wallets")).remove(r.p("payment_option_id"));
            return Json.obj("status", removed ? 200 : 404, "message", removed ? "Wallet removed" : "The wallet is not linked");
        });
        s.route("atom/payment/getmomoeuser", r -> Json.obj("status", 200, "myaccount_iframe_url", r.base() + "acart/savedcards",
                "response", Json.obj("myaccount_iframe_url", r.base() + "acart/savedcards")));
        s.route("atom/getpayment/getpromotionmsgs", r -> {
            List<Object> msgs = new ArrayList<>();
            for (Object o : Json.list(st.seed.get("coupons")))
                msgs.add(Json.obj("message", Json.map(o).get("name") + " with code " + Json.map(o).get("code"), "image_path", ""));
            return Json.obj("status", 200, "response", Json.obj("payment_promotion_messages", msgs));
        });
        s.route("atom/cart/getproductpromotions", r -> {
            List<Object> out = new ArrayList<>();
            for (String pid : r.all("product_id")) out.add(Json.obj("product_id", pid, "promotions", Json.obj()));
            return Json.obj("status", 200, "response", Json.obj("products", out));
        });
        // A seller's time-bound extra discount ("sales_boosters" in the seed) on the products of the
        // user's cart, wishlist and those the request names (viewed ones).
        ShopServer.Route booster = r -> {
            List<String> viewed = r.all("product_id");
            Map<String, Object> out = new LinkedHashMap<>();
            for (String list : new String[]{"cart", "wishlist", "visitor"}) {
                List<String> ids = new ArrayList<>();
                if (list.equals("visitor")) ids.addAll(viewed);
                else for (Line l : cart(st, r, list.equals("cart") ? 1 : 2).lines) ids.add(l.productId);
                List<Object> items = new ArrayList<>();
                for (String pid : ids) {
                    Map<String, Object> b = null, p = st.product(pid);
                    for (Object o : Json.list(st.seed.get("sales_boosters")))
                        if (pid.equals(Json.str(Json.map(o).get("product_id")))) b = Json.map(o);
                    if (b == null || p == null) continue;
                    int price = Store.price(p), off = Math.min(Json.num(b.get("discount")), price);
                    String till = new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH)
                            .format(new java.util.Date((Store.now() + Json.num(b.get("valid_hours")) * 3600L) * 1000));
                    items.add(Json.obj("product_id", pid, "name", p.get("name"), "valid_till", till, "discount_value", off,
                            "percentage_discount_by_value", price == 0 ? 0 : off * 100 / price, "final_price", price - off,
                            "image", Json.obj("icon_image_path", Store.img(r.base(), "p" + pid))));
                }
                out.put(list, items);
            }
            return Json.obj("status", 200, "response", Json.obj("products", out));
        };
        s.route("atom/salesbooster/tagpromotion", booster);
        s.route("atom/salesbooster/getpromotion", booster);
        s.route("atom/order/encryptorderparams", r -> {
            if (st.product(r.p("product_id")) == null) return Json.obj("status", 404, "message", "No such product");
            String token = Store.token();
            st.otps.put("buy:" + token, Json.write(Json.obj("product_id", r.p("product_id"), "product_options", r.o("product_options"))));
            return Json.obj("status", 200, "response", Json.obj("token", token));
        });
        s.route("like_discount", r -> {
            String owner = r.p("user_id"), liker = r.p("liker_id");
            if (st.user(owner) == null || st.user(liker) == null || st.product(r.p("product_id")) == null)
                return Json.obj("status", "failed", "msg", "Please login to like this product");
            if (owner.equals(liker)) return Json.obj("status", "failed", "msg", "You cannot like your own invite");
            List<Object> likers = likers(st, owner, r.p("product_id"));
            if (likers.contains(liker)) return Json.obj("status", "failed", "msg", "You have already liked this product");
            likers.add(liker);
            return Json.obj("status", "success", "msg", "Thanks for the like");
        });
        s.route("liked_users", r -> {
            List<Object> out = new ArrayList<>();
            for (Object id : likers(st, r.p("user_id"), r.p("product_id")))
                out.add(Json.obj("email", st.user(Json.str(id)).get("email"), "liked_time", Store.now()));
            return Json.obj("status", "success", "response", out);
        });
        s.route("invite_cart_info", r -> st.product(r.p("product_id")) == null || st.user(r.p("user_id")) == null
                ? Json.obj("status", "failed", "msg", "Please login first")
                : Json.obj("status", "success", "response", inviteInfo(st, r.p("user_id"), r.p("product_id"))));
        // the text the sharer sends on: the product's like link, whose referrer carries unique_code like_<user>_<product>
        s.route("invite_friends", r -> {
            Map<String, Object> p = st.product(r.p("product_id"));
            if (p == null || st.user(r.p("user_id")) == null) return Json.obj("status", "failed", "msg", "Please login first");
            java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
            String code = b64.encodeToString(("like_" + r.p("user_id") + "_" + p.get("id")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            String referrer = b64.encodeToString(("unique_code=" + code).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return Json.obj("status", "success", "response", "Like " + p.get("name") + " for me and help me get up to " + LIKE_MAX + "% off: "
                    + r.base() + p.get("seo") + "?referrer=" + java.net.URLEncoder.encode(referrer, java.nio.charset.StandardCharsets.UTF_8));
        });
        s.route("atom/product/getproducthash", r -> Json.obj("status", 200, "response", Json.obj("product_hash_token",
                Integer.toHexString(r.rawBody.hashCode()))));
    }

    private static Object walletOtp(Store st, ShopServer.Req r) {
        if (!r.p("phone_no").matches("\\d{10}")) return Json.obj("status", 400, "message", "Please enter a valid mobile number");
        st.otp(r.p("phone_no"));
        return Json.obj("status", 200, "response", Json.obj("message", "An OTP has been sent to " + r.p("phone_no")));
    }

    static Map<String, Object> paymentMethods(Store st, ShopServer.Req r, boolean cod, int total) {
        List<Object> methods = new ArrayList<>();
        for (Object o : Json.list(st.seed.get("payment_methods"))) {
            Map<String, Object> m = Json.map(o);
            List<Object> opts = new ArrayList<>();
            for (Object x : Json.list(m.get("options"))) {
                Map<String, Object> opt = Json.map(x);
                boolean isCod = "Y".equals(opt.get("is_cod"));
                if (isCod && !cod) continue;
                // a wallet pays once the user has linked it (flow type 1): is_linked tells the app whether to ask first
                boolean wallet = "5".equals(Json.str(m.get("payment_method_type_id")));
                Map<String, Object> u = st.user(r.p("user_id"));
                // an EMI bank's plans (tenures) and each plan's monthly instalment and interest on the order total
                List<Object> plans = new ArrayList<>();
                Map<String, Object> instalments = new LinkedHashMap<>();
                for (Object e : Json.list(opt.get("emi"))) {
                    int months = Json.num(Json.list(e).get(0));
                    double mr = Json.num(Json.list(e).get(1)) / 1200.0;
                    int inst = (int) Math.ceil(total * mr * Math.pow(1 + mr, months) / (Math.pow(1 + mr, months) - 1));
                    String id = opt.get("payment_option_id") + "_" + months;
                    plans.add(Json.obj("id", id, "name", months + " months", "payment_option_id", opt.get("payment_option_id"), "interest_rate", Json.list(e).get(1)));
                    instalments.put(id, Json.obj("installment", inst, "interest", inst * months - total));
                }
                boolean linked = wallet && u != null && Json.list(u.get("wallets")).contains(opt.get("payment_option_id"));
                opts.add(Json.obj("payment_option_id", opt.get("payment_option_id"), "id", opt.get("payment_option_id"), "payment_gateway_id", "1",
                        "payment_method_name", m.get("payment_method_name"), "name", opt.get("name"), "description", opt.get("name"),
                        "is_cod", isCod ? 1 : 0, "interest_rate", 0, "payment_type_id", m.get("payment_method_type_id"), "status", "A",
                        "convert_to_cod_cod_fee", Json.map(st.seed.get("cb_config")).get("cod_fee"), "m_image_url", Store.img(r.base(), "pay" + opt.get("payment_option_id")),
                        "image_url", Store.img(r.base(), "pay" + opt.get("payment_option_id")), "is_seamless", "0", "flow_type", wallet ? "1" : "", "is_linked", linked ? "1" : "0",
                        "options", plans, "installment", instalments));
            }
            if (!opts.isEmpty()) methods.add(Json.obj("payment_method_name", m.get("payment_method_name"),
                    "payment_method_type_id", m.get("payment_method_type_id"), "payment_method_options", opts));
        }
        return Json.obj("payment_methods", methods, "emi_min_amount", Json.map(st.seed.get("config")).get("emi_min_amount"),
                "cod_error", cod ? "" : "Cash on delivery is not available for this order", "payment_promotion_messages", Json.arr(),
                "downtime_notification_status", Json.arr());
    }
}
