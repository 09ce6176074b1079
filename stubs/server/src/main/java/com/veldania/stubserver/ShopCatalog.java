// Replacement shop server standing in for the shop backend: start-up config, device marketing ids, home feed, navigation,
// static pages, pincodes, search and product lists with real filtering, sorting and paging, product
// detail, sellers, reviews, delivery checks, recommendations and trending products, all computed from the seeded catalogue.
package com.veldania.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers request handlers on the given ShopServer that answer catalogue calls by building JSON
 * maps from the shared Store's seed data, categories, products, offers, sellers, orders and
 * reviews. Listing routes funnel through search, which keeps products whose name, brand and
 * breadcrumb text hold every query word, and through plp, which applies the request's filters,
 * sorts, pages twenty at a time and counts facets over the unfiltered base list. Most handlers
 * only read the store; phone_info, the seller notification route and save_insurance_data add
 * entries to store maps and lists, so those changes last across requests.
 */
final class ShopCatalog {
    static final int PER_PAGE = 20;
    private static final String[][] PRICES = {{"0-500", "Below Rs.500"}, {"500-1000", "Rs.500 - Rs.1000"},
            {"1000-5000", "Rs.1000 - Rs.5000"}, {"5000-1000000", "Above Rs.5000"}};
    private static final int[] DISCOUNTS = {10, 30, 50};

    private ShopCatalog() { }

    static void register(ShopServer s) {
        Store st = s.store;
        s.route("startupconfig", r -> {
            Map<String, Object> cfg = new LinkedHashMap<>(Json.map(st.seed.get("config")));
            cfg.put("soa_api_url", r.base() + "api/");
            cfg.put("header_logo_url", Store.img(r.base(), "logo"));
            cfg.put("qoo10_pixel_base_url", r.base() + "app_event?type=pageview");
            return Json.obj("status", "success", "response", cfg);
        });
        s.route("phone_info", r -> Json.obj("msg", "success", "response", Json.obj("mcid", st.mcids.computeIfAbsent(r.p("android_id"), k -> {
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 38; i++) id.append(java.util.concurrent.ThreadLocalRandom.current().nextInt(10));
            return id.toString();
        }))));
        s.route("android_exit", r -> Json.obj("code", 200, "data", Json.obj("image", Store.img(r.base(), "exit"),
                "url", "", "object_type", "")));
        s.route("mobile_page", r -> homePage(st, r));
        s.route("new_deals", r -> sectionItems(st, r, r.p("gid")));
        s.route("mobile_menu", r -> {
            List<Object> groups = new ArrayList<>();
            for (Map<String, Object> c : st.categories.values()) {
                if (!"0".equals(Json.str(c.get("parent")))) continue;
                List<Object> children = new ArrayList<>();
                for (Map<String, Object> k : st.categories.values())
                    if (Json.str(k.get("parent")).equals(c.get("id")))
                        children.add(Json.obj("category_id", k.get("id"), "heading_name", k.get("name"), "heading_url", k.get("seo"),
                                "menu_group_id", c.get("id"), "menu_topMerchId", "", "position", children.size() + 1, "status", "A",
                                "app_url_type", "C", "dynamic_url", "", "sprite_position", "", "style_property", ""));
                groups.add(Json.obj("category_id", c.get("id"), "name", c.get("name"), "seo_name", c.get("seo"),
                        "menu_group_id", c.get("id"), "position", groups.size() + 1, "app_url_type", "C", "dynamic_url", "",
                        "icon_url", Store.img(r.base(), "c" + c.get("id")), "sprite_position", "", "style_property", "", "children", children));
            }
            return Json.obj("status", "success", "response", groups);
        });
        s.route("pages", r -> {
            String slug = r.p("page");
            Object html = Json.map(st.seed.get("pages")).get(slug);
            if (html == null) return ShopServer.Raw.json(404, Json.obj("status", "fail", "message", "No page " + slug));
            return Json.obj("status", "success", "page_content", html, slug, Json.obj("page_content", Json.arr(Json.obj("block_text", html))));
        });
        s.route("v1/pincode", r -> {
            Map<String, Object> pin = pincode(st, r.p("pincode"));
            return pin == null ? Json.obj("status", "fail", "message", "Pincode Not Found", "data", Json.arr())
                    : Json.obj("status", "success", "data", Json.arr(pin));
        });
        s.route("v1/userzone", r -> {
            String[] pt = r.p("pt").split(",");
            Map<String, Object> best = null;
            double bestD = Double.MAX_VALUE;
            for (Object o : Json.list(st.seed.get("pincodes"))) {
                Map<String, Object> p = Json.map(o);
                double dLat = Double.parseDouble(pt[0]) - ((Number) p.get("lat")).doubleValue();
                double dLng = (pt.length > 1 ? Double.parseDouble(pt[1]) : 0) - ((Number) p.get("lng")).doubleValue();
                if (dLat * dLat + dLng * dLng < bestD) { bestD = dLat * dLat + dLng * dLng; best = p; }
            }
            return Json.obj("status", "success", "data", Json.obj("zone", best.get("zone_code"), "pincode", best.get("pincode"),
                    "city_name", best.get("city_name")));
        });
        s.route("atom/nss/getcitystatebypincode", r -> {
            Map<String, Object> pin = pincode(st, r.p("pincode"));
            return pin == null ? Json.obj("status", "fail", "message", "Invalid pincode")
                    : Json.obj("status", "200", "response", Json.obj("city_name", pin.get("city_name"), "code", pin.get("state")));
        });
        s.route("atom/nss/getstates", r -> {
            List<Object> out = new ArrayList<>();
            for (Object o : Json.list(st.seed.get("states")))
                out.add(Json.obj("state_id", Json.map(o).get("state_id"), "state", Json.map(o).get("state"), "code", Json.map(o).get("code")));
            return Json.obj("status", "200", "response", out);
        });
        s.route("property", r -> {
            String seo = r.p("name");
            String cat = st.categoryBySeo(seo);
            // products, and the offers sold like them (insurance covers, warranties, other sellers' listings)
            List<Map<String, Object>> listings = new ArrayList<>(st.products.values());
            listings.addAll(st.offers.values());
            for (Map<String, Object> p : listings)
                if (Json.str(p.get("seo")).equalsIgnoreCase(seo))
                    return Json.obj("code", 200, "message", "success", "data", Json.arr(Json.obj("name", seo, "object_id", p.get("id"),
                            "type", "P", "dispatch", "products.view", "url", seo)));
            for (Map<String, Object> m : st.sellers.values())
                if (Json.str(m.get("seo")).equalsIgnoreCase(seo))
                    return Json.obj("code", 200, "message", "success", "data", Json.arr(Json.obj("name", seo, "object_id", m.get("company_id"),
                            "type", "M", "dispatch", "companies.view", "url", seo)));
            if (cat == null) return Json.obj("code", 404, "message", "not found", "data", Json.arr());
            return Json.obj("code", 200, "message", "success", "data", Json.arr(Json.obj("name", seo, "object_id", cat, "type", "C",
                    "dispatch", "categories.view", "url", seo)));
        });
        s.route("getbreadcrumb", r -> {
            Map<String, Object> p = st.product(r.p("id"));
            String cat = p != null ? Json.str(p.get("cat")) : r.p("id");
            List<Object> names = new ArrayList<>();
            for (Object b : st.breadcrumb(cat)) names.add(Json.map(b).get("name"));
            while (!names.isEmpty() && names.size() < 3) names.add(names.get(names.size() - 1));
            return names.isEmpty() ? Json.obj("status", "fail", "response", Json.arr()) : Json.obj("status", "success", "response", names);
        });

