// Replacement shop server standing in for the shop backend: community posts, hashtags, brands, likes,
// bookmarks and follows, kept per user in memory.
package com.veldania.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ShopCommunity {
    static final int PER_PAGE = 10;

    private ShopCommunity() { }

    @SuppressWarnings("unchecked")
    private static Set<String> set(Map<String, Object> holder, String key) {
        return (Set<String>) holder.computeIfAbsent(key, k -> new HashSet<String>());
    }

    private static Map<String, Object> post(Store st, Map<String, Object> p, String userId, String base) {
        String id = Json.str(p.get("id")), brandId = Json.str(p.get("brand_id"));
        Map<String, Object> brand = st.brands.get(brandId);
        Map<String, Object> u = st.user(userId);
        Map<String, Object> prod = st.product(Json.str(p.get("product_id")));
        List<Object> tags = new ArrayList<>();
        for (Object t : Json.list(p.get("tags")))
            for (Object tag : Json.list(st.seed.get("tags")))
                if (Json.str(Json.map(tag).get("tag_id")).equals(Json.str(t))) tags.add(Json.obj("tag_id", t, "tag_name", Json.map(tag).get("tag_name")));
        List<Object> subs = new ArrayList<>();
        for (Object sp : Json.list(p.get("subposts")))
            subs.add(Json.obj("subpost_title", sp, "image", Store.img(base, "post" + id + "_" + subs.size()), "image_link", "",
                    "pos", subs.size() + 1, "subpost_created_at", p.get("created_at")));
        long age = Math.max(0, Store.now() - Json.num(p.get("created_at")));
        return Json.obj("id", id, "post_title", p.get("title"), "brand_id", brandId, "brand_name", brand == null ? "" : brand.get("name"),
                "brand_logo", Store.img(base, "brand" + brandId), "description", p.get("description"), "type_of_post", p.get("type_of_post"),
                "content_type", "image", "display_type_id", p.get("display_type"), "display_name", prod == null ? "" : prod.get("name"),
                "is_show_btn", prod == null ? "N" : "Y", "show_button_url", prod == null ? "" : base + prod.get("seo"),
                "main_image_url", Store.img(base, "post" + id), "thumbnail_url", Store.img(base, "post" + id), "post_url", base + "communitypost/" + id,
                "post_created_by", brand == null ? "" : brand.get("name"), "created_at", String.valueOf(p.get("created_at")),
                "time_before", age < 86400 ? age / 3600 + " hours ago" : age / 86400 + " days ago",
                "like_count", String.valueOf(likes(st, p)), "liked_by", u != null && set(u, "liked_posts").contains(id) ? 1 : 0,
                "bookmarked", u != null && set(u, "saved_posts").contains(id) ? 1 : 0,
                "follow", u != null && set(u, "followed_brands").contains(brandId) ? 1 : 0, "tags", tags, "subpost_data", subs);
    }

    private static int likes(Store st, Map<String, Object> p) {
        int n = Json.num(p.get("likes"));
        for (Map<String, Object> u : st.users.values()) if (u.get("liked_posts") != null && set(u, "liked_posts").contains(Json.str(p.get("id")))) n++;
        return n;
    }

    private static int followers(Store st, String brandId) {
        int n = 0;
        for (Map<String, Object> u : st.users.values()) if (u.get("followed_brands") != null && set(u, "followed_brands").contains(brandId)) n++;
        return n;
    }

    private static Map<String, Object> brand(Store st, Map<String, Object> b, String userId, String base) {
        Map<String, Object> u = st.user(userId);
        return Json.obj("id", b.get("id"), "background_image", Store.img(base, "brandbg" + b.get("id")), "logo", Store.img(base, "brand" + b.get("id")),
                "name", b.get("name"), "description", b.get("description"), "follow", u != null && set(u, "followed_brands").contains(Json.str(b.get("id"))) ? 1 : 0);
    }

    private static Map<String, Object> page(Store st, ShopServer.Req r, List<Map<String, Object>> posts, String envelope) {
        int page = Math.max(1, r.has("page_number") ? r.n("page_number") : r.n("page"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : posts.subList(Math.min(posts.size(), (page - 1) * PER_PAGE), Math.min(posts.size(), page * PER_PAGE)))
            out.add(post(st, p, r.p("user_id"), r.base()));
        if ("list".equals(envelope)) return Json.obj("status", 200, "message", "success", "response", out);
        return Json.obj("status", 200, "message", "success", "response", Json.obj("post_details", out, "total_posts_count", posts.size()));
    }

    private static List<Map<String, Object>> newest(Store st) {
        List<Map<String, Object>> all = new ArrayList<>(st.posts.values());
        all.sort(Comparator.comparingLong(p -> -(long) Json.num(p.get("created_at"))));
        return all;
    }

    static void register(ShopServer s) {
        Store st = s.store;
        s.route("atom/community/allposts", r -> {
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> p : newest(st)) if (!r.has("brand_id") || Json.str(p.get("brand_id")).equals(r.p("brand_id"))) hits.add(p);
            return page(st, r, hits, "details");
        });
        s.route("atom/community/mostliked", r -> {
            List<Map<String, Object>> all = newest(st);
            all.sort(Comparator.comparingInt(p -> -likes(st, p)));
            return page(st, r, all, "details");
        });
        s.route("atom/community/hashtag", r -> {
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> p : newest(st)) if (Json.list(p.get("tags")).contains(r.p("tag_id"))) hits.add(p);
            return page(st, r, hits, "details");
        });
        s.route("atom/community/getdatafrompostid", r -> {
            List<Map<String, Object>> hits = new ArrayList<>();
            for (String id : r.p("post_ids").split(",")) if (st.posts.get(id.trim()) != null) hits.add(st.posts.get(id.trim()));
            return page(st, r, hits, "list");
        });
        s.route("atom/wishlist/getuserbasedposts", r -> {
            Map<String, Object> u = st.user(r.p("user_id"));
            List<Map<String, Object>> hits = new ArrayList<>();
            if (u != null) for (Map<String, Object> p : newest(st)) if (set(u, "saved_posts").contains(Json.str(p.get("id")))) hits.add(p);
            return page(st, r, hits, "details");
        });
        s.route("atom/community/updatelike", r -> toggle(st, r, "liked_posts", r.p("post_id"), r.n("like_status"), st.posts.get(r.p("post_id")) != null));
        s.route("atom/community/bookmarked", r -> toggle(st, r, "saved_posts", r.p("post_id"), r.n("status"), st.posts.get(r.p("post_id")) != null));
        s.route("atom/community/saveuserfollowdata", r -> toggle(st, r, "followed_brands", r.p("type_id"), r.n("is_follow"), st.brands.get(r.p("type_id")) != null));
        s.route("atom/community/topinfluncer", r -> {
            List<Map<String, Object>> all = new ArrayList<>(st.brands.values());
            all.sort(Comparator.comparingInt(b -> -followers(st, Json.str(b.get("id")))));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> b : all) out.add(brand(st, b, r.p("user_id"), r.base()));
            return Json.obj("status", 200, "message", "success", "response", out);
        });
        s.route("atom/brandpage/brandlist", r -> {
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> all = new ArrayList<>(st.brands.values());
            int page = Math.max(1, r.n("page"));
            for (Map<String, Object> b : all.subList(Math.min(all.size(), (page - 1) * PER_PAGE), Math.min(all.size(), page * PER_PAGE)))
                out.add(brand(st, b, r.p("user_id"), r.base()));
            return Json.obj("status", 200, "message", "success", "response", Json.obj("brand_count", all.size(), "data", out));
        });
        s.route("atom/branddetails/detail", r -> {
            Map<String, Object> b = st.brands.get(r.p("id"));
            if (b == null) return Json.obj("status", 404, "message", "No such brand");
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> p : newest(st)) if (Json.str(p.get("brand_id")).equals(r.p("id"))) posts.add(p);
            List<Object> items = Json.list(page(st, r, posts, "list").get("response"));
            Map<String, Object> view = brand(st, b, r.p("user_id"), r.base());
            return Json.obj("status", 200, "message", "success", "response", Json.obj("brand_detail", view, "post_count", posts.size(),
                    "follow_count", followers(st, Json.str(b.get("id"))), "follow", view.get("follow"), "post_data", items));
        });
        s.route("atom/community/trendinghashtag", r -> Json.obj("status", 200, "message", "success", "response", st.seed.get("tags")));
    }

    private static Object toggle(Store st, ShopServer.Req r, String key, String id, int on, boolean exists) {
        Map<String, Object> u = st.user(r.p("user_id"));
        if (u == null) return Json.obj("status", "401", "message", "Please login first");
        if (!exists) return Json.obj("status", "404", "message", "Not found");
        if (on == 1) set(u, key).add(id); else set(u, key).remove(id);
        return Json.obj("status", "200", "message", "success");
    }
}
