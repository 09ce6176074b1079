// Replacement shop server standing in for the shop backend: orders placed from the cart, their payment,
// list, detail, cancellation (stock and CluesBucks restored, refunds recorded), tracking, returns,
// refunds, reviews of purchases and feedback, all kept in memory.
package com.veldania.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ShopOrders {
    static final String[][] STATUS = {{"Q", "Awaiting confirmation"}, {"O", "Confirmed"}, {"P", "Confirmed"}, {"F", "Payment failed"},
            {"L", "Processing"}, {"A", "Shipped"}, {"H", "Delivered"}, {"J", "Cancelled"}};
    static final String OPEN = "QOPFL";

    private ShopOrders() { }

    static String statusName(String code) {
        for (String[] s : STATUS) if (s[0].equals(code)) return s[1];
        return code;
    }

    static void setStatus(Map<String, Object> o, String code, String description) {
        o.put("status", code);
        Json.list(o.get("history")).add(Json.obj("status", code, "timestamp", String.valueOf(Store.now()), "description", description));
    }

    static int due(Map<String, Object> o) {
        return Json.num(o.get("total"));
    }

    static boolean orderCodOk(Store st, Map<String, Object> o) {
        for (Object it : Json.map(o.get("items")).values()) {
            Map<String, Object> p = st.product(Json.str(Json.map(it).get("product_id")));
            if (p == null || !Boolean.TRUE.equals(p.get("cod"))) return false;
        }
        return ShopCatalog.pincode(st, Json.str(Json.map(o.get("address")).get("zipcode"))) != null;
    }

    /** atom/order/placeNewOrder: turns the cart of the service into an order. */
    static Object place(ShopServer s, ShopServer.Req r) {
        Store st = s.store;
        Map<String, Object> u = st.user(r.p("user_id"));
        if (u == null) return Json.obj("status", "401", "message", "Please login to place the order");
        int svc = r.n("cart_service_id") == 0 ? 1 : r.n("cart_service_id");
        ShopCart.Cart c = ShopCart.cart(st, r, svc);
        if (c.lines.isEmpty()) return Json.obj("status", "4004", "message", "Your cart is empty");
        Map<String, Object> addr = st.address(u, r.p("user_profile_id"));
        if (addr == null) return Json.obj("status", "5007", "message", "Please select a valid delivery address");
        for (ShopCart.Line l : c.lines)
            if (Json.num(st.product(l.productId).get("stock")) < l.qty)
                return Json.obj("status", "4004", "message", st.product(l.productId).get("name") + " is out of stock");
        Map<String, Object> cart = ShopCart.view(st, c, r, ShopCart.certCodes(r.body));
        boolean cod = "61".equals(r.p("payment_option_id"));
        if (cod && !"1".equals(cart.get("is_cod"))) return Json.obj("status", "4044", "message", "Cash on delivery is not available for this order");
        String id = String.valueOf(st.nextOrder++);
        Map<String, Object> items = new LinkedHashMap<>();
        for (ShopCart.Line l : c.lines) {
            Map<String, Object> p = st.product(l.productId);
            p.put("stock", Json.num(p.get("stock")) - l.qty);
            if (l.productId.equals(Json.map(st.seed.get("config")).get("vip_gold_pid"))) ShopAccounts.joinVipGold(u, 30L * l.qty);
            items.put(l.itemId, Json.obj("item_id", l.itemId, "product_id", l.productId, "product_name", p.get("name"), "amount", l.qty,
                    "price", p.get("price"), "list_price", p.get("list_price"), "selling_price", p.get("price"), "options", new LinkedHashMap<>(l.options),
                    "product_options", st.optionNames(p, l.options), "company_id", p.get("seller")));
        }
        int cbUsed = Json.num(cart.get("cb_used")), gcUsed = Json.num(Json.map(cart.get("gift_certificates")).get("amount_used"));
        ShopAccounts.credit(st, u, -cbUsed, "Used on order " + id, id);
        int left = gcUsed;
        for (Object g : Json.list(Json.map(cart.get("gift_certificates")).get("gift_certificates"))) {
            Map<String, Object> gc = ShopCart.giftCert(st, Json.str(Json.map(g).get("code")));
            int take = Math.min(left, Json.num(gc.get("amount")));
            gc.put("amount", Json.num(gc.get("amount")) - take);
            left -= take;
        }
        Map<String, Object> o = Json.obj("order_id", id, "user_id", u.get("user_id"), "timestamp", Store.now(), "status", "Q",
                "payment_option_id", r.p("payment_option_id"), "payment_id", cod ? "6" : r.p("payment_option_id"), "items", items,
                "subtotal", Json.num(cart.get("subtotal")), "discount", Json.num(cart.get("order_discount")), "cb_used", cbUsed, "gc_used", gcUsed,
                "shipping_cost", Json.num(cart.get("total_shipping")), "cod_fee", Json.num(cart.get("cod_fee")), "total", Json.num(cart.get("total")),
                "coupons", Json.map(cart.get("applied_coupon")).get("cart"), "reward", cart.get("cart_reward_points"),
                "address", new LinkedHashMap<>(addr), "history", new ArrayList<>(), "paid", false, "returns", new ArrayList<>());
        setStatus(o, "Q", cod ? "Order placed, awaiting confirmation" : "Order placed, awaiting payment");
        st.orders.put(id, o);
        c.lines.clear();
        ShopServer.log("order " + id + " placed by " + u.get("user_id") + " total " + o.get("total"));
        return Json.obj("status", "200", "message", "Order placed", "response", Json.obj("order_details", Json.obj("order_id", id,
                "momoe_user_id", u.get("user_id"), "total", o.get("total")), "order_id", Json.obj("order_id", id)));
    }

    private static ShopServer.Raw redirect(String url) {
        return ShopServer.Raw.html("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head><body>"
                + "<script>location.replace('" + url + "');</script><a href=\"" + url + "\">Continue</a></body></html>");
    }

    private static void confirm(Store st, Map<String, Object> o, boolean paid) {
        o.put("paid", paid);
        setStatus(o, paid ? "P" : "O", paid ? "Payment received, order confirmed" : "Cash on delivery order confirmed");
    }

    /** Seller/courier progress; the order's CluesBucks reward is credited on delivery. */
    static void advance(Store st, Map<String, Object> o, String code) {
        setStatus(o, code, statusName(code));
        if (!"H".equals(code)) return;
        o.put("paid", true);
        Map<String, Object> u = st.user(Json.str(o.get("user_id")));
        if (u != null) ShopAccounts.credit(st, u, Json.num(o.get("reward")), "Reward for order " + o.get("order_id"), Json.str(o.get("order_id")));
    }

    /** atom/DoPayment/initiatePayment: the page the app's WebView loads; it ends on a success or failure URL. */
    static Object pay(ShopServer s, ShopServer.Req r) {
        Store st = s.store;
        Map<String, Object> o = st.orders.get(r.p("order_id"));
        String base = r.base();
        if (o == null) return redirect(base + "acart/paymentfailed?order_id=" + r.p("order_id") + "&status=F");
        String id = Json.str(o.get("order_id")), option = r.has("payment_option_id") ? r.p("payment_option_id") : Json.str(o.get("payment_option_id"));
        String ok = base + "acart/orderconfirmation?order_id=" + id + "&status=P", failed = base + "acart/paymentfailed?order_id=" + id + "&status=F";
        if (!"QF".contains(Json.str(o.get("status")))) return redirect("J".equals(o.get("status")) ? failed : ok);
        if ("61".equals(option)) {
            if (!Boolean.TRUE.equals(o.get("cod_verified")) && r.n("otp_verified") != 1) return redirect(failed);
            confirm(st, o, false);
            return redirect(ok);
        }
        if (due(o) == 0 || s.paymentApproved) {
            o.put("payment_option_id", option);
            o.put("payment_id", option);
            confirm(st, o, true);
            return redirect(ok);
        }
        setStatus(o, "F", "Payment was not completed");
        return redirect(failed);
    }

    /** atom/DoPayment/ResponseFromPgw: the UPI app's result, honoured only when the payment stand-in approves. */
    static Object upiResult(ShopServer s, ShopServer.Req r) {
        Map<String, Object> o = s.store.orders.get(r.p("order_id"));
        if (o == null) return Json.obj("status", 404, "message", "No such order");
        boolean success = r.p("response").toLowerCase(Locale.ROOT).contains("status=success") && s.paymentApproved;
        String id = Json.str(o.get("order_id"));
        if (success && "QF".contains(Json.str(o.get("status")))) confirm(s.store, o, true);
        else if (!success && "Q".equals(o.get("status"))) setStatus(o, "F", "UPI payment was not completed");
        return Json.obj("status", 200, "response", Json.obj("redirect_url", r.base() + (success ? "acart/orderconfirmation?order_id=" + id + "&status=P"
                : "acart/paymentfailed?order_id=" + id + "&status=F")));
    }

    /**
     * Cancels an order: status J, stock back, CluesBucks back, and what was paid refunded into CluesBucks, from where the
     * customer may send it on to the original source or a bank account (changerefundmode).
     */
    static String cancel(Store st, Map<String, Object> o, String reason) {
        return cancel(st, o, reason, true);
    }

    /** live false: a seeded cancellation, whose stock and CluesBucks the seed already counts. */
    static String cancel(Store st, Map<String, Object> o, String reason, boolean live) {
        if (!OPEN.contains(Json.str(o.get("status")))) return "This order can no longer be cancelled";
        for (Object it : Json.map(o.get("items")).values()) {
            Map<String, Object> p = st.product(Json.str(Json.map(it).get("product_id")));
            if (p != null && live) p.put("stock", Json.num(p.get("stock")) + Json.num(Json.map(it).get("amount")));
        }
        Map<String, Object> u = st.user(Json.str(o.get("user_id")));
        boolean paid = Boolean.TRUE.equals(o.get("paid"));
        int pg = paid ? due(o) : Json.num(o.get("partial_paid")), cb = Json.num(o.get("cb_used"));
        if (u != null && live) ShopAccounts.credit(st, u, cb + pg, "Refund for cancelled order " + o.get("order_id"), Json.str(o.get("order_id")));
        if (pg + cb > 0)
            o.put("refund", Json.obj("refund_id", "RF" + o.get("order_id"), "total_refund", String.valueOf(pg + cb), "pgw_refund", pg,
                    "cb_refund", cb, "gc_refund", o.get("gc_used"), "refund_mode", "cluesbucks", "refund_status", "Refunded to CluesBucks",
                    "status", "Refund initiated", "refund_initiated_date", String.valueOf(Store.now()), "refund_processing_date", String.valueOf(Store.now()),
                    "expected_refund_date", "", "payment_mode", o.get("payment_option_id")));
        o.put("cancel_reason", reason);
        setStatus(o, "J", "Order cancelled: " + reason);
        return null;
    }

    static Map<String, Object> sAddress(Map<String, Object> a) {
        return Json.obj("s_firstname", a.get("firstname"), "s_lastname", a.get("lastname"), "s_address", a.get("address"),
                "s_address_2", a.get("address_2"), "s_city", a.get("city"), "s_state", a.get("state"), "s_zipcode", a.get("zipcode"),
                "s_phone", a.get("phone"), "s_country", a.get("country"));
    }

    static Map<String, Object> productLine(Store st, Map<String, Object> o, Map<String, Object> it, String base) {
        Map<String, Object> p = st.product(Json.str(it.get("product_id")));
        boolean ret = p != null && Boolean.TRUE.equals(p.get("returnable"));
        String img = Store.img(base, "p" + it.get("product_id"));
        Map<String, Object> flags = Json.obj("is_returnable", ret ? "Y" : "N", "is_replaceable", ret ? "Y" : "N");
        return Json.obj("product_id", it.get("product_id"), "item_id", it.get("item_id"), "product_name", it.get("product_name"),
                "product", it.get("product_name"), "image_path", img, "product_image_path", img,
                "display_subtotal", Json.num(it.get("price")) * Json.num(it.get("amount")), "subtotal", Json.num(it.get("price")) * Json.num(it.get("amount")),
                "amount", it.get("amount"), "price", it.get("price"), "list_price", it.get("list_price"), "selling_price", it.get("selling_price"),
                "sc_discount", 0, "ship_time", "3-5 days", "cart_id", o.get("order_id"), "product_options", it.get("product_options"),
                "variants_data", variantsData(p), "product_return_replace_flags", flags, "returns_info", Json.obj("R", String.valueOf(returned(st, o, Json.str(it.get("item_id")), null))),
                "extra", Json.obj("company_id", it.get("company_id"), "base_price", it.get("list_price"), "product_return_replace_flags", flags,
                        "returns", returnsOf(st, o, Json.str(it.get("item_id")))));
    }

    /** The product's options with all their variants, the choices an order edit offers. */
    private static List<Object> variantsData(Map<String, Object> p) {
        List<Object> out = new ArrayList<>();
        for (Object x : p == null ? List.of() : Json.list(p.get("options"))) {
            Map<String, Object> opt = Json.map(x), variants = new LinkedHashMap<>();
            for (Object v : Json.list(opt.get("variants")))
                variants.put(Json.str(Json.map(v).get("id")), Json.obj("option_id", opt.get("id"), "variant_id", Json.map(v).get("id"), "variant_name", Json.map(v).get("name")));
            out.add(Json.obj("option_id", opt.get("id"), "option_name", opt.get("name"), "option_type", opt.get("type"), "show_size_chart", 0,
                    "show_color_pallet", 0, "variants", variants));
        }
        return out;
    }

    /** The item's returns keyed by return id, each with the amount it takes back. */
    private static Map<String, Object> returnsOf(Store st, Map<String, Object> o, String itemId) {
        Map<String, Object> m = new LinkedHashMap<>();
        returned(st, o, itemId, m);
        return m;
    }

    /** How many units of the item its returns take back; fills byId (when given) with each return's amount. */
    private static long returned(Store st, Map<String, Object> o, String itemId, Map<String, Object> byId) {
        long n = 0;
        for (Object id : Json.list(o.get("returns"))) {
            Map<String, Object> rt = st.returns.get(Json.str(id));
            if (rt == null || !itemId.equals(rt.get("item_id"))) continue;
            n += Json.num(rt.get("amount"));
            if (byId != null) byId.put(Json.str(id), Json.obj("amount", rt.get("amount")));
        }
        return n;
    }

    /** The list parser reads the return/replace flags under extra as booleans (the detail parser as Y/N). */
    private static Map<String, Object> listLine(Map<String, Object> line) {
        Map<String, Object> extra = Json.map(line.get("extra")), f = Json.map(extra.get("product_return_replace_flags"));
        extra.put("product_return_replace_flags", Json.obj("is_returnable", "Y".equals(f.get("is_returnable")), "is_replaceable", "Y".equals(f.get("is_replaceable"))));
        return line;
    }

    /** Delivered within ten days, or shipped (the customer confirms the delivery when filing the return). */
    static boolean returnable(Map<String, Object> o) {
        if ("A".equals(o.get("status"))) return true;
        if (!"H".equals(o.get("status"))) return false;
        for (Object h : Json.list(o.get("history")))
            if ("H".equals(Json.map(h).get("status"))) return Store.now() - Json.num(Json.map(h).get("timestamp")) < 10L * 86400;
        return false;
    }

    /** The order summary fields shared by the list, the detail and the return screens. */
    static Map<String, Object> summary(Store st, Map<String, Object> o) {
        String status = Json.str(o.get("status"));
        boolean open = OPEN.contains(status), shipped = "AH".contains(status);
        long edd = Json.num(o.get("timestamp")) + 5L * 86400;
        Map<String, Object> m = Json.obj("order_id", o.get("order_id"),
                "paid_order_id", Json.num(o.get("partial_paid")) > 0 ? Json.arr(o.get("order_id")) : "", "parent_order_id", "0", "timestamp", String.valueOf(o.get("timestamp")),
                "status", status, "status_name", statusName(status), "total", String.valueOf(o.get("total")), "subtotal", String.valueOf(o.get("subtotal")),
                "discount", String.valueOf(o.get("discount")), "cb_used", String.valueOf(o.get("cb_used")), "gc_used", String.valueOf(o.get("gc_used")),
                "shipping_cost", String.valueOf(o.get("shipping_cost")), "cod_fee", String.valueOf(o.get("cod_fee")), "emi_fee", "0", "gifting_charge", "0",
                "total_partial_paid_amount", String.valueOf(Json.num(o.get("partial_paid"))), "is_shipped", shipped, "is_clone", "N", "payment_id", o.get("payment_id"),
                "payment_status", Boolean.TRUE.equals(o.get("paid")) ? "paid" : "unpaid", "payment_url", "", "payment_retry_eligibile", "F".equals(status) ? 1 : 0,
                "is_ecod", false, "ecod_link", "", "allow_cancellation", open ? 1 : 0, "cancellation_text", "A".equals(status) ? "This order has been shipped and can no longer be cancelled" : "",
                "cancellation_message", open ? "" : "This order can no longer be cancelled", "allow_return", returnable(o) ? "Y" : "N",
                "allow_replace", returnable(o) ? "Y" : "N", "eligible_for_edit", "QO".contains(status) ? 1 : 0, "trackOrderFlag", "J".equals(status) ? 0 : 1,
                "flagForQrCode", "A".equals(status), "feedback_status", !"H".equals(status), "order_delivery_date", "H".equals(status) ? ShopCatalog.day(0) : "",
                "to_show_edd_pdd", open || "A".equals(status) ? 1 : 0, "pdd_edd", Json.obj("edd", edd, "edd1", ShopCatalog.day(5)), "wholeSaleFlag", 0,
                "order_data", Json.obj("DOI", "", "OGI", Boolean.TRUE.equals(o.get("paid")) && !"6".equals(o.get("payment_id")) ? "Online payment" : ""), "deliveryHeading", statusName(status), "deliverySubHeading",
                open ? "Expected by " + ShopCatalog.day(5) : "", "deliveryClassColor", "J".equals(status) ? "red" : "green",
                "user_address_info", sAddress(Json.map(o.get("address"))), "new_refund_data", refundView(Json.map(o.get("refund")), o));
        Map<String, Object> refunds = new LinkedHashMap<>();
        List<Object> returns = new ArrayList<>();
        for (Object id : Json.list(o.get("returns"))) {
            Map<String, Object> rt = st.returns.get(Json.str(id));
            returns.add(0, Json.obj("return_id", rt.get("return_id"), "status_customer_facing", rt.get("status_text"), "timestamp", String.valueOf(rt.get("timestamp")),
                    "action_description", rt.get("action_name"), "product", Json.arr(Json.obj("return_reason", rt.get("reason_name"))),
                    "pick_up_frm_my_shipping_add", "pick_up_frm_my_shipping_add".equals(rt.get("shipping_mode")) ? "Y" : "N"));
        }
        refunds.put("returns", returns);
        if (o.get("refund") != null) refunds.put("0", o.get("refund"));
        m.put("return_refund_data", Json.obj("response", refunds));
        return m;
    }

    /** The refund as the order list shows it; the paid part of a CluesBucks refund may still move on. */
    static Map<String, Object> refundView(Map<String, Object> rf, Map<String, Object> o) {
        if (rf.isEmpty()) return Json.obj("error", 1);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US), time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long at = Long.parseLong(Json.str(rf.get("refund_processing_date"))) * 1000L;
        return Json.obj("error", 0, "message", Json.arr(Json.obj("refund_id", rf.get("refund_id"), "status", rf.get("refund_status"), "refund_mode", rf.get("refund_mode"),
                "total_refund", rf.get("total_refund"), "refund_status", rf.get("refund_status"), "payment_id", o.get("payment_id"),
                "CbtoNeftEligibility", "cluesbucks".equals(rf.get("refund_mode")) && Json.num(rf.get("pgw_refund")) > 0, "CbtoNeftEligibileAmount", String.valueOf(rf.get("pgw_refund")),
                "expected_refund_date", day.format(new java.util.Date(at + 5L * 86400000)), "refund_processing_date", time.format(new java.util.Date(at)))));
    }

    /** A cash-on-delivery order not yet shipped may still be paid online (eCOD), on the payment page of its link. */
    static Map<String, Object> ecod(Map<String, Object> d, Map<String, Object> o, String base) {
        boolean ecod = "6".equals(o.get("payment_id")) && !Boolean.TRUE.equals(o.get("paid")) && OPEN.contains(Json.str(o.get("status")));
        d.put("is_ecod", ecod);
        d.put("payment_url", ecod ? base + "ecodpay?order_id=" + o.get("order_id") : "");
        return d;
    }

    static Map<String, Object> detail(Store st, Map<String, Object> o, String base) {
        Map<String, Object> d = summary(st, o);
        Map<String, Object> u = st.user(Json.str(o.get("user_id")));
        Map<String, Object> a = Json.map(o.get("address"));
        d.putAll(sAddress(a));
        d.put("profile_id", a.get("profile_id"));
        d.put("cancel_reason", Json.str(o.get("cancel_reason"))); // with a lower price the customer reported
        d.put("firstname", u == null ? "" : u.get("firstname"));
        d.put("lastname", u == null ? "" : u.get("lastname"));
        d.put("email", u == null ? "" : u.get("email"));
        d.put("cluesbucks", o.get("cb_used"));
        d.put("cluesbucks_plus", 0);
        d.put("payment_method", Json.obj("method", "6".equals(o.get("payment_id")) ? "Cash on delivery" : "Online payment",
                "payment_id", o.get("payment_id")));
        d.put("show_download_invoice", "AH".contains(Json.str(o.get("status"))) ? 1 : 0);
        ecod(d, o, base);
        d.put("order_delivery_info", Json.obj("edd", ShopCatalog.day(5), "order_id", o.get("order_id")));
        Map<String, Object> items = new LinkedHashMap<>();
        for (Object it : Json.map(o.get("items")).values()) items.put(Json.str(Json.map(it).get("item_id")), productLine(st, o, Json.map(it), base));
        d.put("items", items);
        d.put("reasons", st.seed.get("cancel_reasons"));
        List<Object> returns = Json.list(Json.map(Json.map(d.get("return_refund_data")).get("response")).get("returns"));
        d.put("returns", returns);
        d.put("error", 0);
        d.put("message", "");
        return d;
    }

    static Map<String, Object> shipments(Map<String, Object> o) {
        String status = Json.str(o.get("status"));
        long changed = 0;
        for (Object h : Json.list(o.get("history"))) changed = Json.num(Json.map(h).get("timestamp"));
        return Json.obj("order_status", statusName(status), "order_status_admin", status, "status_msg", statusName(status),
                "carrier_name", "AH".contains(status) ? "Swift Couriers" : "", "status_changed_date", String.valueOf(changed),
                "0", Json.obj("carrier", "AH".contains(status) ? "Swift Couriers" : "", "tracking_number", "AH".contains(status) ? "SW" + o.get("order_id") : ""));
    }

    /** The item's options as the tracking screen shows them, e.g. "Size: M". */
    private static String optionText(Map<String, Object> it) {
        StringBuilder b = new StringBuilder();
        for (Object x : Json.list(it.get("product_options")))
            b.append(b.length() > 0 ? ", " : "").append(Json.map(x).get("option_name")).append(": ").append(Json.map(x).get("variant_name"));
        return b.toString();
    }

    /** The six-character code on a shipped parcel's QR label: "SW" and the order id's last four digits. */
    static String deliveryCode(Map<String, Object> o) {
        String id = Json.str(o.get("order_id"));
        return "SW" + id.substring(Math.max(0, id.length() - 4));
    }

    private static Map<String, Object> ownOrder(Store st, ShopServer.Req r) {
        Map<String, Object> o = st.orders.get(r.p("order_id"));
        if (o == null) o = st.orders.get(r.p("orderid"));
        if (o == null || r.has("user_id") && !r.p("user_id").equals(o.get("user_id"))) return null;
        return o;
    }

    static Map<String, Object> returnView(Store st, Map<String, Object> rt, String base) {
        Map<String, Object> o = st.orders.get(Json.str(rt.get("order_id")));
        Map<String, Object> it = Json.map(Json.map(o.get("items")).get(Json.str(rt.get("item_id"))));
        return Json.obj("order_id", rt.get("order_id"), "product_id", rt.get("product_id"), "return_id", rt.get("return_id"), "amount", rt.get("amount"),
                "item_id", rt.get("item_id"), "product", it.get("product_name"), "product_image", Json.obj("image_path", Json.arr(Store.img(base, "p" + rt.get("product_id")))),
                "timestamp", String.valueOf(rt.get("timestamp")), "status", rt.get("status"), "status_text", rt.get("status_text"),
                "cancel_return_link", "R".equals(rt.get("status")) ? "Y" : "N", "upload_track_link",
                "cust_will_send_product".equals(rt.get("shipping_mode")) && rt.get("tracking_no") == null ? "Y" : "N",
                "product_options", it.get("product_options"));
    }

    private static Map<String, Object> keyed(List<Object> list) {
        Map<String, Object> out = new LinkedHashMap<>();
        int pos = 1;
        for (Object o : list) {
            Map<String, Object> v = new LinkedHashMap<>(Json.map(o));
            v.putIfAbsent("position", pos++);
            v.putIfAbsent("status", "A");
            v.putIfAbsent("approval_required", "N");
            v.putIfAbsent("customer_message", v.get("property"));
            v.putIfAbsent("description", v.get("property"));
            out.put(Json.str(v.get("property_id")), v);
        }
        return out;
    }

    private static String propertyName(Store st, String key, String id) {
        for (Object o : Json.list(st.seed.get(key))) if (Json.str(Json.map(o).get("property_id")).equals(id)) return Json.str(Json.map(o).get("property"));
        return null;
    }

    /** The seed's orders (cash on delivery to the user's first address), moved through their listed statuses. */
    private static void seedOrders(Store st) {
        for (Object so : Json.list(st.seed.get("orders"))) {
            Map<String, Object> seed = Json.map(so), u = st.user(Json.str(seed.get("user_id"))), items = new LinkedHashMap<>();
            int subtotal = 0;
            for (Object x : Json.list(seed.get("items"))) {
                Map<String, Object> it = Json.map(x), p = st.product(Json.str(it.get("product_id")));
                String itemId = String.valueOf(st.nextItem++);
                items.put(itemId, Json.obj("item_id", itemId, "product_id", p.get("id"), "product_name", p.get("name"), "amount", Json.num(it.get("amount")),
                        "price", p.get("price"), "list_price", p.get("list_price"), "selling_price", p.get("price"), "options", new LinkedHashMap<>(Json.map(it.get("options"))),
                        "product_options", st.optionNames(p, Json.map(it.get("options"))), "company_id", p.get("seller")));
                subtotal += Json.num(p.get("price")) * Json.num(it.get("amount"));
            }
            String id = String.valueOf(st.nextOrder++);
            Map<String, Object> o = Json.obj("order_id", id, "user_id", u.get("user_id"), "timestamp", Store.now(), "status", "Q",
                    "payment_option_id", seed.get("payment_option_id"), "payment_id", seed.getOrDefault("payment_id", "6"), "items", items, "subtotal", subtotal, "discount", 0, "cb_used", 0,
                    "gc_used", 0, "shipping_cost", 0, "cod_fee", 0, "total", subtotal, "coupons", Json.arr(), "reward", 0,
                    "address", new LinkedHashMap<>(Json.map(Json.list(u.get("addresses")).get(0))), "history", new ArrayList<>(), "paid", false, "returns", new ArrayList<>());
            setStatus(o, "Q", "Order placed, awaiting confirmation");
            if (Boolean.TRUE.equals(seed.get("paid"))) o.put("paid", true);
            o.put("partial_paid", Json.num(seed.get("partial_paid"))); // paid online ahead of a cash-on-delivery order
            for (Object code : Json.list(seed.get("status")))
                if ("J".equals(code)) cancel(st, o, "Cancelled by the seller", false);
                else advance(st, o, Json.str(code));
            st.orders.put(id, o);
        }
    }

    static void register(ShopServer s) {
        Store st = s.store;
        seedOrders(st);
        s.route("orders", r -> {
            if (!"GET".equals(r.method) || r.has("reasons")) {
                Map<String, Object> o = ownOrder(st, r);
                if (o == null) return Json.obj("status", "fail", "message", "No such order");
                String reason = r.has("comment") ? r.p("reasons") + " " + r.p("comment") : r.p("reasons");
                String err = cancel(st, o, reason.trim());
                return err == null ? Json.obj("status", "Successful", "message", "Your order has been cancelled") : Json.obj("status", "fail", "message", err);
            }
            List<Map<String, Object>> mine = new ArrayList<>();
            String q = r.p("orderedproductsearch").toLowerCase(Locale.ROOT);
            for (Map<String, Object> o : st.orders.values()) {
                if (!r.p("user_id").equals(o.get("user_id"))) continue;
                if ("N".equals(r.p("open_status")) && !OPEN.contains(Json.str(o.get("status")))) continue;
                boolean match = q.isEmpty();
                for (Object it : Json.map(o.get("items")).values())
                    match |= Json.str(Json.map(it).get("product_name")).toLowerCase(Locale.ROOT).contains(q);
                if (match) mine.add(0, o);
            }
            int limit = r.n("limit") > 0 ? r.n("limit") : 10, page = Math.max(1, r.n("page"));
            List<Object> summary = new ArrayList<>(), details = new ArrayList<>();
            for (Map<String, Object> o : mine.subList(Math.min(mine.size(), (page - 1) * limit), Math.min(mine.size(), page * limit))) {
                summary.add(ecod(summary(st, o), o, r.base()));
                Map<String, Object> lines = new LinkedHashMap<>();
                for (Object it : Json.map(o.get("items")).values()) lines.put(Json.str(Json.map(it).get("item_id")), listLine(productLine(st, o, Json.map(it), r.base())));
                details.add(lines);
            }
            Map<String, Object> out = Json.obj("status", "success", "open_status", r.p("open_status"), "total_count", String.valueOf(mine.size()),
                    "summary", summary, "details", details);
            out.put("response", new LinkedHashMap<>(out));
            return out;
        });
        s.route("trackingorder", r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null) return Json.obj("status", "failed", "msg", "No such order");
            return Json.obj("status", "success", "msg", "", "order_info", detail(st, o, r.base()), "shipments", shipments(o),
                    "reasons", st.seed.get("cancel_reasons"));
        });
        s.route("atom/order/getorder", r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null) return Json.obj("status", 404, "message", "No such order");
            List<Object> products = new ArrayList<>();
            for (Object it : Json.map(o.get("items")).values()) {
                Map<String, Object> p = st.product(Json.str(Json.map(it).get("product_id")));
                products.add(Json.obj("product_id", Json.map(it).get("product_id"), "product_name", Json.map(it).get("product_name"),
                        "product_image_path", Store.img(r.base(), "p" + Json.map(it).get("product_id")), "ship_time", "3-5 days",
                        "amount", Json.map(it).get("amount"), "price", Json.map(it).get("price"), "product_options", Json.map(it).get("options"),
                        "meta_category_name", "", "sub_category_id", p.get("cat"), "leaf_category_id", p.get("cat")));
            }
            Map<String, Object> a = Json.map(o.get("address"));
            Map<String, Object> user = ShopAccounts.addressView(a, st.user(Json.str(o.get("user_id"))));
            return Json.obj("status", 200, "response", Json.obj("childs", Json.arr(Json.obj("order_id", o.get("order_id"), "total", o.get("total"),
                    "meta_category_id", "", "cm_data", Json.arr(), "products", products)), "user", user, "cbo_text", Json.obj("message", ""),
                    "products", products, "direct_cm", 0, "payment", o.get("payment_option_id"), "total", o.get("total"), "subtotal", o.get("subtotal"),
                    "cod_fee", o.get("cod_fee"), "payment_option_id", o.get("payment_option_id")));
        });
        ShopServer.Route statusInfo = r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null) return Json.obj("status", 404, "message", "No such order");
            Map<String, Object> data = Json.obj("status_info", o.get("history"), "estimated_dates", Json.obj("edd", ShopCatalog.day(5)));
            return Json.obj("status", 200, "response", Json.obj("data", data), "data", data);
        };
        s.route("atom/order/orderstatus", statusInfo);
        s.route("ordertracking/orderstatus", statusInfo);
        s.route("v1/trackorder", r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null) return Json.obj("status", "fail", "message", "No such order", "data", Json.obj());
            List<Object> scans = new ArrayList<>();
            for (Object h : Json.list(o.get("history"))) {
                Map<String, Object> e = Json.map(h);
                if (!"AH".contains(Json.str(e.get("status")))) continue;
                String when = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date(Json.num(e.get("timestamp")) * 1000L));
                scans.add(Json.obj("status", e.get("description"), "location", Json.map(o.get("address")).get("city"), "date", when.substring(0, 10),
                        "time", when.substring(11)));
            }
            // the app reads either a tracking page ("url") or the courier's scans, never both
            return Json.obj("status", "success", "data", Json.obj("scans", scans.isEmpty() ? Json.obj() : Json.obj("SW" + o.get("order_id"), scans)));
        });
        s.route("atom/order/getorderdetailbytoken", r -> {
            Map<String, Object> o = st.orders.get(r.p("order_id"));
            if (o == null) return Json.obj("status", 404, "message", "No such order");
            Map<String, Object> d = summary(st, o);
            d.putAll(sAddress(Json.map(o.get("address"))));
            d.put("user_id", o.get("user_id"));
            d.put("customer_facing_name", statusName(Json.str(o.get("status"))));
            d.put("deliveryClass", "J".equals(o.get("status")) ? "error" : "success");
            d.put("shipment_tracking_details", Json.obj("tracking_number", Json.map(shipments(o).get("0")).get("tracking_number"), "carrier_name",
                    Json.map(shipments(o).get("0")).get("carrier")));
            d.put("order_delivery_info", Json.obj("edd", String.valueOf(Json.num(o.get("timestamp")) + 5L * 86400), "order_id", o.get("order_id")));
            Map<String, Object> products = new LinkedHashMap<>();
            for (Object it : Json.map(o.get("items")).values())
                products.put(Json.str(Json.map(it).get("item_id")), Json.obj("product_name", Json.map(it).get("product_name"), "product_image_path", Store.img(r.base(), "p" + Json.map(it).get("product_id")),
                        "amount", Json.map(it).get("amount"), "price", Json.map(it).get("price"), "product_options", optionText(Json.map(it))));
            d.put("products", products);
            return Json.obj("status", 200, "response", d);
        });
        s.route("atom/order/editorder", r -> {
            // the order screens read the outcome from a numeric status: 200 done, 5003 in transit, 3107 no such option
            Map<String, Object> o = ownOrder(st, r);
            if (o == null) return Json.obj("status", 5014, "message", "No such order");
            if (!"QO".contains(Json.str(o.get("status")))) return Json.obj("status", 5003, "message", "This order can no longer be changed");
            List<Object> changes = new ArrayList<>(Json.list(r.o("product_info")));
            if (r.has("item_id")) changes.add(Json.obj("item_id", r.p("item_id"), "product_options", r.o("product_options")));
            for (Object x : changes) {
                Map<String, Object> it = Json.map(Json.map(o.get("items")).get(Json.str(Json.map(x).get("item_id"))));
                Map<String, Object> p = st.product(Json.str(it.get("product_id")));
                Map<String, Object> opts = ShopCart.options(Json.map(x).get("product_options"));
                if (p == null || st.optionNames(p, opts).size() != opts.size()) return Json.obj("status", 3107, "message", "This option is unavailable on this product");
            }
            for (Object x : changes) {
                Map<String, Object> it = Json.map(Json.map(o.get("items")).get(Json.str(Json.map(x).get("item_id"))));
                Map<String, Object> opts = ShopCart.options(Json.map(x).get("product_options"));
                it.put("options", opts);
                it.put("product_options", st.optionNames(st.product(Json.str(it.get("product_id"))), opts));
            }
            Map<String, Object> info = Json.map(r.body.get("user_info"));
            if (!info.isEmpty()) {
                Map<String, Object> a = Json.map(o.get("address"));
                for (String k : new String[]{"firstname", "lastname", "address", "address_2", "city", "state", "zipcode", "phone"})
                    if (info.containsKey("s_" + k)) a.put(k, Json.str(info.get("s_" + k)));
            }
            setStatus(o, Json.str(o.get("status")), changes.isEmpty() ? "Delivery address changed" : "Order items changed");
            return Json.obj("status", 200, "message", "Your order has been updated");
        });
        s.route("atom/order/reorder", r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null) return Json.obj("status", "fail", "message", "No such order");
            ShopCart.Cart c = ShopCart.cart(st, r, 1);
            List<String> skipped = new ArrayList<>();
            for (Object it : Json.map(o.get("items")).values()) {
                String err = ShopCart.add(st, c, Json.str(Json.map(it).get("product_id")), Json.map(Json.map(it).get("options")),
                        Json.num(Json.map(it).get("amount")), false);
                if (err != null) skipped.add(err);
            }
            // the order sheets read a numeric status: 200 all back in the cart, else the message says what was left out
            return Json.obj("status", skipped.isEmpty() ? 200 : 4004, "message", skipped.isEmpty() ? "The products are back in your cart"
                    : String.join("; ", skipped));
        });
        s.route("atom/returns/getordertaxinvoice", r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null || !"AH".contains(Json.str(o.get("status")))) return Json.obj("status", 400, "message", "The invoice is available once the order ships");
            return Json.obj("status", 200, "message", "success", "response", Json.obj("success", true, "file", r.base() + "invoice?order_id=" + o.get("order_id")));
        });
        // stand-in for the payment gateway's page that takes an eCOD payment (no gateway is rebuilt)
        s.route("ecodpay", r -> ShopServer.Raw.html("<html><body><h3>Pay online for order " + r.p("order_id") + "</h3></body></html>"));
        s.route("invoice", r -> {
            Map<String, Object> o = st.orders.get(r.p("order_id"));
            if (o == null || !"AH".contains(Json.str(o.get("status")))) return Json.obj("status", 404, "message", "No invoice for this order");
            List<String> lines = new ArrayList<>(List.of("Tax invoice", "Order " + o.get("order_id")));
            for (Object it : Json.map(o.get("items")).values())
                lines.add(Json.map(it).get("product_name") + " x" + Json.map(it).get("amount") + "  Rs " + Json.num(Json.map(it).get("price")) * Json.num(Json.map(it).get("amount")));
            lines.add("Shipping Rs " + o.get("shipping_cost") + ", COD fee Rs " + o.get("cod_fee") + ", total Rs " + o.get("total"));
            return new ShopServer.Raw(200, "application/pdf", pdf(lines));
        });
        s.route("scandeliveryqr", r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null || !deliveryCode(o).equalsIgnoreCase(r.p("qrcode"))) return Json.obj("status", 400, "response", "The code does not match the order");
            if (!"A".equals(o.get("status"))) return Json.obj("status", 400, "response", "The order is not out for delivery");
            advance(st, o, "H");
            return Json.obj("status", 200, "response", "success");
        });
        s.route("atom/payment/getdataforpaymentfailed", r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null) return Json.obj("status", 404, "message", "No such order");
            boolean cod = orderCodOk(st, o);
            return Json.obj("status", 200, "response", Json.obj("change_payment_enabled", "Y", "convert_to_cod_enabled", cod ? "Y" : "N",
                    "pay_again_enabled", "F".equals(o.get("status")) ? "Y" : "N", "display_message", "Payment for order " + o.get("order_id") + " was not completed",
                    "cod_fees", Json.map(st.seed.get("cb_config")).get("cod_fee"), "pgw_error_message", "The payment was not completed"));
        });
        s.route("atom/order/convertprepaidtocod", r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null || !"QF".contains(Json.str(o.get("status")))) return Json.obj("status", "400", "message", "This order cannot be changed to cash on delivery");
            if (!orderCodOk(st, o)) return Json.obj("status", "4044", "message", "Cash on delivery is not available for this order");
            int fee = Json.num(Json.map(st.seed.get("cb_config")).get("cod_fee"));
            o.put("cod_fee", fee);
            o.put("total", due(o) + fee);
            o.put("payment_option_id", "61");
            o.put("payment_id", "6");
            confirm(st, o, false);
            return Json.obj("status", "200", "message", "The order is now cash on delivery");
        });
        s.route("atom/payment/getpaymentdetails", r -> {
            List<Object> out = new ArrayList<>();
            for (String id : r.all("order_ids")) {
                Map<String, Object> o = st.orders.get(id);
                if (o == null || !Json.str(o.get("user_id")).equals(r.p("user_id"))) continue;
                boolean cod = "6".equals(o.get("payment_id"));
                out.add(Json.obj("order_id", id, "payment_type_id", cod ? "4" : "1", "card_number", "", "pgw_type", cod ? "COD" : "PG",
                        "pgw_option_name", cod ? "Cash on Delivery" : "Online payment", "udf_payment_type", "", "payment_received_amt",
                        Boolean.TRUE.equals(o.get("paid")) ? due(o) : Json.num(o.get("partial_paid")), "pay_option_m_image", "", "created_timestamp", o.get("timestamp")));
            }
            return Json.obj("status", 200, "response", Json.obj("payment_details", out));
        });
        s.route("atom/payment/getpaymentsuccessdata", r -> Json.obj("status", 200, "response", Json.obj("bannerUrls", Json.arr())));
        s.route("atom/payment/getusersuccesspaymentinfo", r -> {
            Map<String, Object> last = null;
            for (Map<String, Object> o : st.orders.values())
                if (r.p("user_id").equals(o.get("user_id")) && "OPLAH".contains(Json.str(o.get("status")))) last = o;
            Map<String, Object> info = last == null ? Json.obj() : Json.obj("payment_type_id", "6".equals(last.get("payment_id")) ? "4" : "1",
                    "payment_option_id", last.get("payment_option_id"));
            return Json.obj("status", 200, "response", Json.obj("quick_payment_enable", last == null ? "0" : "1", "one_step_checkout_enable", "0",
                    "payment_info", info, "default_info", Json.obj()));
        });
        s.route("atom/communication/getusernotification", r -> {
            Map<String, Object> u = st.user(r.p("user_id"));
            if (u == null) return Json.obj("status", 400);
            if (r.has("notification_status_value")) u.put("notify_" + r.p("type"), r.p("notification_status_value"));
            boolean wa = !"0".equals(Json.str(u.get("notify_WA")));
            return Json.obj("status", 200, "response", Json.obj("show_wa_notification", wa ? "1" : "0", "show_sms_notification", "1", "show_fb_notification", "0"));
        });

        // returns and refunds
        s.route("returnform", r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null) return Json.obj("status", "fail", "message", "No such order");
            Map<String, Object> info = detail(st, o, r.base());
            Map<String, Object> u = st.user(Json.str(o.get("user_id")));
            info.put("user_id", o.get("user_id"));
            List<Object> banks = new ArrayList<>();
            for (Object b : Json.list(st.seed.get("banks"))) banks.add(Json.obj("bank_id", Json.map(b).get("payment_option_id"), "bank_name", Json.map(b).get("name")));
            return Json.obj("status", "success", "response", Json.obj("order_info", info, "reasons", keyed(Json.list(st.seed.get("return_reasons"))),
                    "actions", keyed(Json.list(st.seed.get("return_actions"))), "rma_status_bucket", st.seed.get("return_buckets"),
                    "rma_refund_options", Json.obj("refund_in_cb", 1, "refund_in_bank", "6".equals(o.get("payment_id")) ? 1 : 0),
                    "paymentmode", "6".equals(o.get("payment_id")) ? "COD" : "Prepaid", "bank_names", banks, "show_imei_no_option", "N",
                    "user_info", Json.obj("user_id", o.get("user_id"), "email", u == null ? "" : u.get("email"),
                            "firstname", u == null ? "" : u.get("firstname"), "lastname", u == null ? "" : u.get("lastname")),
                    "product_return_replace_flags", Json.obj("is_returnable", returnable(o), "is_replaceable", returnable(o))));
        });
        s.route("submitreturnfile", r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null) return Json.obj("status", "fail", "response", Json.arr("No such order"));
            if (!returnable(o)) return Json.obj("status", "fail", "response", Json.arr("This order cannot be returned"));
            String actionName = propertyName(st, "return_actions", r.p("action"));
            if (actionName == null) return Json.obj("status", "fail", "response", Json.arr("Please choose refund or replacement"));
            List<Object> created = new ArrayList<>();
            for (Map.Entry<String, Object> e : Json.map(r.body.get("returns")).entrySet()) {
                Map<String, Object> want = Json.map(e.getValue());
                if (!"Y".equals(Json.str(want.get("chosen")))) continue;
                Map<String, Object> it = null;
                for (Object x : Json.map(o.get("items")).values())
                    if (Json.str(Json.map(x).get("item_id")).equals(e.getKey()) || Json.str(Json.map(x).get("product_id")).equals(Json.str(want.get("product_id"))))
                        it = Json.map(x);
                if (it == null) return Json.obj("status", "fail", "response", Json.arr("No such item in the order"));
                if (!returnsOf(st, o, Json.str(it.get("item_id"))).isEmpty()) return Json.obj("status", "fail", "response", Json.arr("A return is already open for this item"));
                List<String> pics = r.all("upload_rma_pic");
                if (!Json.list(st.seed.computeIfAbsent("rma_images", k -> new ArrayList<>())).containsAll(pics)) return Json.obj("status", "fail", "response", Json.arr("Please upload the pictures again"));
                for (Object x : Json.list(st.seed.get("return_reasons")))
                    if (Json.str(Json.map(x).get("property_id")).equals(Json.str(want.get("reason"))) && "Y".equals(Json.map(x).get("picture_required")) && pics.isEmpty())
                        return Json.obj("status", "fail", "response", Json.arr("Please add pictures of the product"));
                int amount = Math.min(Math.max(1, Json.num(want.get("amount"))), Json.num(it.get("amount")));
                String rid = String.valueOf(st.nextReturn++);
                Map<String, Object> rt = Json.obj("return_id", rid, "order_id", o.get("order_id"), "item_id", it.get("item_id"), "product_id", it.get("product_id"),
                        "amount", amount, "user_id", o.get("user_id"), "status", "R", "status_text", "Return requested", "timestamp", Store.now(),
                        "action", r.p("action"), "action_name", actionName, "reason", want.get("reason"),
                        "reason_name", propertyName(st, "return_reasons", Json.str(want.get("reason"))) != null
                                ? propertyName(st, "return_reasons", Json.str(want.get("reason"))) : Json.str(want.get("reason_name")), "comment", r.p("comment"),
                        "shipping_mode", r.p("shipping_mode"), "refund_mode", r.p("refund_mode"), "comments", new ArrayList<>(),
                        "refund_amount", amount * Json.num(it.get("price")), "images", new ArrayList<Object>(pics));
                st.returns.put(rid, rt);
                Json.list(o.get("returns")).add(rid);
                created.add(rid);
            }
            if (created.isEmpty()) return Json.obj("status", "fail", "response", Json.arr("Please choose the items to return"));
            if ("A".equals(o.get("status"))) advance(st, o, "H");
            return Json.obj("status", "success", "response", Json.obj("return_info", Json.obj("action", r.p("action"), "return_id", created.get(0),
                    "return_ids", created)));
        });
        s.route("returnrequestlist", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> rt : st.returns.values()) if (r.p("user_id").equals(rt.get("user_id"))) out.add(0, returnView(st, rt, r.base()));
            int limit = r.n("limit") > 0 ? r.n("limit") : 10, page = Math.max(1, r.n("page"));
            return Json.obj("status", "success", "response", Json.obj("return_requests", new ArrayList<>(out.subList(Math.min(out.size(), (page - 1) * limit),
                    Math.min(out.size(), page * limit))), "total_count", out.size()));
        });
        s.route("getreturnbyid", r -> {
            Map<String, Object> rt = st.returns.get(r.p("return_id"));
            if (rt == null || r.has("user_id") && !r.p("user_id").equals(rt.get("user_id"))) return Json.obj("status", "fail", "message", "No such return");
            Map<String, Object> o = st.orders.get(Json.str(rt.get("order_id")));
            Map<String, Object> info = detail(st, o, r.base());
            // the returned products, grouped by shipment and keyed by item, each with the id of its reason
            Map<String, Object> it = Json.map(Json.map(o.get("items")).get(Json.str(rt.get("item_id"))));
            Map<String, Object> items = Json.obj("0", Json.obj(Json.str(rt.get("item_id")), Json.obj("product", it.get("product_name"), "amount", String.valueOf(rt.get("amount")),
                    "product_id", rt.get("product_id"), "price", String.valueOf(it.get("price")), "item_id", rt.get("item_id"), "reason", Json.str(rt.get("reason")),
                    "product_options", it.get("product_options"))));
            List<Object> statuses = Json.arr(Json.obj("status", "R", "description", "Return requested"));
            if ("C".equals(rt.get("status"))) statuses.add(Json.obj("status", "C", "description", "Return cancelled"));
            boolean refund = "11".equals(Json.str(rt.get("action"))), inCb = "refund_in_cb".equals(rt.get("refund_mode")) || "cluesbucks".equals(rt.get("refund_mode"));
            List<Object> images = new ArrayList<>();
            for (Object name : Json.list(rt.get("images"))) images.add(Json.obj("id", String.valueOf(images.size() + 1), "image", Store.img(r.base(), Json.str(name))));
            return Json.obj("status", "success", "response", Json.obj("order_info", info, "return_info", Json.obj("status", rt.get("status"),
                    "order_id", rt.get("order_id"), "return_id", rt.get("return_id"), "user_id", rt.get("user_id"), "ticket_id", "T" + rt.get("return_id"),
                    "refund_in_ac", refund && !inCb ? "Y" : "N", "refund_in_cb", refund && inCb ? "Y" : "N",
                    "action", rt.get("action"), "cust_will_send_product", "cust_will_send_product".equals(rt.get("shipping_mode")) ? "Y" : "N",
                    "timestamp", String.valueOf(rt.get("timestamp")), "pickup_address", sAddress(Json.map(o.get("address"))), "items", items),
                    "returnstatus", rt.get("status_text"), "statuslist", statuses, "actions", keyed(Json.list(st.seed.get("return_actions"))),
                    "commentlist", rt.get("comments"), "reasons", keyed(Json.list(st.seed.get("return_reasons"))),
                    "return_refund_data", Json.obj("refund_id", "", "total_refund", refund ? rt.get("refund_amount") : 0, "refund_status", "Pending approval"),
                    "imagelist", images));
        });
        s.route("cancelreturn", r -> {
            Map<String, Object> rt = st.returns.get(r.has("returnid") ? r.p("returnid") : r.p("return_id"));
            if (rt == null) return Json.obj("status", "fail", "response", Json.obj("error_msg", "No such return"));
            if (!"R".equals(rt.get("status"))) return Json.obj("status", "fail", "response", Json.obj("error_msg", "This return can no longer be cancelled"));
            rt.put("status", "C");
            rt.put("status_text", "Return cancelled");
            Json.list(st.orders.get(Json.str(rt.get("order_id"))).get("returns")).remove(rt.get("return_id"));
            return Json.obj("status", "success", "response", Json.obj("error_msg", ""));
        });
        s.route("commentsoszendesk", r -> {
            Map<String, Object> rt = st.returns.get(r.p("return_id"));
            if (rt == null) return Json.obj("status", "fail", "response", Json.arr());
            List<Object> out = new ArrayList<>();
            for (Object c : Json.list(rt.get("comments")))
                out.add(Json.obj("body", Json.map(c).get("comment"), "type", "comment", "created", Json.map(c).get("timestamp"), "poster", Json.map(c).get("poster")));
            return Json.obj("status", "success", "response", out);
        });
        s.route("addcomments", r -> {
            String ticket = r.p("ticket_id");
            Map<String, Object> rt = st.returns.get(ticket.startsWith("T") ? ticket.substring(1) : ticket);
            if (rt == null || !r.has("comment")) return Json.obj("status", "fail", "message", "No such ticket or empty comment");
            List<Object> comments = Json.list(rt.get("comments"));
            comments.add(Json.obj("id", String.valueOf(comments.size() + 1), "comment", r.p("comment"), "timestamp", String.valueOf(Store.now()),
                    "poster", (r.p("firstname") + " " + r.p("lastname")).trim()));
            return Json.obj("status", "success");
        });
        s.route("checkreturncloneavailability", r -> {
            Map<String, Object> p = st.product(r.p("productId"));
            return Json.obj("status", p != null && Json.num(p.get("stock")) >= Math.max(1, r.n("returnedAmount")) ? "success" : "fail");
        });
        s.route("replacementclone", r -> {
            Map<String, Object> rt = st.returns.get(r.p("returnId"));
            Map<String, Object> p = st.product(r.p("productId"));
            if (rt == null || p == null || Json.num(p.get("stock")) < Math.max(1, r.n("quantity"))) return Json.obj("status", "fail", "response", "Replacement is not available");
            p.put("stock", Json.num(p.get("stock")) - Math.max(1, r.n("quantity")));
            rt.put("status_text", "Replacement being arranged");
            return Json.obj("status", "success", "response", Json.obj("return_id", rt.get("return_id")));
        });
        s.route("rfimageupload", r -> {
            // a multipart JPEG upload (return pictures, courier receipts): kept by name for the forms that cite it
            if (!r.rawBody.contains("filename=") || !r.rawBody.contains("image/")) return Json.obj("status", "fail", "message", "Please choose an image");
            List<Object> images = Json.list(st.seed.computeIfAbsent("rma_images", k -> new ArrayList<>()));
            String name = "rma_" + (images.size() + 1) + ".jpg";
            images.add(name);
            return Json.obj("status", "success", "response", Json.obj("file_name", name));
        });
        s.route("carrier", r -> Json.obj("status", "success", "data", st.seed.get("carriers")));
        s.route("returndispatch", r -> {
            Map<String, Object> rt = st.returns.get(r.p("return_id"));
            if (rt == null || !r.has("tracking_no")) return Json.obj("status", 0, "data", Json.obj("message", "Please give the return and the tracking number"));
            if (!Json.list(st.seed.get("rma_images")).contains(r.p("cdn_path"))) return Json.obj("status", 0, "data", Json.obj("message", "Please upload the courier receipt"));
            rt.put("tracking_no", r.p("tracking_no"));
            rt.put("receipt", r.p("cdn_path"));
            rt.put("carrier_id", r.p("carrier_id"));
            rt.put("status_text", "Product dispatched by customer");
            return Json.obj("status", 1, "message", "Courier details saved", "data", Json.obj("return_id", rt.get("return_id")));
        });
        s.route("atom/refund/changerefundmode", r -> {
            // user_neft_id 0 sends the paid part back to the original source, else to that saved bank account
            for (Map<String, Object> o : st.orders.values()) {
                Map<String, Object> rf = Json.map(o.get("refund"));
                if (!r.p("refund_id").equals(rf.get("refund_id"))) continue;
                Map<String, Object> u = st.user(Json.str(o.get("user_id")));
                boolean source = "0".equals(r.p("user_neft_id")), bank = false;
                for (Object b : u == null ? List.of() : Json.list(u.get("banks"))) bank |= r.p("user_neft_id").equals(Json.str(Json.map(b).get("user_neft_id")));
                if (!"cluesbucks".equals(rf.get("refund_mode")) || Json.num(rf.get("pgw_refund")) == 0)
                    return Json.obj("status", 400, "message", "This refund can no longer be moved", "response", Json.obj("success", 0));
                if (!source && !bank) return Json.obj("status", 400, "message", "Please choose one of your bank accounts", "response", Json.obj("success", 0));
                ShopAccounts.credit(st, u, -Json.num(rf.get("pgw_refund")), "Refund of order " + o.get("order_id") + (source ? " sent to the original source" : " sent to the bank"),
                        Json.str(o.get("order_id")));
                rf.put("refund_mode", source ? "source" : "neft");
                rf.put("user_neft_id", r.p("user_neft_id"));
                rf.put("refund_status", source ? "Refund sent to the original source" : "Refund sent to your bank account");
                return Json.obj("status", 200, "message", source ? "The refund will be made to the original payment source" : "The refund will be made to your bank account",
                        "response", Json.obj("success", 1));
            }
            return Json.obj("status", 404, "message", "No such refund", "response", Json.obj("success", 0));
        });

        // reviews of purchases and feedback
        s.route("feedbacks", r -> {
            boolean pending = !"completed".equalsIgnoreCase(r.p("type"));
            List<Object> list = new ArrayList<>();
            int pend = 0, done = 0;
            for (Map<String, Object> o : st.orders.values()) {
                if (!r.p("user_id").equals(o.get("user_id")) || !"H".equals(o.get("status"))) continue;
                for (Object x : Json.map(o.get("items")).values()) {
                    Map<String, Object> it = Json.map(x);
                    Map<String, Object> rv = review(st, Json.str(o.get("order_id")), Json.str(it.get("product_id")));
                    boolean ignored = Json.list(o.get("ignored")).contains(it.get("product_id"));
                    if (rv == null && !ignored) pend++;
                    if (rv != null) done++;
                    if (pending == (rv == null) && !ignored)
                        list.add(Json.obj("order_id", o.get("order_id"), "product_id", it.get("product_id"), "product_name", it.get("product_name"),
                                "product", it.get("product_name"), "image_path", Store.img(r.base(), "p" + it.get("product_id")), "main_image", Store.img(r.base(), "p" + it.get("product_id")),
                                "rating", rv == null ? 0 : rv.get("rating"), "review", rv == null ? "" : rv.get("message"), "timestamp", o.get("timestamp")));
                }
            }
            return Json.obj("status", "success", "response", Json.obj("feedbacks", Json.obj(pending ? "pending_feedback" : "completed_feedback", list,
                    "total_pending_feedback", pend, "total_completed_feedback", done)));
        });
        s.route("rateproductdetails", r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null) return Json.obj("status", "fail", "response", Json.arr());
            List<Object> out = new ArrayList<>();
            for (Object x : Json.map(o.get("items")).values()) {
                Map<String, Object> it = Json.map(x);
                if (r.has("product_id") && !r.p("product_id").equals(it.get("product_id"))) continue;
                Map<String, Object> rv = review(st, Json.str(o.get("order_id")), Json.str(it.get("product_id")));
                Map<String, Object> m = st.sellers.get(Json.str(it.get("company_id")));
                out.add(Json.obj("product_details", Json.obj("product_name", it.get("product_name"), "product_image", Store.img(r.base(), "p" + it.get("product_id")),
                        "total", Json.num(it.get("price")) * Json.num(it.get("amount")), "status", statusName(Json.str(o.get("status"))),
                        "sale_date", o.get("timestamp"), "product_rating", rv == null ? 0 : rv.get("rating")),
                        "merchant_details", Json.obj("company_id", it.get("company_id"), "company_name", m == null ? "" : m.get("company"),
                                "merchant_city", m == null ? "" : m.get("city"), "merchant_logo_url", Store.img(r.base(), "m" + it.get("company_id")),
                                "merchant_rating", m == null ? 0 : m.get("rating"))));
            }
            return Json.obj("status", "success", "response", out);
        });
        s.route("atom/feedbacksandratings/addfeedbacks", r -> {
            Map<String, Object> o = ownOrder(st, r);
            Map<String, Object> u = st.user(r.p("user_id"));
            if (o == null || u == null) return Json.obj("status", "400", "message", "No such order");
            boolean has = false;
            for (Object x : Json.map(o.get("items")).values()) has |= r.p("product_id").equals(Json.map(x).get("product_id"));
            double rating = Double.parseDouble(r.has("product_rating") ? r.p("product_rating") : "0");
            if (!has || rating < 1 || rating > 5) return Json.obj("status", "400", "message", "Please rate a product of this order from 1 to 5");
            Map<String, Object> rv = review(st, Json.str(o.get("order_id")), r.p("product_id"));
            if (rv == null) {
                rv = Json.obj("pid", r.p("product_id"), "id", String.valueOf(st.reviews.size() + 1), "order_id", o.get("order_id"), "user_id", u.get("user_id"),
                        "name", u.get("firstname"), "useful", 0);
                st.reviews.add(rv);
            }
            rv.put("rating", (int) Math.round(rating));
            rv.put("message", r.p("review"));
            rv.put("timestamp", Store.now());
            return Json.obj("status", "200", "message", "Thank you for your review");
        });
        s.route("atom/feedbacksandratings/ignorefeedbacks", r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null) return Json.obj("status", "400", "message", "No such order");
            Json.list(o.computeIfAbsent("ignored", k -> new ArrayList<>())).add(r.p("product_id"));
            return Json.obj("status", "200", "message", "success");
        });
        s.route("feedbackemail", r -> {
            if (!r.has("concern") && !r.has("suggestion")) return Json.obj("status", "fail", "message", "Please write your feedback");
            Json.list(st.seed.computeIfAbsent("feedback", k -> new ArrayList<>())).add(new LinkedHashMap<>(r.body));
            return Json.obj("status", "success", "message", "Thank you for your feedback");
        });
        // customer support: the order's FAQs follow its status; tickets are kept per order
        s.route("atom/order/getorderfaqs", r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null) return Json.obj("status", "400", "message", "No such order");
            String status = Json.str(o.get("status"));
            List<Object> faqs = new ArrayList<>();
            faqs.add(faq("1", "Where is my order?", "Your order is " + statusName(status) + ".", 1, "Track order", 1));
            if (OPEN.contains(status)) faqs.add(faq("2", "How do I cancel my order?", "You can cancel the order until it is shipped.", 5, "Cancel order", 2));
            if ("H".equals(status)) faqs.add(faq("3", "How do I return a product?", "Returns can be raised from the order details.", 0, "", 3));
            faqs.add(faq("4", "I have another issue", "Describe your issue below and we will get back to you.", 0, "", 4));
            return Json.obj("status", "200", "response", Json.obj("faq_title_name", "Need help with order " + o.get("order_id") + "?", "data", faqs));
        });
        s.route("atom/osticket/getticketdetails", r -> {
            List<Object> out = new ArrayList<>();
            for (Object t : Json.list(st.seed.computeIfAbsent("tickets", k -> new ArrayList<>())))
                if (r.p("order_id").equals(Json.str(Json.map(t).get("order_id"))) && r.p("user_id").equals(Json.str(Json.map(t).get("user_id")))) out.add(t);
            return Json.obj("status", "200", "response", out);
        });
        s.route("customercare", r -> {
            Map<String, Object> o = ownOrder(st, r);
            if (o == null || !r.has("user_id")) return Json.obj("status", "fail", "message", "No such order");
            if (!r.has("message")) return Json.obj("status", "fail", "message", "Please describe your issue");
            List<Object> tickets = Json.list(st.seed.computeIfAbsent("tickets", k -> new ArrayList<>()));
            String id = "T" + (1000 + tickets.size());
            tickets.add(Json.obj("ticket_id", id, "order_id", o.get("order_id"), "user_id", r.p("user_id"), "issue", r.p("issue"),
                    "subject", r.has("subject") ? r.p("subject") : "Order " + o.get("order_id"), "message", r.p("message"),
                    "status", "open", "created_at", String.valueOf(Store.now())));
            return Json.obj("status", "success", "message", "Your ticket #" + id + " has been raised. We will get back to you within 24 hours.");
        });
        s.route("nps_survey", r -> {
            List<Object> nps = Json.list(st.seed.computeIfAbsent("nps", k -> new ArrayList<>()));
            boolean done = false;
            for (Object e : nps)
                done |= r.p("order_id").equals(Json.str(Json.map(e).get("order_id"))) && r.p("product_id").equals(Json.str(Json.map(e).get("product_id")));
            if (done) return Json.obj("status", "success", "response", "you already submitted");
            if (r.body.containsKey("nps_rating")) {
                if (!(r.o("question") instanceof Map) || Json.map(r.o("question")).isEmpty())
                    return Json.obj("status", "fail", "response", "Please answer all the questions");
                nps.add(new LinkedHashMap<>(r.body));
                return Json.obj("status", "success", "response", "Survey Added");
            }
            return Json.obj("status", "success", "response", Json.arr(
                    Json.obj("id", "1", "label1", "Poor", "label2", "Fair", "label3", "Good", "label4", "Very good",
                            "label5", "Excellent", "questionnaire", "How was the delivery experience?"),
                    Json.obj("id", "2", "label1", "Poor", "label2", "Fair", "label3", "Good", "label4", "Very good",
                            "label5", "Excellent", "questionnaire", "How was the product quality?")));
        });
    }

    /** A one-page PDF holding the lines as text. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL");
        for (String l : lines) text.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        text.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static Map<String, Object> faq(String id, String q, String a, int button, String buttonName, int issue) {
        return Json.obj("faq_id", id, "faq", q, "answer", a, "button", Json.obj("button_id", button, "button_name", buttonName, "button_action", ""),
                "tickets", Json.obj("issue", issue, "sub_issue", 0, "sub_sub_issue", 0));
    }

    private static Map<String, Object> review(Store st, String orderId, String pid) {
        for (Map<String, Object> rv : st.reviews) if (orderId.equals(Json.str(rv.get("order_id"))) && pid.equals(Json.str(rv.get("pid")))) return rv;
        return null;
    }
}