        // search and product lists
        s.route("search", r -> {
            List<Map<String, Object>> hits = search(st, r.p("q"));
            Map<String, Object> out = plp(st, r, hits, true);
            out.put("status", "success");
            out.put("searchVersion", "1");
            out.put("initial_query", r.p("q"));
            String cat = hits.isEmpty() ? "" : Json.str(hits.get(0).get("cat"));
            out.put("infercat_id", cat.isEmpty() ? 0 : Integer.parseInt(cat));
            out.put("infercatname", cat.isEmpty() ? "" : st.categories.get(cat).get("name"));
            return out;
        });
        s.route("autosuggest", r -> {
            String term = r.p("term").toLowerCase(Locale.ROOT);
            List<Object> out = new ArrayList<>();
            if (term.isEmpty()) return out;
            for (Map<String, Object> c : st.categories.values())
                if (Json.str(c.get("name")).toLowerCase(Locale.ROOT).contains(term) || !search(st, term).isEmpty()
                        && countIn(st, search(st, term), Json.str(c.get("id"))) > 0 && !"0".equals(c.get("parent")))
                    out.add(Json.obj("id", c.get("id"), "value", term, "label", term + " in " + c.get("name"),
                            "filter", "cid=" + c.get("id"), "referral", "autosuggest", "suggestion_type", "category"));
            for (Map<String, Object> p : search(st, term)) {
                if (out.size() >= 8) break;
                out.add(Json.obj("id", "", "value", p.get("name"), "label", p.get("name"), "filter", "", "referral", "autosuggest",
                        "suggestion_type", "product"));
            }
            return out;
        });
        ShopServer.Route trending = r -> {
            List<Object> objs = new ArrayList<>();
            for (Object t : Json.list(st.seed.get("trending")))
                objs.add(Json.obj("name", t, "seo_name", t, "image_url", Store.img(r.base(), "t" + t), "object_id", "",
                        "object_type", "S", "url", ""));
            return Json.obj("status", "success", "response", Json.obj("block_title", "Trending searches", "objects", objs));
        };
        s.route("search_trendings", trending);
        s.route("qoproduct_wrapper", r -> {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> p : search(st, r.p("keyword"))) items.add(st.listItem(p, r.base()));
            return Json.obj("status", "success", "response", Json.obj("ResultObject", items));
        });
        s.route("category", r -> {
            if (!r.has("market_id")) return categoryPage(st, r, r.p("cat_id"));
            // a market of the market tabs (a seller's store), within a category when one is given
            Map<String, Object> m = st.sellers.get(r.p("market_id"));
            List<Map<String, Object>> hits = new ArrayList<>();
            String cat = r.p("cat_id");
            for (Map<String, Object> p : st.products.values())
                if (Json.str(p.get("seller")).equals(r.p("market_id")) && (cat.isEmpty() || st.subtree(cat).contains(Json.str(p.get("cat"))))) hits.add(p);
            return Json.obj("status", m == null ? "fail" : "success", "breadcrumb", m == null ? "" : m.get("company"),
                    "metadata", Json.obj("category", m == null ? "" : m.get("company")), "response", plp(st, r, hits, false));
        });
        s.route("getpage", r -> {
            String seo = r.p("seo_name");
            String cat = st.categoryBySeo(seo);
            Map<String, Object> out = categoryPage(st, r, cat == null ? "" : cat);
            if (cat == null) {
                Map<String, Object> page = plp(st, r, search(st, seo.replace('-', ' ')), false);
                out.put("response", page);
            }
            Map<String, Object> resp = Json.map(out.get("response"));
            resp.put("page", seo);
            resp.put("page_title", cat == null ? seo : st.categories.get(cat).get("name"));
            resp.put("page_id", cat == null ? "" : cat);
            resp.put("category_id", cat == null ? "" : cat);
            resp.put("page_status", "A");
            resp.put("page_type", cat == null ? "S" : "C");
            out.put("banners", Json.arr());
            out.put("is_deal", false);
            return out;
        });
        s.route("merchant_store", r -> listOf(st, r, "seller", r.p("company_id")));
        s.route("getproductbybrand", r -> listOf(st, r, "brand_id", r.p("brand_id")));
        s.route("reseller_products", r -> {
            List<Map<String, Object>> hits = new ArrayList<>();
            for (String id : r.p("product_id").split(",")) if (st.product(id.trim()) != null) hits.add(st.product(id.trim()));
            return Json.obj("status", "success", "response", plp(st, r, hits, false));
        });
        s.route("similar_search", r -> {
            Map<String, Object> p = st.product(r.p("product_id"));
            if (p == null) return Json.obj("status", "fail", "response", Json.obj("products_count", 0, "products", Json.arr()));
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> q : st.products.values())
                if (q != p && Json.str(q.get("cat")).equals(Json.str(p.get("cat")))) hits.add(q);
            Map<String, Object> resp = plp(st, r, hits, false);
            resp.put("thumbnail", Store.img(r.base(), "p" + p.get("id")));
            return Json.obj("status", "success", "breadcrumb", Json.str(st.categories.get(Json.str(p.get("cat"))).get("name")), "response", resp);
        });
        ShopServer.Route tree = r -> {
            List<Map<String, Object>> hits = r.has("q") ? search(st, r.p("q")) : new ArrayList<>(st.products.values());
            return Json.obj("status", "success", "hcategory", hcategory(st, hits, "0", 1));
        };
        s.route("hcategory", tree);
        s.route("searchhcategory", tree);
        s.route("categorytree", r -> Json.obj("status", "success", "response", categoryTree(st, "0")));
        s.route("getproductvariants", r -> {
            Map<String, Object> p = st.product(r.p("product_id"));
            return p == null ? Json.obj("status", "fail", "message", "No such product") : Json.obj("status", "success", "response", st.productOptions(p));
        });
        s.route("atom/adzonewrapper/wrapper", r -> {
            List<Object> out = new ArrayList<>();
            String cat = r.p("category_id");
            for (Map<String, Object> p : st.products.values()) {
                if (!cat.isEmpty() && !st.subtree(cat).contains(Json.str(p.get("cat"))) || Json.num(p.get("stock")) <= 0) continue;
                Map<String, Object> item = st.listItem(p, r.base());
                item.put("product_url", p.get("seo"));
                item.put("imp_tracker", r.base() + "app_event?type=impression&product_id=" + p.get("id"));
                item.put("product_amount_available", p.get("stock"));
                out.add(item);
                if (out.size() >= Math.max(1, r.n("tile"))) break;
            }
            return Json.obj("status", 200, "response", Json.obj("product", out));
        });

        // product detail
        s.route("products_info", r -> {
            Map<String, Object> p = st.product(r.p("product_id"));
            if (p == null) return Json.obj("status", "fail", "message", "Product not found");
            Map<String, Object> resp = pdpExtras(st, p, r.base());
            resp.put("product_info", productInfo(st, r, p));
            return Json.obj("status", "success", "response", resp);
        });
        s.route("atom/product/getproductinfo", r -> {
            Map<String, Object> p = st.product(r.p("product_id"));
            if (p == null) return Json.obj("status", "404", "message", "Product not found");
            Map<String, Object> resp = pdpExtras(st, p, r.base());
            resp.putAll(productInfo(st, r, p));
            return Json.obj("status", "200", "response", resp);
        });
        s.route("product_features_new", r -> {
            Map<String, Object> p = st.product(r.p("product_id"));
            if (p == null) return Json.obj("status", "0", "data", Json.arr());
            // one row a feature value; the app groups them (the first group's rows are the key features)
            List<Object> rows = new ArrayList<>();
            String key = null;
            for (Map.Entry<String, Object> g : Json.map(p.get("features")).entrySet()) {
                if (key == null) key = g.getKey();
                for (Map.Entry<String, Object> f : Json.map(g.getValue()).entrySet())
                    rows.add(Json.obj("group_description", g.getKey(), "feature_description", f.getKey(),
                            "is_key", g.getKey().equals(key) ? "1" : "0", "final_value", f.getValue()));
            }
            return Json.obj("status", "1", "data", rows);
        });
        s.route("sibling_features", r -> {
            Map<String, Object> p = st.product(r.p("product_id"));
            return p == null ? Json.obj("status", "0", "message", "Failure")
                    : Json.obj("status", "1", "message", "Success", "data", Json.obj("product_id", p.get("id"), "seo_name", p.get("seo")));
        });
        s.route("colorvariant", r -> {
            String name = "p" + r.p("product_id") + "_v" + r.p("variant_id");
            return st.product(r.p("product_id")) == null ? Json.obj("status", 0)
                    : Json.obj("status", 1, "data", Json.obj("images", Json.arr(Json.obj("main_image_640", Store.img(r.base(), name),
                    "main_image", Store.img(r.base(), name)))));
        });
        s.route("merchant_info", r -> {
            Map<String, Object> p = st.product(r.p("product_id"));
            if (p == null) return Json.obj("status", "fail");
            Map<String, Object> m = st.seller(p);
            return Json.obj("status", "success", "response", Json.obj("merchant_info", Json.obj("rating", m.get("rating"),
                    "merchant_latlong", "", "is_neighbourhood_merchant", "0", "is_neighbourhood_product", "0", "is_international_merchant", "0",
                    "auth_dealer_info", "", "total_reviews_merchant", sellerReviews(st, m), "detail_rating",
                    Json.obj("count", sellerReviews(st, m), "positive", sellerPositive(st, m)),
                    "state", Json.obj("city", m.get("city"), "state", m.get("state"), "short_form", m.get("state_code"), "state_id", ""),
                    "vendor_info", Json.obj("company_id", m.get("company_id"), "icon_url", Store.img(r.base(), "m" + m.get("company_id")),
                            "company", m.get("company"), "hb_enable", "0", "hb_id", "", "is_trm", m.get("is_trm"), "seo_name", m.get("seo")))));
        });
        s.route("merchantdetails", r -> {
            Map<String, Object> m = st.sellers.get(r.p("merchant_id"));
            if (m == null) return Json.obj("status", "fail", "message", "No such seller");
            int count = 0;
            for (Map<String, Object> p : st.products.values()) if (p.get("seller").equals(m.get("company_id"))) count++;
            double rating = ((Number) m.get("rating")).doubleValue();
            return Json.obj("status", "success", "response", Json.obj(
                    "merchant_rating", Json.arr(Json.obj("shipping_time", rating, "shipping_cost", rating, "product_quality", rating, "value_for_money", rating)),
                    "merchant_location", m.get("city") + ", " + m.get("state"), "merchant_since", m.get("since"),
                    "total_product_sold", m.get("sold"), "total_product", count,
                    "company_data", Json.obj("is_trm", "1".equals(m.get("is_trm")) ? "Y" : "N", "company", m.get("company"), "company_description", m.get("company") + " sells on the marketplace since " + m.get("since"),
                            "state", m.get("state"), "seo_name", m.get("seo"), "request_account_name", m.get("company"), "Customer_logo", Store.img(r.base(), "m" + m.get("company_id"))),
                    "merchant_warehouse_address", Json.arr(Json.obj("warehouse_address1", m.get("company"), "warehouse_city", m.get("city"),
                            "warehouse_state", m.get("state"), "warehouse_pin", m.get("pincode"))),
                    "merchant_distribution_rating", Json.obj("total_ratings_count", sellerReviews(st, m), "total_reviews", sellerReviews(st, m))));
        });
        s.route("product_more_sellers", r -> {
            Map<String, Object> p = st.product(r.p("product_id"));
            List<Object> out = new ArrayList<>();
            int min = Integer.MAX_VALUE;
            List<Map<String, Object>> listings = new ArrayList<>(st.products.values());
            listings.addAll(st.offers.values());
            if (p != null) for (Map<String, Object> q : listings) {
                if (!Json.str(q.get("master")).equals(Json.str(p.get("master")))) continue;
                Map<String, Object> m = st.seller(q);
                min = Math.min(min, Store.price(q));
                out.add(Json.obj("product_id", q.get("id"), "product", q.get("name"), "price", q.get("price"), "selling_price", q.get("price"),
                        "list_price", q.get("list_price"), "third_price", q.get("price"), "shipping_freight", q.get("shipping"),
                        "free_shipping", Json.num(q.get("shipping")) == 0 ? "Y" : "N", "is_cod", Boolean.TRUE.equals(q.get("cod")) ? "Y" : "N",
                        "is_trm", "1".equals(m.get("is_trm")) ? "Y" : "N", "company_id", m.get("company_id"), "company", m.get("company"), "state", m.get("state"),
                        "city", m.get("city"), "merchant_zone", "", "merchant_seo", m.get("seo"), "average_rating_merchant", m.get("rating"),
                        "total_ratings_merchant", sellerReviews(st, m), "total_reviews_merchant", sellerReviews(st, m)));
            }
            return Json.obj("status", "success", "products", out, "master_seo_name", p == null ? "" : p.get("seo"), "max_rating", 5,
                    "min_selling_price", out.isEmpty() ? 0 : min, "total_childs", out.size());
        });
        s.route("deliverylocation", r -> {
            // pin_result as the app reads it: 0 can't ship, 2 unknown pincode, 3 deliverable with COD, 4 deliverable without
            Map<String, Object> pin = pincode(st, r.p("pincode_no"));
            if (pin == null)
                return Json.obj("status", "success", "response", Json.obj("pin_result", 2, "fdate", "", "sdate", "", "is_deal", false,
                        "pin_result_text", "Delivery is not available at " + r.p("pincode_no")));
            boolean cod = true;
            for (String id : r.p("product_ids").split(",")) {
                Map<String, Object> p = st.product(id.trim());
                if (p != null && Json.num(p.get("stock")) <= 0)
                    return Json.obj("status", "success", "response", Json.obj("pin_result", 0, "fdate", "", "sdate", "", "is_deal", false,
                            "pin_result_text", p.get("name") + " is out of stock"));
                cod &= p == null || Boolean.TRUE.equals(p.get("cod"));
            }
            int days = Json.num(pin.get("days"));
            return Json.obj("status", "success", "response", Json.obj("pin_result", cod ? 3 : 4, "fdate", day(days), "sdate", day(days + 2),
                    "is_deal", false, "pin_result_text", "Delivery to " + pin.get("city_name") + " by " + day(days + 2)));
        });
        s.route("atom/product/getproductscodinfo", r -> {
            List<Object> out = new ArrayList<>();
            for (Object o : Json.list(r.body.get("products"))) {
                Map<String, Object> q = Json.map(o);
                Map<String, Object> p = st.product(Json.str(q.get("product_id")));
                boolean cod = p != null && Boolean.TRUE.equals(p.get("cod")) && pincode(st, Json.str(q.get("user_pincode"))) != null;
                out.add(Json.obj("product_id", q.get("product_id"), "is_cod", cod ? "Y" : "N"));
            }
            return Json.obj("status", "200", "response", Json.obj("products_cod_info", out));
        });
        s.route("atom/shipping/getproductsshippinginfo", r -> {
            List<Object> out = new ArrayList<>();
            for (Object o : Json.list(r.body.get("products"))) {
                Map<String, Object> q = Json.map(o);
                Map<String, Object> p = st.product(Json.str(q.get("product_id")));
                int qty = Math.max(1, Json.num(q.get("qty"))), ship = p == null ? 0 : Json.num(p.get("shipping"));
                out.add(Json.obj("productId", q.get("product_id"), "qty", qty, "per_product_shipping_amt", ship, "total_shipping_amt", ship * qty,
                        "shipping_delta_amount", 0, "shippingDeltaType", "", "perProductPrevShippingAmount", ship, "changeInShipping", 0,
                        "userPincode", q.get("user_pincode"), "userZone", q.get("user_zone"), "userId", q.get("user_id"),
                        "userEmailId", q.get("user_email_id"), "user_segment", q.get("user_segment"), "shipping_discount_reason", ""));
            }
            return Json.obj("status", "200", "response", Json.obj("products_shipping_info", out));
        });
        s.route("emi_options", r -> {
            int total = r.n("carttotal");
            if (total <= 0) for (String id : r.p("product_id_string").split(",")) if (st.product(id) != null) total += Store.price(st.product(id));
            List<Object> plans = new ArrayList<>();
            int min = Integer.MAX_VALUE;
            for (int[] plan : new int[][]{{3, 12}, {6, 13}, {9, 14}, {12, 15}}) {
                double mr = plan[1] / 1200.0;
                int inst = (int) Math.ceil(total * mr * Math.pow(1 + mr, plan[0]) / (Math.pow(1 + mr, plan[0]) - 1));
                min = Math.min(min, inst);
                plans.add(Json.obj("interest_rate", plan[1], "name", plan[0] + " months", "payment_option_id", "90" + plan[0],
                        "installment", Json.obj("installment", inst, "total", inst * plan[0])));
            }
            return Json.obj("status", "success", "response", Json.arr(Json.obj("data", Json.obj("options",
                    Json.arr(Json.obj("name", "Credit Card EMI", "payment_option_id", "900", "emi_options", plans))), "min_emi_instalment", min)));
        });
        s.route("size_chart_new", r -> {
            // one table a unit, each a list of rows of cell texts, the first row the heading
            Map<String, Object> p = st.product(r.p("product_id"));
            List<Object> inches = new ArrayList<>(), cm = new ArrayList<>();
            inches.add(Json.arr("Size", "Chest (in)"));
            cm.add(Json.arr("Size", "Chest (cm)"));
            if (p != null) for (Object o : Json.list(p.get("options"))) {
                if (!"size".equalsIgnoreCase(Json.str(Json.map(o).get("name")))) continue;
                for (Object v : Json.list(Json.map(o).get("variants"))) {
                    int chest = 34 + 2 * inches.size();
                    inches.add(Json.arr(Json.map(v).get("name"), String.valueOf(chest)));
                    cm.add(Json.arr(Json.map(v).get("name"), String.valueOf(Math.round(chest * 2.54))));
                }
            }
            if (inches.size() == 1) return Json.obj("status", 0, "message", "No size chart");
            return Json.obj("status", 1, "data", Json.obj("result", "success", "rows", inches.size(), "columns", 2, "image_path", "",
                    "brand", p.get("brand"), "category_id", p.get("cat"), "table_data", Json.obj("in", inches, "cm", cm)));
        });
        // a product's own video (a video-site code) goes into its gallery; the app reads status 0 with "sucess" as found
        s.route("product_videos", r -> st.product(r.p("pid")) == null || !st.product(r.p("pid")).containsKey("video")
                ? Json.obj("status", 0, "message", "No videos", "data", Json.arr())
                : Json.obj("status", 0, "message", "sucess", "data", Json.arr(Json.obj("url", Json.arr(st.product(r.p("pid")).get("video")), "type", "G"))));
        s.route("feature_recommendation", r -> {
            Map<String, Object> p = st.product(r.p("product_id"));
            if (p == null) return Json.obj("status", "0", "msg", "fail");
            Map<String, Object> c = st.categories.get(Json.str(p.get("cat")));
            return Json.obj("status", "1", "msg", "success", "main_category_id", c.get("id"), "main_cateory_name", c.get("name"),
                    "main_category_seo_path", c.get("seo"), "filters", Json.arr(
                            Json.obj("title", "More from " + p.get("brand"), "filter_param", "br[]", "filter_value", p.get("brand_id"),
                                    "sort_by", "popularity", "sort_order", "desc", "fsrc", "brand", "filter_string", "&br[]=" + p.get("brand_id")),
                            Json.obj("title", "Under Rs." + (Store.price(p) + 1000), "filter_param", "fq[]", "filter_value", "0-" + (Store.price(p) + 1000),
                                    "sort_by", "sort_price", "sort_order", "asc", "fsrc", "price", "filter_string", "&fq[]=0-" + (Store.price(p) + 1000))));
        });
        s.route("ctobwidget", r -> {
            Map<String, Object> p = st.product(r.p("pid"));
            boolean phone = p != null && "101".equals(p.get("cat"));
            return Json.obj("msg", "success", "status", "1", "response", Json.obj("show_widget", phone ? "Y" : "N"));
        });
        // market tabs: each state (by its sellers' state) or top category with the markets (sellers' stores) in it
        s.route("nrh_state", r -> {
            List<Object> out = new ArrayList<>();
            for (Object o : Json.list(st.seed.get("states"))) {
                Map<String, Object> state = new LinkedHashMap<>(Json.map(o));
                List<Object> markets = new ArrayList<>();
                for (Map<String, Object> m : st.sellers.values())
                    if (Json.str(m.get("state")).equals(state.get("state"))) markets.add(market(r, m));
                state.put("nrh_state_image", Store.img(r.base(), "s" + state.get("state_id")));
                state.put("markets", markets);
                if (!markets.isEmpty()) out.add(state);
            }
            return Json.obj("status", "success", "response", out);
        });
        s.route("nrh_category", r -> {
            List<Object> out = new ArrayList<>();
            for (Object o : categoryTree(st, "0")) {
                Map<String, Object> c = Json.map(o);
                List<Object> markets = new ArrayList<>();
                for (Map<String, Object> m : st.sellers.values())
                    for (Map<String, Object> p : st.products.values())
                        if (p.get("seller").equals(m.get("company_id")) && st.subtree(Json.str(c.get("category_id"))).contains(Json.str(p.get("cat")))) {
                            markets.add(market(r, m));
                            break;
                        }
                c.put("nrh_category_image", Store.img(r.base(), "c" + c.get("category_id")));
                c.put("markets", markets);
                if (!markets.isEmpty()) out.add(c);
            }
            return Json.obj("status", "success", "response", out);
        });
        s.route("atom/communication/sendnotificationbymerchant", r -> {
            if (st.user(r.p("user_id")) == null || !st.sellers.containsKey(r.p("company_id")))
                return Json.obj("status", "400", "message", "Please login and choose a seller");
            Json.list(st.sellers.get(r.p("company_id")).computeIfAbsent("notify", k -> new ArrayList<>())).add(r.p("user_id"));
            return Json.obj("status", "200", "message", "We will let you know when it is back in stock");
        });
        s.route("save_insurance_data", r -> {
            if (st.product(r.p("product_id")) == null || st.user(r.p("user_id")) == null || !r.p("phone_number").matches("\\d{10}"))
                return Json.obj("status", "0", "message", "Please fill in the details");
            Json.list(st.product(r.p("product_id")).computeIfAbsent("insured", k -> new ArrayList<>())).add(new LinkedHashMap<>(r.body));
            return Json.obj("status", "1", "message", "Details saved");
        });
        s.route("reviewdetails", r -> reviews(st, r));
        s.route("personalization", r -> {
            String box = r.p("boxType").toUpperCase(Locale.ROOT);
            Map<String, Object> p = st.product(r.p("pid"));
            String cat = p != null ? Json.str(p.get("cat")) : r.p("pid");
            List<Map<String, Object>> hits = new ArrayList<>();
            if (box.contains("ALSO_BOUGHT") && p != null) hits.addAll(alsoBought(st, Json.str(p.get("id"))));
            for (Map<String, Object> q : st.products.values())
                if (q != p && !hits.contains(q) && (cat.isEmpty() || st.subtree(cat).contains(Json.str(q.get("cat"))) || box.contains("ALSO_BOUGHT")))
                    hits.add(q);
            if (box.contains("BEST_SELLER")) hits.sort(Comparator.comparingInt(q -> -sold(st, Json.str(q.get("id")))));
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> q : hits.subList(0, Math.min(10, hits.size()))) items.add(st.listItem(q, r.base()));
            return Json.obj("status", 1, "message", "success", "title", box.contains("BEST") ? "Best sellers" : "Customers also bought",
                    "abFlag", "0", "data", items);
        });
        s.route("trending_products", r -> {
            // Products sold in orders of the last `date` days and `hour` hours, most units first.
            long since = Store.now() - r.n("date") * 86400L - r.n("hour") * 3600L;
            Map<String, Integer> units = new LinkedHashMap<>();
            for (Map<String, Object> o : st.orders.values())
                if (!"J".equals(o.get("status")) && Json.num(o.get("timestamp")) >= since)
                    for (Object it : Json.map(o.get("items")).values())
                        units.merge(Json.str(Json.map(it).get("product_id")), Json.num(Json.map(it).get("amount")), Integer::sum);
            List<String> ids = new ArrayList<>(units.keySet());
            ids.sort(Comparator.comparingInt(id -> -units.get(id)));
            List<Object> items = new ArrayList<>();
            for (String id : ids) if (st.product(id) != null) items.add(st.listItem(st.product(id), r.base()));
            return Json.obj("status", "success", "item_count", items.size(), "response", Json.obj("products", items));
        });
        s.route("alsoviewed", r -> {
            List<Object> data = new ArrayList<>();
            for (String id : r.p("pid").split(",")) {
                Map<String, Object> p = st.product(id.trim());
                if (p == null) continue;
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> q : st.products.values())
                    if (q != p && q.get("cat").equals(p.get("cat"))) items.add(st.listItem(q, r.base()));
                data.add(Json.obj("id", p.get("id"), "alsoviewedarr", items));
            }
            return Json.obj("status", "success", "code", 200, "abFlag", "0", "data", data);
        });
    }

    private static Map<String, Object> market(ShopServer.Req r, Map<String, Object> seller) {
        return Json.obj("market_id", Integer.parseInt(Json.str(seller.get("company_id"))), "market_name", seller.get("company"),
                "market_image", Store.img(r.base(), "m" + seller.get("company_id")));
    }

    static Map<String, Object> pincode(Store st, String pin) {
        for (Object o : Json.list(st.seed.get("pincodes")))
            if (Json.str(Json.map(o).get("pincode")).equals(pin)) return Json.map(o);
        return null;
    }

    static String day(int plus) {
        return new SimpleDateFormat("EEE, dd MMM", Locale.US).format(new Date(System.currentTimeMillis() + plus * 86400000L));
    }

    private static List<Object> homePage(Store st, ShopServer.Req r) {
        List<Object> out = new ArrayList<>();
        String type = r.p("type").toUpperCase(Locale.ROOT);
        if ("D".equals(type) && st.product(r.p("product_id")) != null) {
            out.add(section(st, r, Json.obj("id", "d" + r.p("product_id"), "title", "Similar products", "object_type", "P",
                    "display_type", Json.obj("id", "102", "value", "product_slider")), "D"));
            return out;
        }
        if ("G".equals(type)) out.add(section(st, r, Json.obj("id", "g", "title", "Shop the hashtag", "object_type", "P",
                "display_type", Json.obj("id", "102", "value", "product_slider")), "G"));
        Map<String, Object> cat = st.categories.get(r.p("cat_id"));  // a category's own feed: its products in a row
        if ("C".equals(type) && cat != null) out.add(section(st, r, Json.obj("id", "c" + cat.get("id"), "title", "Best of " + cat.get("name"),
                "object_type", "P", "display_type", Json.obj("id", "102", "value", "product_slider")), "C"));
        if (!"H".equals(type)) return out;
        for (Object o : Json.list(st.seed.get("home"))) out.add(section(st, r, Json.map(o), "H"));
        return out;
    }

    private static Map<String, Object> section(Store st, ShopServer.Req r, Map<String, Object> sec, String type) {
        return Json.obj("id", sec.get("id"), "title", sec.get("title"), "object_type", sec.get("object_type"), "object_id", "",
                "source", "A", "header_text", sec.get("title"), "sub_header_text", "", "view_more_text", "View all",
                "position", sec.get("id"), "status", "A", "timestamp", Store.now(), "display_type", sec.get("display_type"),
                "api_url", r.base() + "new_deals?gid=" + sec.get("id") + ("D".equals(type) ? "&product_id=" + r.p("product_id") : ""),
                "api_params", "", "meta_category", Json.obj("meta_category_id", ""),
                "view_more_destination", Json.obj("id", sec.get("id"), "value", "P".equals(sec.get("object_type")) ? "deals" : "categories",
                        "type", sec.get("object_type"), "destination_object_id", "", "destination_seo_url", ""),
                "data", sectionItems(st, r, Json.str(sec.get("id"))));
    }

    /** The items of a home section (top-level array), or the best deals when the group is unknown. */
    private static List<Object> sectionItems(Store st, ShopServer.Req r, String gid) {
        Map<String, Object> sec = null;
        for (Object o : Json.list(st.seed.get("home"))) if (Json.str(Json.map(o).get("id")).equals(gid)) sec = Json.map(o);
        List<Object> out = new ArrayList<>();
        if (sec != null && "C".equals(sec.get("object_type"))) {
            for (Object id : Json.list(sec.get("categories"))) {
                Map<String, Object> c = st.categories.get(Json.str(id));
                out.add(Json.obj("id", Json.num(c.get("id")), "title", c.get("name"), "group_id", gid, "banner_url", Store.img(r.base(), "c" + c.get("id")),
                        "object_type", "C", "object_id", c.get("id"), "link_url", "", "position", out.size() + 1, "seo_name", c.get("seo"),
                        "display_name", c.get("name"), "width", 280));
            }
            return out;
        }
        List<Map<String, Object>> prods = new ArrayList<>();
        if (sec != null) for (Object id : Json.list(sec.get("products"))) prods.add(st.product(Json.str(id)));
        else if ("g".equals(gid)) { // a hashtag page's row: the products that the tag's posts show
            for (Map<String, Object> post : st.posts.values())
                if (Json.list(post.get("tags")).contains(r.p("tag_id")) && st.product(Json.str(post.get("product_id"))) != null
                        && !prods.contains(st.product(Json.str(post.get("product_id"))))) prods.add(st.product(Json.str(post.get("product_id"))));
        }
        else if (gid.startsWith("c") && st.categories.containsKey(gid.substring(1))) {
            for (Map<String, Object> p : st.products.values()) if (st.subtree(gid.substring(1)).contains(Json.str(p.get("cat")))) prods.add(p);
        }
        else if (st.product(r.p("product_id")) != null) {
            Map<String, Object> p = st.product(r.p("product_id"));
            for (Map<String, Object> q : st.products.values()) if (q != p && q.get("cat").equals(p.get("cat"))) prods.add(q);
        } else {
            prods.addAll(st.products.values());
            prods.sort(Comparator.comparingInt(p -> -Store.discount(p)));
        }
        for (Map<String, Object> p : prods) {
            int stock = Json.num(p.get("stock"));
            out.add(Json.obj("id", Json.num(p.get("id")), "title", p.get("name"), "group_id", gid, "banner_url", Store.img(r.base(), "p" + p.get("id")),
                    "banner_url_280", Store.img(r.base(), "p" + p.get("id")), "object_type", "P", "object_id", p.get("id"), "link_url", "",
                    "position", out.size() + 1, "stock", stock > 0 ? "1" : "0", "stock_status", stock > 0 ? "in_stock" : "out_of_stock",
                    "display_name", p.get("name"), "product_type", "P", "product_price", p.get("price"), "product_list_price", p.get("list_price"),
                    "product_retail_price", p.get("list_price"), "product_third_price", p.get("price"), "percentage", Store.discount(p),
                    "discount_percentage", Store.discount(p), "seo_name", p.get("seo"), "width", 280, "display_timer", "0",
                    "from_timestamp", Store.now() - 3600, "to_timestamp", Store.now() + 86400, "zone", "", "html_block", "", "qo_url", ""));
        }
        return out;
    }

    /** Products whose name, brand or category holds every word of the query (plural s ignored). */
    static List<Map<String, Object>> search(Store st, String q) {
        List<Map<String, Object>> out = new ArrayList<>();
        String[] words = q.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9 ]", " ").trim().split("\\s+");
        for (Map<String, Object> p : st.products.values()) {
            StringBuilder text = new StringBuilder(Json.str(p.get("name")) + " " + p.get("brand"));
            for (Object b : st.breadcrumb(Json.str(p.get("cat")))) text.append(' ').append(Json.map(b).get("name"));
            String hay = text.toString().toLowerCase(Locale.ROOT).replace("-", "");
            boolean all = words.length > 0 && !words[0].isEmpty();
            for (String w : words) {
                String stem = w.length() > 3 && w.endsWith("s") ? w.substring(0, w.length() - 1) : w.replace("-", "");
                if (!hay.contains(stem)) all = false;
            }
            if (all) out.add(p);
        }
        return out;
    }

    private static int countIn(Store st, List<Map<String, Object>> hits, String cat) {
        int n = 0;
        List<String> sub = st.subtree(cat);
        for (Map<String, Object> p : hits) if (sub.contains(Json.str(p.get("cat")))) n++;
        return n;
    }

    private static Map<String, Object> categoryPage(Store st, ShopServer.Req r, String catId) {
        Map<String, Object> c = st.categories.get(catId);
        if (c == null) return Json.obj("status", "fail", "message", "No such category", "response", plp(st, r, new ArrayList<>(), false));
        // a landing category (seed "landing") answers with its subcategories in place of products: the category landing page
        if (Boolean.TRUE.equals(c.get("landing"))) {
            List<Object> subs = new ArrayList<>();
            for (Map<String, Object> s : st.categories.values())
                if (catId.equals(s.get("parent"))) subs.add(Json.obj("id", s.get("id"), "category", s.get("name"), "image_path", Store.img(r.base(), "c" + s.get("id")),
                        "count", countIn(st, new ArrayList<>(st.products.values()), Json.str(s.get("id")))));
            return Json.obj("status", "success", "breadcrumb", c.get("name"), "Type", "C", "object_id", catId, "website_link", "",
                    "metadata", Json.obj("category", c.get("name")), "response", subs);
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        List<String> sub = st.subtree(catId);
        for (Map<String, Object> p : st.products.values()) if (sub.contains(Json.str(p.get("cat")))) hits.add(p);
        Map<String, Object> resp = plp(st, r, hits, false);
        resp.put("hcategory_navigation", hcategory(st, hits, catId, 1));
        // mid-list chips: the list's brands by name (a chip sends its name as br[]), when there is a choice
        List<Object> chips = new ArrayList<>();
        for (Object b : Json.list(Json.map(resp.get("filters")).get("brand"))) chips.add(Json.obj("id", Json.map(b).get("id"), "name", Json.map(b).get("name")));
        if (chips.size() > 1) {
            resp.put("midFilters", Json.obj("br", chips));
            Json.map(resp.get("filterLabels")).put("br", "Brand");
        }
        resp.put("banners", Json.arr());
        resp.put("hcategory", sub.size() > 1 ? "1" : "0");
        return Json.obj("status", "success", "breadcrumb", c.get("name"), "Type", "C", "object_id", catId, "cat_type", "",
                "website_link", "", "mobile_link", "", "metadata", Json.obj("category", c.get("name"), "is_deal_category", "0"), "response", resp);
    }

    private static Map<String, Object> listOf(Store st, ShopServer.Req r, String field, String value) {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> p : st.products.values()) if (Json.str(p.get(field)).equals(value)) hits.add(p);
        return Json.obj("status", hits.isEmpty() ? "fail" : "success", "response", plp(st, r, hits, false));
    }

    private static boolean priceIn(Map<String, Object> p, String range) {
        String[] b = range.split("[-,:]");
        try {
            int lo = Integer.parseInt(b[0].trim()), hi = b.length > 1 ? Integer.parseInt(b[1].trim()) : Integer.MAX_VALUE;
            return Store.price(p) >= lo && Store.price(p) <= hi;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Applies the list filters of the request, builds the facet counts, sorts and pages. */
    static Map<String, Object> plp(Store st, ShopServer.Req r, List<Map<String, Object>> base, boolean catFacet) {
        List<String> brands = r.all("br"), prices = r.all("fq"), discounts = r.all("df"), cod = r.all("is_cod"),
                avail = r.all("product_amount_available"), colours = r.all("colour");
        // hcat_id: the subcategory picked over a list; cid -1 (typed search): all categories
        String cid = st.categories.containsKey(r.p("hcat_id")) ? r.p("hcat_id") : st.categories.containsKey(r.p("cid")) ? r.p("cid") : "";
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> p : base) {
            if (!cid.isEmpty() && !st.subtree(cid).contains(Json.str(p.get("cat")))) continue;
            if (!brands.isEmpty() && !brands.contains(Json.str(p.get("brand_id"))) && !brands.contains(Json.str(p.get("brand")))) continue;
            if (!prices.isEmpty() && prices.stream().noneMatch(x -> priceIn(p, x))) continue;
            if (!discounts.isEmpty() && discounts.stream().noneMatch(x -> Store.discount(p) >= Json.num(x))) continue;
            if (!cod.isEmpty() && !Boolean.TRUE.equals(p.get("cod"))) continue;
            if (!avail.isEmpty() && Json.num(p.get("stock")) <= 0) continue;
            if (!colours.isEmpty() && colours.stream().noneMatch(x -> colourNames(p).contains(x.toLowerCase(Locale.ROOT)))) continue;
            hits.add(p);
        }
        String sortBy = r.p("sort_by"), order = r.p("sort_order");
        Comparator<Map<String, Object>> cmp = null;
        if ("sort_price".equals(sortBy)) cmp = Comparator.comparingInt(Store::price);
        else if ("discount_percentage".equals(sortBy)) cmp = Comparator.comparingInt(Store::discount);
        else if ("newarrivals".equals(sortBy)) cmp = Comparator.comparingInt(p -> Json.num(p.get("created")));
        else if ("popularity".equals(sortBy)) cmp = Comparator.comparingDouble(p -> st.rating(Json.str(p.get("id"))) * 10 + sold(st, Json.str(p.get("id"))));
        if (cmp != null) hits.sort("asc".equalsIgnoreCase(order) ? cmp : cmp.reversed());

        Map<String, Object> filters = new LinkedHashMap<>(), labels = new LinkedHashMap<>();
        // search: the matching leaf categories grouped under their parent's name (the filter screen's category list)
        Map<String, Object> catGroups = new LinkedHashMap<>();
        if (catFacet) {
            for (Map<String, Object> c : st.categories.values()) {
                int n = countIn(st, base, Json.str(c.get("id")));
                if (n > 0 && !"0".equals(c.get("parent")))
                    Json.list(catGroups.computeIfAbsent(Json.str(st.categories.get(Json.str(c.get("parent"))).get("name")), k -> new ArrayList<>()))
                            .add(Json.obj("cat_id", c.get("id"), "cat_name", c.get("name"), "count", n, "is_selected", c.get("id").equals(cid)));
            }
        }
        Map<String, Object[]> brandCounts = new LinkedHashMap<>();
        for (Map<String, Object> p : base)
            brandCounts.computeIfAbsent(Json.str(p.get("brand_id")), k -> new Object[]{p.get("brand"), 0})[1] =
                    (Integer) brandCounts.get(Json.str(p.get("brand_id")))[1] + 1;
        List<Object> brandVals = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : brandCounts.entrySet())
            brandVals.add(Json.obj("id", e.getKey(), "name", e.getValue()[0], "count", e.getValue()[1], "is_selected", brands.contains(e.getKey())));
        filters.put("brand", brandVals);
        labels.put("brand", "Brand");
        List<Object> priceVals = new ArrayList<>();
        for (String[] b : PRICES) {
            int n = (int) base.stream().filter(p -> priceIn(p, b[0])).count();
            if (n > 0) priceVals.add(Json.obj("id", b[0], "name", b[1], "count", n, "is_selected", prices.contains(b[0])));
        }
        filters.put("price", priceVals);
        labels.put("price", "Price");
        List<Object> discVals = new ArrayList<>();
        for (int d : DISCOUNTS) {
            int n = (int) base.stream().filter(p -> Store.discount(p) >= d).count();
            if (n > 0) discVals.add(Json.obj("id", String.valueOf(d), "name", d + "% and more", "count", n, "is_selected", discounts.contains(String.valueOf(d))));
        }
        filters.put("discount_percentage", discVals);
        labels.put("discount_percentage", "Discount");
        filters.put("is_cod", Json.arr(Json.obj("id", "1", "name", "Yes", "count", base.stream().filter(p -> Boolean.TRUE.equals(p.get("cod"))).count(),
                "is_selected", !cod.isEmpty())));
        labels.put("is_cod", "COD Available");
        filters.put("product_amount_available", Json.arr(Json.obj("id", "1", "name", "Exclude out of stock",
                "count", base.stream().filter(p -> Json.num(p.get("stock")) > 0).count(), "is_selected", !avail.isEmpty())));
        labels.put("product_amount_available", "Availability");

        int page = Math.max(1, r.n("page"));
        List<Object> items = new ArrayList<>();
        for (int k = (page - 1) * PER_PAGE; k < Math.min(hits.size(), page * PER_PAGE); k++) items.add(st.listItem(hits.get(k), r.base()));
        // per filter key, the tracking entry the app reads for each value (array filters: index 0)
        Map<String, Object> tracking = new LinkedHashMap<>();
        for (String key : filters.keySet()) tracking.put(key, Json.arr(Json.obj("id", key, "type", "filter")));
        return Json.obj("products_count", hits.size(), "items_per_page", PER_PAGE, "filters", filters, "filterLabels", labels,
                "products", items, "digital_tracking_data", tracking, "category", catGroups);
    }

    private static List<String> colourNames(Map<String, Object> p) {
        List<String> out = new ArrayList<>();
        for (Object o : Json.list(p.get("options")))
            for (Object v : Json.list(Json.map(o).get("variants"))) out.add(Json.str(Json.map(v).get("name")).toLowerCase(Locale.ROOT));
        return out;
    }

    private static List<Object> hcategory(Store st, List<Map<String, Object>> hits, String parent, int level) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : st.categories.values()) {
            if (!Json.str(c.get("parent")).equals(parent)) continue;
            int n = countIn(st, hits, Json.str(c.get("id")));
            if (n == 0) continue;
            out.add(Json.obj("cat_id", c.get("id"), "name", c.get("name"), "seo_name", c.get("seo"), "parent_id", parent, "level", level,
                    "count", n, "subcategories", hcategory(st, hits, Json.str(c.get("id")), level + 1)));
        }
        return out;
    }

    private static List<Object> categoryTree(Store st, String parent) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : st.categories.values())
            if (Json.str(c.get("parent")).equals(parent))
                out.add(Json.obj("category_id", c.get("id"), "category", c.get("name"), "seo_path", c.get("seo"), "parent_id", parent,
                        "count", countIn(st, new ArrayList<>(st.products.values()), Json.str(c.get("id"))),
                        "subcategory", categoryTree(st, Json.str(c.get("id")))));
        return out;
    }

    static int sold(Store st, String pid) {
        int n = 0;
        for (Map<String, Object> o : st.orders.values())
            if (!"J".equals(o.get("status"))) for (Object it : Json.map(o.get("items")).values())
                if (Json.str(Json.map(it).get("product_id")).equals(pid)) n += Json.num(Json.map(it).get("amount"));
        return n;
    }

    private static List<Map<String, Object>> alsoBought(Store st, String pid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : st.orders.values()) {
            boolean has = false;
            for (Object it : Json.map(o.get("items")).values()) if (Json.str(Json.map(it).get("product_id")).equals(pid)) has = true;
            if (has) for (Object it : Json.map(o.get("items")).values()) {
                Map<String, Object> p = st.product(Json.str(Json.map(it).get("product_id")));
                if (p != null && !pid.equals(p.get("id")) && !out.contains(p)) out.add(p);
            }
        }
        return out;
    }

    private static int sellerReviews(Store st, Map<String, Object> m) {
        int n = 0;
        for (Map<String, Object> rv : st.reviews) {
            Map<String, Object> p = st.product(Json.str(rv.get("pid")));
            if (p != null && p.get("seller").equals(m.get("company_id"))) n++;
        }
        return n;
    }

    private static int sellerPositive(Store st, Map<String, Object> m) {
        int n = 0;
        for (Map<String, Object> rv : st.reviews) {
            Map<String, Object> p = st.product(Json.str(rv.get("pid")));
            if (p != null && p.get("seller").equals(m.get("company_id")) && Json.num(rv.get("rating")) >= 4) n++;
        }
        return n;
    }

    private static Map<String, Object> pdpExtras(Store st, Map<String, Object> p, String base) {
        List<Object> promos = new ArrayList<>();
        String bestCode = "";
        int best = 0;
        for (Object o : Json.list(st.seed.get("coupons"))) {
            Map<String, Object> c = Json.map(o);
            if (c.get("category") != null && !st.subtree(Json.str(c.get("category"))).contains(Json.str(p.get("cat")))) continue;
            int d = ShopCart.couponValue(c, Store.price(p));
            if (Store.price(p) >= Json.num(c.get("min_cart")) && d > best) { best = d; bestCode = Json.str(c.get("code")); }
            promos.add(Json.obj("promotion_id", c.get("promotion_id"), "new_short_description", c.get("name"), "TC",
                    "Valid on orders above Rs." + Json.num(c.get("min_cart")), "coupon_code", c.get("code"), "title", c.get("name")));
        }
        Map<String, Object> cat = st.categories.get(Json.str(p.get("cat")));
        // customers' photos and videos come with their reviews
        List<Object> media = new ArrayList<>();
        for (Map<String, Object> rv : st.reviews)
            if (Json.str(rv.get("pid")).equals(Json.str(p.get("id")))) for (Object o : Json.list(rv.get("media"))) {
                String name = Json.str(Json.map(o).get("name")), type = Json.str(Json.map(o).get("content_type"));
                media.add(Json.obj("url", "video".equals(type) ? base + "media/" + name + ".mp4" : Store.img(base, name),
                        "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(Json.num(rv.get("timestamp")) * 1000L)),
                        "thumbnail", Store.img(base, name), "show_on_pdp", "1", "username", rv.get("name"), "content_type", type));
            }
        List<Object> warranties = new ArrayList<>();
        for (Map<String, Object> w : warranties(st, p))
            warranties.add(Json.obj("pid", w.get("id"), "label", w.get("name"), "price", w.get("price"), "final_price", w.get("price"),
                    "seo_name", w.get("seo"), "image_thumb", Store.img(base, "p" + w.get("id"))));
        return Json.obj("object_id", p.get("id"), "breadcrumb", cat.get("name"), "breadcrumb_links", st.breadcrumb(Json.str(p.get("cat"))),
                "canonical_seo_name", p.get("seo"), "oos_text", Json.num(p.get("stock")) > 0 ? "" : "This product is out of stock",
                "show_invite_button", "0", "pdp_style", "1",
                "coupon_details", Json.obj("applicable_coupon", bestCode, "applicable_coupon_amount", best),
                "unboxing_videos", media, "extended_warrenty", warranties, "promotion_text", promos);
    }

    /** The extended warranty plans sold for the product's category. */
    private static List<Map<String, Object>> warranties(Store st, Map<String, Object> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> w : st.offers.values()) if (Json.str(p.get("cat")).equals(w.get("warranty_for"))) out.add(w);
        return out;
    }

    private static Map<String, Object> productInfo(Store st, ShopServer.Req r, Map<String, Object> p) {
        String id = Json.str(p.get("id")), image = Store.img(r.base(), "p" + id);
        boolean free = Json.num(p.get("shipping")) == 0;
        boolean ret = Boolean.TRUE.equals(p.get("returnable"));
        List<Object> extra = new ArrayList<>();
        // the price with each extended warranty plan, in the plans' order (the product's own price when it has none)
        List<Object> prices = new ArrayList<>();
        for (Map<String, Object> w : warranties(st, p)) prices.add(Json.obj("price", Store.price(p) + Store.price(w)));
        if (prices.isEmpty()) prices.add(Json.obj("price", p.get("price")));
        for (int k = 1; k <= 3; k++) extra.add(Json.obj("640X1", Store.img(r.base(), "p" + id + "_" + k), "320X1", Store.img(r.base(), "p" + id + "_" + k)));
        Map<String, Object> info = Json.obj("product_id", id, "product", p.get("name"), "website_link", r.base() + p.get("seo"),
                "meta_category", st.breadcrumb(Json.str(p.get("cat"))).isEmpty() ? "" : Json.map(st.breadcrumb(Json.str(p.get("cat"))).get(0)).get("cat_id"),
                "list_price", p.get("list_price"), "price", p.get("price"), "third_price", p.get("price"), "retail_price", p.get("list_price"),
                "amount", p.get("stock"), "average_rating", st.rating(id), "total_ratings", st.reviewCount(id), "total_reviews", st.reviewCount(id),
                "shipping_freight", p.get("shipping"), "free_shipping", free ? "Y" : "N", "is_cod", Boolean.TRUE.equals(p.get("cod")) ? "Y" : "N",
                "hide_shipping", 0, "is_returnable", ret ? "1" : "0", "is_replaceable", ret ? "1" : "0",
                "returnable_replaceable_text", ret ? "10 days return" : "Not returnable", "returnable_replaceable_msg", ret ? "Easy 10 day returns" : "",
                "image_path", image, "image_path_custom", image, "image_path_custom_640", image, "extra_images", extra,
                "full_description", p.get("description"), "short_description", p.get("description"),
                "product_highlights", highlights(p), "is_shippable", "1", "product_status", Json.num(p.get("stock")) > 0 ? "A" : "O",
                "product_shipping_estimation", "3-5 days", "product_options", st.productOptions(p),
                "social_share_msg", "Have a look at " + p.get("name"), "min_qty", 1, "qty_step", 1, "is_wholesale_product", "0",
                "prices", prices, "is_master", "1", "master_id", p.get("master"), "product_zone", "",
                "enable_buy_now", Json.num(p.get("stock")) > 0 ? "1" : "0", "brand_info", Json.arr(Json.obj("name", p.get("brand"))), "category_ids", Json.arr(p.get("cat")),
                "badges_info", Json.list(p.get("badges")), "legal_info", Json.arr(Json.obj("label", "Seller", "value", st.seller(p).get("company"))),
                "sibling_features_info", Json.arr(), "points_info", Json.obj("reward", Json.obj("amount", Store.price(p) / 100), "raw_price", p.get("price"),
                        "price", p.get("price")), "share_button_url", r.base() + p.get("seo"), "show_express_badge", "0", "tracking", "",
                "pdp_type", Json.str(p.get("pdp_type")), "reliance_data", p.getOrDefault("reliance_data", Json.obj()));
        return info;
    }

    /** The product's highlights as the HTML list the page shows in a web view. */
    private static String highlights(Map<String, Object> p) {
        StringBuilder b = new StringBuilder();
        for (Object h : Json.list(p.get("highlights"))) b.append("<li>").append(h).append("</li>");
        return b.length() == 0 ? "" : "<ul>" + b + "</ul>";
    }

    private static Map<String, Object> reviews(Store st, ShopServer.Req r) {
        String pid = r.p("pid");
        int filter = r.n("filter"), page = Math.max(1, r.n("page"));
        List<Object> all = new ArrayList<>(), useful = new ArrayList<>(), rated = new ArrayList<>();
        Map<String, Object> detail = new LinkedHashMap<>();
        for (int k = 5; k >= 1; k--) detail.put(String.valueOf(k), 0);
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> rv : st.reviews) if (Json.str(rv.get("pid")).equals(pid)) mine.add(rv);
        mine.sort(Comparator.comparingLong(rv -> -Json.num(rv.get("timestamp"))));
        for (Map<String, Object> rv : mine) {
            String stars = String.valueOf(Json.num(rv.get("rating")));
            detail.put(stars, Json.num(detail.get(stars)) + 1);
            Map<String, Object> item = Json.obj("post_id", rv.get("id"), "thread_id", pid, "name", rv.get("name"), "timestamp", rv.get("timestamp"),
                    "user_id", rv.get("user_id"), "ip_address", "", "status", "A", "message", rv.get("message"), "rating_value", rv.get("rating"),
                    "is_certified_buyer", rv.get("order_id") != null ? "1" : "0", "useful", rv.get("useful"));
            if (filter == 0 || filter == Json.num(rv.get("rating"))) all.add(item);
            if (Json.num(rv.get("useful")) > 0) useful.add(item);
            rated.add(item);
        }
        useful.sort(Comparator.comparingInt(o -> -Json.num(Json.map(o).get("useful"))));
        List<Object> pageItems = all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10));
        return Json.obj("status", "success", "message", "success", "data", Json.obj("all_reviews", new ArrayList<>(pageItems),
                "useful_review", useful, "rated_review", rated, "detail_rating", detail, "average_rating", st.rating(pid),
                "total_ratings", mine.size(), "total_reviews", mine.size()));
    }
}
