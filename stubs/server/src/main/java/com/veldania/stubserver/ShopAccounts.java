// Replacement shop server standing in for the shop backend: login (MD5 passwords as the app sends them),
// OTPs it makes, keeps, prints and checks, registration, profile, addresses, CluesBucks, referral and bank
// accounts, all read from and written to the in-memory users.
package com.veldania.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ShopAccounts {
    static final int MAX_FAILED_LOGINS = 5;

    private ShopAccounts() { }

    static Map<String, Object> ok(Object data) {
        return Json.obj("status", "success", "message", "success", "data", data);
    }

    static Map<String, Object> fail(String key, String message) {
        return Json.obj("status", "fail", "message", message, "data", Json.obj(),
                "extra", Json.obj("errors", Json.arr(Json.obj("key", key, "message", message, "value", "", "data", Json.obj()))));
    }

    /** Issues a session token and answers with the user as UserParser stores it. */
    static Map<String, Object> session(Store st, Map<String, Object> u, String using) {
        String token = Store.token();
        Json.list(u.get("tokens")).add(token);
        List<Object> addrs = Json.list(u.get("addresses"));
        return Json.obj("user_id", u.get("user_id"), "email", u.get("email"), "phone", u.get("phone"), "firstname", u.get("firstname"),
                "lastname", u.get("lastname"), "p_verify", Json.str(u.get("p_verify")).isEmpty() ? "1" : u.get("p_verify"),
                "user_type", Json.str(u.get("user_type")).isEmpty() ? "C" : u.get("user_type"), "company_id", "0",
                "profile_id", addrs.isEmpty() ? "" : Json.map(addrs.get(0)).get("profile_id"), "already_registered", "1",
                "token", token, "ttl", "86400", "user_login", Json.str(u.get("email")).isEmpty() ? u.get("phone") : u.get("email"),
                "user_exists", 1, "user_verified", 1, "loggedin_using", using, "secret", false, "token_expiry_time", String.valueOf(Store.now() + 86400),
                "gender", "F".equals(u.get("gender")) ? "female" : "M".equals(u.get("gender")) ? "male" : "",
                "misc_data", Json.arr(), "referral", Json.obj("status", "fail"));
    }

    /** An OTP went out: the message is shown from misc_data. */
    static Map<String, Object> otpSent(String target) {
        return ok(Json.obj("user_login", target, "misc_data", Json.arr(Json.obj("message", "An OTP has been sent to " + target))));
    }

    static Map<String, Object> user(Store st, ShopServer.Req r) {
        return st.user(r.p("user_id"));
    }

    static Map<String, Object> newUser(Store st, String email, String phone, String first, String last, String md5) {
        String id = String.valueOf(st.nextUser++);
        Map<String, Object> u = Json.obj("user_id", id, "email", email, "phone", phone, "password", md5, "firstname", first, "lastname", last,
                "gender", "", "cb", 0, "cb_plus", 0, "segment", "", "referral_code", (first.isEmpty() ? "USER" : first.toUpperCase(Locale.ROOT)) + id,
                "p_verify", phone.isEmpty() ? "0" : "1", "addresses", new ArrayList<>(), "banks", new ArrayList<>(), "tokens", new ArrayList<>(), "cb_log", new ArrayList<>(),
                "created", Store.now());
        st.users.put(id, u);
        return u;
    }

    /** The VIP Gold membership product: the user is a Gold member for the days bought, added to a running Gold membership. */
    static void joinVipGold(Map<String, Object> u, long days) {
        long from = "LCG".equals(u.get("segment")) && u.get("segment_expires") instanceof Number ? ((Number) u.get("segment_expires")).longValue() : Store.now();
        u.put("segment", "LCG");
        u.put("segment_expires", Math.max(from, Store.now()) + days * 86400);
    }

    /** Credits (or debits, when negative) CluesBucks and logs the change. */
    static void credit(Store st, Map<String, Object> u, int amount, String reason, String orderId) {
        if (amount == 0) return;
        u.put("cb", Json.num(u.get("cb")) + amount);
        List<Object> log = Json.list(u.get("cb_log"));
        log.add(0, Json.obj("action", amount > 0 ? "A" : "S", "amount", Math.abs(amount), "balance", balance(u), "change_id", String.valueOf(log.size() + 1),
                "type_id", amount > 0 ? "1" : "2", "is_partial", "N", "order_id", orderId, "gid", amount > 0 ? "1" : "4", "timestamp", Store.now(),
                "reason_desc", reason, "expire_on", amount > 0 ? Store.now() + 180L * 86400 : 0, "ref_change_id", "", "order_payment_history", "",
                "name", reason));
    }

    /** A log entry as the app reads it: expire_on as a yyyy-MM-dd date, "" for a debit. */
    static Map<String, Object> logView(Map<String, Object> e) {
        Map<String, Object> v = new LinkedHashMap<>(e);
        long at = Json.num(e.get("expire_on"));
        v.put("expire_on", at > 0 ? day(at) : "");
        return v;
    }

    /** A time (epoch seconds) as the yyyy-MM-dd date the app's readers parse. */
    static String day(long at) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new java.util.Date(at * 1000));
    }

    static int balance(Map<String, Object> u) {
        return Json.num(u.get("cb")) + Json.num(u.get("cb_plus"));
    }

    static Map<String, Object> cbConfig(Store st) {
        Map<String, Object> c = Json.map(st.seed.get("cb_config"));
        return Json.obj("percent", c.get("percent"), "max_cap", c.get("max_cap"));
    }

    /** CluesBucks usable on an amount: at most percent of it, the cap and the balance. */
    static int applicable(Store st, Map<String, Object> u, int amount) {
        Map<String, Object> c = Json.map(st.seed.get("cb_config"));
        return Math.max(0, Math.min(balance(u), Math.min(amount * Json.num(c.get("percent")) / 100, Json.num(c.get("max_cap")))));
    }

    static Map<String, Object> cbDetails(Store st, Map<String, Object> u) {
        List<Object> expiry = new ArrayList<>();
        for (Object o : Json.list(u.get("cb_log"))) {
            Map<String, Object> e = Json.map(o);
            if (Json.num(e.get("expire_on")) > 0) expiry.add(Json.obj("expiring_cb", e.get("amount"), "expiring_date", day(Json.num(e.get("expire_on")))));
        }
        return Json.obj("non_cb_plus_total", u.get("cb"), "cb_plus_total", u.get("cb_plus"), "total_cb_plus_earned", u.get("cb_plus"),
                "datewise_cb_expiry_data", Json.obj("non_cb_plus_expiry_data", expiry, "cb_plus_expiry_data", Json.arr()),
                "user_applicable_configurations", cbConfig(st), "cb_used_segregation", Json.obj("total_partial_cb_used", 0));
    }

    /** An address in both spellings the app's readers use (Gson field names and the s_/b_ keys). */
    static Map<String, Object> addressView(Map<String, Object> a, Map<String, Object> u) {
        Map<String, Object> v = Json.obj("profileId", a.get("profile_id"), "profile_id", a.get("profile_id"), "profile_name", a.get("profile_name"),
                "profile_type", a.get("profile_type"), "name", a.get("profile_name"), "firstName", a.get("firstname"), "lastName", a.get("lastname"),
                "address1", a.get("address"), "address2", a.get("address_2"), "landmark", a.get("address_2"), "city", a.get("city"), "state", a.get("state"),
                "zipcode", a.get("zipcode"), "pincode", a.get("zipcode"), "country", a.get("country"), "phone", a.get("phone"),
                "addressType", a.get("profile_type"), "otherAddressType", a.get("other_type"), "userId", u.get("user_id"),
                "customerId", u.get("user_id"), "email", u.get("email"), "eligible", true, "isSelectedIndexEligible", true,
                "cluesBucks", String.valueOf(Json.num(u.get("cb")) + Json.num(u.get("cb_plus"))));
        for (String pre : new String[]{"s_", "b_"}) {
            v.put(pre + "firstname", a.get("firstname"));
            v.put(pre + "lastname", a.get("lastname"));
            v.put(pre + "address", a.get("address"));
            v.put(pre + "address_2", a.get("address_2"));
            v.put(pre + "city", a.get("city"));
            v.put(pre + "state", a.get("state"));
            v.put(pre + "zipcode", a.get("zipcode"));
            v.put(pre + "country", a.get("country"));
            v.put(pre + "phone", a.get("phone"));
        }
        return v;
    }

    static void register(ShopServer s) {
        Store st = s.store;
        s.route("v1/user/checkuserexists", r -> {
            Map<String, Object> u = st.userByLogin(r.p("user_login"));
            return ok(Json.obj("user_exists", u == null ? 0 : 1, "user_verified", u == null ? 0 : "1".equals(Json.str(u.get("p_verify"))) ? 1 : 0));
        });
        s.route("v1/user/login", r -> {
            String login = r.p("user_login");
            Map<String, Object> u = st.userByLogin(login);
            if (u == null) return fail("user_login", "No account is registered with " + login);
            int failed = st.failedLogins.getOrDefault(login, 0);
            if (failed >= MAX_FAILED_LOGINS) return ShopServer.Raw.json(406, fail("user_login", "Too many login attempts"));
            if (!r.p("password").equalsIgnoreCase(Json.str(u.get("password"))) || r.p("password").isEmpty()) {
                st.failedLogins.put(login, failed + 1);
                return fail("password", "The password is incorrect");
            }
            st.failedLogins.remove(login);
            return ok(session(st, u, "password"));
        });
        // link_email names the account when the login is a phone number being verified for it
        s.route("v1/user/loginviaotp", r -> {
            String login = r.p("user_login"), link = r.p("link_email");
            Map<String, Object> u = st.userByLogin(link.isEmpty() ? login : link);
            if (u == null) return fail("user_login", "No account is registered with " + login);
            Map<String, Object> other = st.userByLogin(login);
            if (other != null && other != u) return fail("user_login", "This number is linked to another account");
            if (login.contains("@") && !"1".equals(u.get("p_verify"))) {
                Map<String, Object> f = fail("p_verify", "Your phone number is not verified");
                Json.map(Json.list(Json.map(f.get("extra")).get("errors")).get(0)).put("data", Json.obj("p_verify", "0"));
                return f;
            }
            st.otp(login);
            return otpSent(login);
        });
        ShopServer.Route verifyLogin = r -> {
            String login = r.p("user_login"), link = r.p("link_email");
            Map<String, Object> u = st.userByLogin(link.isEmpty() ? login : link);
            if (u == null) return fail("user_login", "No account is registered with " + login);
            if (!st.checkOtp(login, r.p("otp"))) return fail("otp", "The OTP is incorrect or has expired");
            if (r.has("password")) u.put("password", r.p("password"));
            if (login.matches("\\d{10}")) {
                u.put("phone", login);
                u.put("p_verify", "1");
            }
            return ok(session(st, u, "otp"));
        };
        s.route("v1/user/loginviaotp/verifyotp", verifyLogin);
        s.route("v1/user/forgotpassword/verifyotp", verifyLogin);
        s.route("v1/user/forgotpassword", r -> {
            String login = r.p("user_login");
            if (st.userByLogin(login) == null) return fail("user_login", "No account is registered with " + login);
            st.otp(login);
            return Json.obj("status", "success", "message", "An OTP has been sent to " + login, "data", Json.obj("user_login", login));
        });
        s.route("v1/user/signup", r -> {
            String phone = r.p("phone"), email = r.p("email");
            if (phone.isEmpty() && r.p("user_login").matches("\\d{10}")) phone = r.p("user_login");
            if (email.isEmpty() && r.p("user_login").contains("@")) email = r.p("user_login");
            if (r.n("guest_checkout") == 1) {
                Map<String, Object> u = st.userByLogin(email);
                if (u == null) {
                    u = newUser(st, email, "", "", "", "");
                    u.put("user_type", "G");
                }
                return ok(session(st, u, "guest"));
            }
            if (!phone.matches("\\d{10}")) return fail("phone", "Please enter a valid 10 digit mobile number");
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("email", "Please enter a valid e-mail address");
            if (st.userByLogin(phone) != null || !email.isEmpty() && st.userByLogin(email) != null)
                return fail("user_login", "An account already exists with these details");
            if (r.has("referral_code") && referrer(st, r.p("referral_code")) == null) return fail("referral_code", "Invalid referral code");
            Map<String, Object> pending = Json.obj("phone", phone, "email", email, "password", r.p("password"), "firstname", r.p("firstname"),
                    "lastname", r.p("lastname"), "referral_code", r.p("referral_code"));
            st.pendingSignups.put(phone, pending);
            st.otp(phone);
            return Json.obj("status", "success", "message", "An OTP has been sent to " + phone, "data", Json.obj("phone", phone, "email", email,
                    "firstname", r.p("firstname"), "lastname", r.p("lastname"), "p_verify", "0", "user_login", phone));
        });
        s.route("v1/user/signup/resendotp", r -> {
            String phone = r.has("user_login") ? r.p("user_login") : r.p("phone");
            if (!st.pendingSignups.containsKey(phone) && st.userByLogin(phone) == null) return fail("phone", "Nothing to verify for " + phone);
            st.otp(phone);
            return Json.obj("status", "success", "message", "An OTP has been sent to " + phone, "data", Json.obj());
        });
        s.route("v1/user/signup/verifyotp", r -> {
            String phone = r.has("user_login") ? r.p("user_login") : r.p("phone");
            Map<String, Object> pending = st.pendingSignups.get(phone);
            if (pending == null) return fail("phone", "No registration is pending for " + phone);
            if (!st.checkOtp(phone, r.p("otp"))) return fail("otp", "The OTP is incorrect or has expired");
            st.pendingSignups.remove(phone);
            Map<String, Object> u = newUser(st, Json.str(pending.get("email")), phone, Json.str(pending.get("firstname")),
                    Json.str(pending.get("lastname")), Json.str(pending.get("password")));
            Map<String, Object> referrer = referrer(st, Json.str(pending.get("referral_code")));
            Map<String, Object> data = session(st, u, "signup");
            if (referrer != null) {
                u.put("referred_by", referrer.get("user_id"));
                credit(st, u, 50, "Joined with a referral code", "");
                credit(st, referrer, 100, "Referral of " + phone, "");
                data.put("referral", Json.obj("status", "success", "message", "50 CluesBucks credited"));
            }
            return ok(data);
        });
        // The account screen sends a form (passwordc, password1, password2) and reads {status: "Successful." | "fail", msg}
        ShopServer.Route password = r -> {
            boolean form = r.has("password1");
            Map<String, Object> u = user(st, r);
            if (u == null) u = st.userByLogin(r.p("user_login"));
            String error = null, pw = form ? r.p("password1") : r.has("new_password") ? r.p("new_password") : r.p("password");
            String old = form ? r.p("passwordc") : r.has("old_password") ? r.p("old_password") : r.p("current_password");
            if (u == null) error = "Please login again";
            else if (!old.isEmpty() && !old.equalsIgnoreCase(Json.str(u.get("password"))) || form && old.isEmpty()) error = "The current password is incorrect";
            else if (pw.isEmpty()) error = "Please enter a new password";
            else if (form && !pw.equals(r.p("password2"))) error = "The passwords do not match";
            if (error != null) return form ? Json.obj("status", "fail", "msg", error) : fail("password", error);
            u.put("password", pw);
            return form ? Json.obj("status", "Successful.", "msg", "Your password has been changed")
                    : Json.obj("status", "success", "message", "Your password has been changed", "data", Json.obj());
        };
        s.route("v1/user/resetpassword", password);
        s.route("password", password);
        s.route("v1/user/updatephone/sendotp", r -> {
            Map<String, Object> u = user(st, r);
            String phone = r.p("phone");
            if (u == null) return fail("user_id", "Please login again");
            if (!phone.matches("\\d{10}")) return fail("phone", "Please enter a valid 10 digit mobile number");
            Map<String, Object> other = st.userByLogin(phone);
            if (other != null && other != u) return fail("phone", "This number is linked to another account");
            st.otp(phone);
            return Json.obj("status", "success", "message", "An OTP has been sent to " + phone, "data", Json.obj());
        });
        s.route("v1/user/updatephone/verifyotp", r -> {
            Map<String, Object> u = user(st, r);
            String phone = r.p("phone");
            if (u == null) return fail("user_id", "Please login again");
            if (!st.checkOtp(phone, r.p("otp"))) return fail("otp", "The OTP is incorrect or has expired");
            u.put("phone", phone);
            u.put("p_verify", "1");
            return ok(session(st, u, "otp"));
        });
        s.route("v1/user/tclogin", r -> {
            Map<String, Object> u = st.userByLogin(r.p("phone"));
            if (u == null && !r.p("email").isEmpty()) u = st.userByLogin(r.p("email"));
            if (u == null) u = newUser(st, r.p("email"), r.p("phone"), r.p("firstname"), r.p("lastname"), "");
            return ok(session(st, u, "truecaller"));
        });
        ShopServer.Route social = r -> {
            Map<String, Object> u = st.userByLogin(r.p("email"));
            if (u == null) return Json.obj("status", "fail", "message", "Please enter your e-mail address", "data", Json.obj(),
                    "extra", Json.obj("errors", Json.arr(Json.obj("key", "email", "value", "null", "message", "Please enter your e-mail address"))));
            return ok(session(st, u, "social"));
        };
        s.route("v1/user/fblogin", social);
        s.route("v1/user/glogin", social);
        s.route("v1/user/fblinkemail", r -> {
            String email = r.has("link_email") ? r.p("link_email") : r.has("email") ? r.p("email") : r.p("user_login");
            if (!email.contains("@")) return fail("email", "Please enter a valid e-mail address");
            st.otp(email);
            return otpSent(email);
        });
        s.route("v1/user/fblinkemail/verifyotp", r -> {
            String email = r.has("email") ? r.p("email") : r.p("link_email");
            if (!st.checkOtp(email, r.p("otp"))) return fail("otp", "The OTP is incorrect or has expired");
            Map<String, Object> u = st.userByLogin(email);
            if (u == null) u = newUser(st, email, "", r.p("firstname"), r.p("lastname"), "");
            return ok(session(st, u, "facebook"));
        });
        s.route("v1/user/referralcodeverification", r -> referrer(st, r.p("referral_code")) == null
                ? fail("referral_code", "Invalid referral code") : Json.obj("status", "success", "message", "Valid referral code", "data", Json.obj()));
        s.route("v1/user/dailycredit", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) return fail("user_id", "Please login again");
            String today = ShopCatalog.day(0);
            if (today.equals(u.get("daily_credit"))) return fail("daily", "Today's reward has already been credited");
            u.put("daily_credit", today);
            credit(st, u, 5, "Daily reward", "");
            return Json.obj("status", "success", "message", "5 CluesBucks credited", "data", Json.obj("balance", balance(u)));
        });

        // profile
        s.route("myaccount_mobile", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) return Json.obj("status", "fail", "message", "Please login again");
            List<Object> addrs = new ArrayList<>();
            for (Object a : Json.list(u.get("addresses"))) addrs.add(addressView(Json.map(a), u));
            List<Object> banks = Json.list(u.get("banks"));
            Map<String, Object> bank = banks.isEmpty() ? Json.obj("bank_name", "", "account_no", "") : Json.map(banks.get(0));
            Map<String, Object> userData = personal(u);
            userData.putAll(Json.obj("user_id", u.get("user_id"), "referer", Json.str(u.get("referred_by")),
                    "referral_code", u.get("referral_code"), "total_cluesbucks", balance(u)));
            return Json.obj("status", "success", "user_data", userData,
                    "shipping_address", addrs.isEmpty() ? Json.obj() : addrs.get(0), "address", addrs, "bank_info", banks.isEmpty() ? Json.obj() : banks.get(0),
                    "personal", personal(u), "bankinfo", Json.obj("bank_name", bank.get("bank_name"), "account_no", bank.get("account_no")));
        });
        s.route("profile_details", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) return Json.obj("status", "fail", "message", "Please login again");
            if (!r.method.equals("GET")) {
                if (r.has("email") && !r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                    return Json.obj("status", "fail", "message", "Please enter a valid e-mail address");
                for (String k : new String[]{"firstname", "lastname", "email", "phone"}) if (r.has(k)) u.put(k, r.p(k));
                if (r.has("gender")) u.put("gender", r.p("gender").toUpperCase(Locale.ROOT).substring(0, 1));
            }
            return Json.obj("status", "success", "message", "Profile updated", "response", personal(u));
        });
        s.route("profile_data", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) return Json.obj("status", "fail", "msg", Json.obj());
            return Json.obj("status", "success", "msg", Json.obj("total_cluesbucks", balance(u), "gender", u.get("gender"),
                    "user_cb_data", Json.obj("cb_plus_total", u.get("cb_plus"), "non_cb_plus_total", u.get("cb"))));
        });
        s.route("gender", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null || !r.has("gender")) return Json.obj("status", "fail");
            u.put("gender", r.p("gender").toUpperCase(Locale.ROOT).substring(0, 1));
            return Json.obj("status", "success", "gender", u.get("gender"));
        });

        // CluesBucks and referral
        s.route("cluesbucks", r -> {
            Map<String, Object> u = user(st, r);
            return u == null ? Json.obj("status", "fail", "msg", Json.obj("msg", "Please login again"))
                    : Json.obj("status", "success", "msg", Json.obj("cb_balance_details", cbDetails(st, u)));
        });
        s.route("atom/cluesbucks/getusercbplusinfo", r -> {
            Map<String, Object> u = user(st, r);
            return u == null ? Json.obj("status", 400) : Json.obj("status", 200, "response", Json.obj("cb_plus_total", u.get("cb_plus"),
                    "datewise_cb_expiry_data", Json.obj("cb_plus_expiry_data", Json.arr())));
        });
        s.route("atom/cluesbucks/getusercbinfo", r -> {
            Map<String, Object> u = user(st, r);
            return u == null ? Json.obj("status", 400, "message", "Please login again")
                    : Json.obj("status", 200, "response", Json.obj("user_id", u.get("user_id"), "total_cb", balance(u), "cb_balance_details", cbDetails(st, u)));
        });
        s.route("atom/cluesbucks/getcbgroupinfo", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) return Json.obj("status", 400);
            List<Object> groups = new ArrayList<>();
            for (String[] g : new String[][]{{"1", "Earned"}, {"4", "Spent"}}) {
                int count = 0;
                for (Object o : Json.list(u.get("cb_log"))) if (g[0].equals(Json.map(o).get("gid"))) count++;
                groups.add(Json.obj("gid", g[0], "count", count, "show_count", count, "name", g[1], "image", "", "m_image", "", "group_data", ""));
            }
            return Json.obj("status", 200, "response", Json.obj("cb", Json.obj("group_data", groups), "cb_plus", Json.obj("group_data", Json.arr())));
        });
        s.route("atom/cluesbucks/getusercbrecords", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) return Json.obj("status", 400);
            List<Object> log = new ArrayList<>();
            // group 2 is all of the CluesBucks log (3, CluesBucks+, has none); the history tabs ask for their own groups
            for (Object o : Json.list(u.get("cb_log")))
                if (!r.has("group_id") || "2".equals(r.p("group_id")) || r.p("group_id").equals(Json.map(o).get("gid"))) log.add(logView(Json.map(o)));
            int per = r.n("per_page_record") > 0 ? r.n("per_page_record") : 20, page = Math.max(1, r.n("page_number"));
            return Json.obj("status", 200, "response", Json.obj("user_log", new ArrayList<>(log.subList(Math.min(log.size(), (page - 1) * per),
                    Math.min(log.size(), page * per))), "group_data", Json.arr(Json.obj("gid", "1", "m_image", ""), Json.obj("gid", "4", "m_image", "")),
                    "cb_balance_details", cbDetails(st, u)));
        });
        s.route("atom/user/getusercbsegregation", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) return Json.obj("status", 400);
            int usable = applicable(st, u, r.n("price"));
            Map<String, Object> applicable = Json.obj("user_total_cb_applicable", usable, "non_cb_plus_total_applicable", Math.min(usable, Json.num(u.get("cb"))),
                    "cb_plus_total_applicable", Math.max(0, usable - Json.num(u.get("cb"))),
                    "default_msg", "You can use " + usable + " CluesBucks on this product", "segment_msg", "");
            Map<String, Object> details = cbDetails(st, u);
            details.put("user_cb_applicable_data", applicable);
            return Json.obj("status", 200, "response", Json.obj("cb_balance_details", details));
        });
        s.route("retention", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) return Json.obj("status", "fail");
            Map<String, Object> cfg = cbConfig(st), tiers = Json.obj(), segments = Json.obj("segment", u.get("segment"));
            // a membership bought with the VIP Gold product runs to segment_expires; a seeded one, a year from now
            long expires = u.get("segment_expires") instanceof Number ? ((Number) u.get("segment_expires")).longValue() : Store.now() + 365L * 86400;
            String expireOn = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date(expires * 1000));
            for (String[] t : new String[][]{{"LC", "5", "VIP Club"}, {"LCG", "10", "VIP Gold"}, {"DEFAULT", "0", "Join the VIP Club"}}) {
                tiers.put(t[0], cbConfig(st));
                segments.put(t[0], Json.obj("issuance_percent", Integer.parseInt(t[1]), "myaccount_head_text", t[2], "expire_on", expireOn,
                        "expire_in_days", (expires - Store.now() + 86399) / 86400, "order_remaining_for_LC", Math.max(0, 3 - ordersOf(st, u))));
            }
            cfg.put("possible_user_applicable_configurations", tiers);
            // the parser reads the segments and the offer codes as lists: a VIP segment's member has the CluesBucks offer
            String seg = expires < Store.now() ? "" : Json.str(u.get("segment"));
            List<Object> segs = seg.isEmpty() ? Json.arr() : Json.arr(seg), offers = seg.isEmpty() ? Json.arr() : Json.arr("CB_OFFER");
            return Json.obj("status", "success", "email", u.get("email"), "segment", segs, "object_id", "", "object_type", "",
                    "object_value", "", "offer", offers, "offer_meta_data", "", "user_segment_details", segments,
                    "cluesbuck_details", Json.obj("non_cb_plus_total", u.get("cb"), "cb_plus_total", u.get("cb_plus"), "user_applicable_configurations", cfg));
        });
        s.route("referral", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) return Json.obj("status", "fail", "message", "Please login again");
            if (!r.has("lb")) return Json.obj("status", "success", "message", "success", "response", Json.obj("refer_code", u.get("referral_code")));
            List<Map<String, Object>> board = new ArrayList<>(st.users.values());
            board.sort(Comparator.comparingInt(x -> -referralCb(st, x)));
            List<Object> list = new ArrayList<>();
            int rank = 0;
            for (Map<String, Object> x : board) {
                list.add(Json.obj("user_id", x.get("user_id"), "user_name", x.get("firstname"), "total_cb", referralCb(st, x),
                        "total_acceptor", referralCb(st, x) / 100, "position", list.size() + 1, "Badge", list.isEmpty() ? "gold" : ""));
                if (x == u) rank = list.size();
            }
            return Json.obj("status", "success", "user_rank", rank, "response", list);
        });
        s.route("refer_earn", r -> Json.obj("code", 200, "message", "success", "response", Json.obj("max_amount", 1000,
                "heading", "Refer friends and earn CluesBucks", "data", Json.arr(
                        Json.obj("heading", "Invite", "sub_heading", "Share your code", "msg", "Your friend gets 50 CluesBucks", "image_url", "", "is_refer", "1"),
                        Json.obj("heading", "Earn", "sub_heading", "100 per friend", "msg", "Credited when your friend signs up", "image_url", "", "is_refer", "0")))));
        s.route("tinyurlservice", r -> Json.obj("status", "success", "short_url", r.base() + "r/" + r.p("code")));
        s.route("atom/loginreferralapi/referralcbdetails", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) return Json.obj("status", "400");
            List<Object> log = new ArrayList<>();
            for (Map<String, Object> x : st.users.values())
                if (Json.str(u.get("user_id")).equals(x.get("referred_by"))) {
                    // the referral's CluesBucks are credited when the friend joins and last 180 days
                    long joined = Json.num(x.get("created")), expires = joined + 180L * 86400;
                    boolean expired = expires < Store.now();
                    log.add(Json.obj("user_id", x.get("user_id"), "name", x.get("firstname"), "gender", x.get("gender"), "is_cb_plus", "0",
                            "cb_credited", 100, "cb_left", expired ? 0 : 100, "cb_used", 0, "cb_expired", expired ? 100 : 0, "cb_expire_on", day(expires),
                            "cb_create_on", day(joined), "is_cb_expired", expired ? "1" : "0"));
                }
            return Json.obj("status", "200", "response", Json.obj("total_cb_balance", referralCb(st, u), "total_cb_used", 0, "cb_log_details", log));
        });

        // addresses
        s.route("atom/user/getprofile", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) return Json.obj("status", "400", "message", "Please login again", "response", Json.arr());
            List<Object> out = new ArrayList<>();
            for (Object a : Json.list(u.get("addresses"))) out.add(addressView(Json.map(a), u));
            return Json.obj("status", "200", "response", out);
        });
        s.route("atom/user/getuser", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) return Json.obj("status", "400", "message", "Please login again");
            Map<String, Object> a = st.address(u, r.p("profile_id"));
            List<Object> all = Json.list(u.get("addresses"));
            if (a == null && !all.isEmpty()) a = Json.map(all.get(0));
            return a == null ? Json.obj("status", "404", "message", "No saved address") : Json.obj("status", "200", "response", addressView(a, u));
        });
        ShopServer.Route saveAddress = r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) {
                String email = r.p("email");
                if (!email.contains("@")) return Json.obj("status", "400", "message", "Please enter your e-mail address");
                u = st.userByLogin(email);
                if (u == null) u = newUser(st, email, r.p("b_phone"), r.p("b_firstname"), "", "");
            }
            String err = !r.has("b_firstname") ? "Please enter the name" : !r.has("b_address") ? "Please enter the address"
                    : !r.p("b_zipcode").matches("\\d{6}") ? "Please enter a valid 6 digit pincode"
                    : !r.p("b_phone").matches("\\d{10}") ? "Please enter a valid 10 digit mobile number" : null;
            if (err != null) return Json.obj("status", "400", "message", err);
            Map<String, Object> a = st.address(u, r.p("profile_id"));
            if (a == null) {
                a = Json.obj("profile_id", String.valueOf(st.nextProfile++));
                Json.list(u.get("addresses")).add(a);
            }
            Map<String, Object> pin = ShopCatalog.pincode(st, r.p("b_zipcode"));
            a.put("firstname", r.p("b_firstname"));
            a.put("lastname", r.p("b_lastname"));
            a.put("address", r.p("b_address"));
            a.put("address_2", r.p("b_address_2"));
            a.put("city", r.has("b_city") ? r.p("b_city") : pin != null ? pin.get("city_name") : "");
            a.put("state", r.has("b_state") ? r.p("b_state") : pin != null ? pin.get("state") : "");
            a.put("zipcode", r.p("b_zipcode"));
            a.put("country", "IN");
            a.put("phone", r.p("b_phone"));
            a.put("profile_type", r.has("address_type") ? r.p("address_type") : "home");
            a.put("other_type", r.p("address_other_type"));
            a.put("profile_name", r.has("address_name") ? r.p("address_name") : a.get("profile_type"));
            return Json.obj("status", "200", "message", "Address saved", "response", Json.obj("user_id", u.get("user_id"), "profile_id", a.get("profile_id")));
        };
        s.route("atom/user/adduser", saveAddress);
        s.route("atom/user/edituser", saveAddress);
        s.route("addressbook", r -> {
            Map<String, Object> u = user(st, r);
            Map<String, Object> a = st.address(u, r.p("profile_id"));
            if (a == null) return Json.obj("status", "fail", "message", "No such address");
            Json.list(u.get("addresses")).remove(a);
            return Json.obj("status", "success", "message", "Address deleted");
        });
        s.route("v2/app/carrier/rmaserviceability", r -> {
            String zip = r.p("order_id");
            Map<String, Object> o = st.orders.get(zip);
            if (o != null) zip = Json.str(Json.map(o.get("address")).get("zipcode"));
            boolean ok = ShopCatalog.pincode(st, zip) != null;
            return Json.obj("status", ok ? 1 : 0, "message", ok ? "Success" : "Pickup is not available at " + zip,
                    "data", Json.obj("serviceable", ok ? 1 : 0, "pincode", zip));
        });

        // bank accounts
        s.route("atom/user/getbankdetails", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) return Json.obj("status", "400", "message", "Please login again");
            List<Object> out = new ArrayList<>();
            for (Object b : Json.list(u.get("banks")))
                if (!r.has("user_neft_id") || r.p("user_neft_id").equals(Json.map(b).get("user_neft_id"))) {
                    Map<String, Object> v = new LinkedHashMap<>(Json.map(b));
                    v.put("source", "A");
                    v.put("payment_option_id", v.get("bank_id"));
                    out.add(v);
                }
            return Json.obj("status", "200", "response", Json.obj("bank_details", out));
        });
        s.route("atom/user/addbankdetails", r -> {
            Map<String, Object> u = user(st, r);
            if (u == null) return Json.obj("status", "400", "message", "Please login again");
            Map<String, Object> b = null;
            for (Object o : Json.list(u.get("banks"))) if (Json.str(Json.map(o).get("user_neft_id")).equals(r.p("user_neft_id"))) b = Json.map(o);
            if (r.has("update_account_status")) {
                if (b == null) return Json.obj("status", "404", "message", "No such bank account");
                b.put("is_active", r.p("is_active"));
                return Json.obj("status", "200", "message", "Bank account updated");
            }
            if (!r.p("ifsc_code").toUpperCase(Locale.ROOT).matches("[A-Z]{4}0[A-Z0-9]{6}")) return Json.obj("status", "400", "message", "Invalid IFSC code");
            if (!r.p("account_no").matches("\\d{9,18}")) return Json.obj("status", "400", "message", "Invalid account number");
            if (b == null) {
                b = Json.obj("user_neft_id", String.valueOf(st.nextNeft++), "is_active", "Y");
                Json.list(u.get("banks")).add(b);
            }
            b.put("account_holder_name", r.p("account_name"));
            b.put("account_no", r.p("account_no"));
            b.put("bank_name", r.p("bank_name"));
            b.put("bank_id", r.p("bank_id"));
            b.put("ifsc_code", r.p("ifsc_code").toUpperCase(Locale.ROOT));
            b.put("bank_branch", r.p("bank_branch"));
            b.put("bank_account_type", r.has("bank_account_type") ? r.p("bank_account_type") : "Savings");
            return Json.obj("status", "200", "message", "Bank account saved", "response", Json.obj("user_neft_id", b.get("user_neft_id")));
        });
        s.route("atom/user/getallbanks", r -> Json.obj("status", "200", "response", st.seed.get("banks")));
        s.route("atom/user/getifsccode", r -> {
            if (r.has("ifsc_code")) {
                String code = r.p("ifsc_code").toUpperCase(Locale.ROOT);
                for (Map<String, Object> u : st.users.values())
                    for (Object o : Json.list(u.get("banks")))
                        if (code.equals(Json.map(o).get("ifsc_code")))
                            return Json.obj("status", "200", "message", "success", "response", Json.obj("bank", Json.obj("bank_id", Json.map(o).get("bank_id"),
                                    "bank_name", Json.map(o).get("bank_name")), "branch", Json.obj("branch_name", Json.map(o).get("bank_branch"))));
                for (Object o : Json.list(st.seed.get("banks"))) {
                    Map<String, Object> b = Json.map(o);
                    if (code.equals(ifsc(b, Json.num(b.get("payment_option_id")) * 10 + 1)))
                        return Json.obj("status", "200", "message", "success", "response", Json.obj("bank", Json.obj("bank_id", b.get("payment_option_id"),
                                "bank_name", b.get("name")), "branch", Json.obj("branch_name", "Main branch")));
                }
                return Json.obj("status", "404", "message", "Unknown IFSC code");
            }
            if (r.has("branch_id")) {
                for (Object o : Json.list(st.seed.get("banks")))
                    if (r.p("bank_id").equals(Json.str(Json.map(o).get("payment_option_id"))))
                        return Json.obj("status", "200", "response", Json.obj("ifsc_code", ifsc(Json.map(o), r.n("branch_id"))));
                return Json.obj("status", "404", "message", "Unknown branch");
            }
            if (r.has("bank_id")) return Json.obj("status", "200", "response", Json.arr(Json.obj("branch_id", r.n("bank_id") * 10 + 1, "branch_name", "Main branch")));
            if (r.has("city_id")) {
                List<Object> out = new ArrayList<>();
                for (Object b : Json.list(st.seed.get("banks")))
                    out.add(Json.obj("bank_id", Json.map(b).get("payment_option_id"), "bank_name", Json.map(b).get("name")));
                return Json.obj("status", "200", "response", out);
            }
            List<Object> cities = new ArrayList<>();
            String code = "";
            for (Object o : Json.list(st.seed.get("states"))) if (Json.str(Json.map(o).get("state_id")).equals(r.p("state_id"))) code = Json.str(Json.map(o).get("code"));
            for (Object o : Json.list(st.seed.get("pincodes")))
                if (code.equals(Json.map(o).get("state"))) cities.add(Json.obj("city_id", Json.map(o).get("city_id"), "city_name", Json.map(o).get("city_name")));
            return Json.obj("status", "200", "response", cities);
        });
        s.route("atom/sendotp/sendotp", r -> {
            String to = r.has("phone") ? r.p("phone") : r.has("value") ? r.p("value") : r.p("email");
            if (to.isEmpty()) return Json.obj("status", "400", "message", "Nowhere to send the OTP");
            st.otp(to);
            return Json.obj("status", "200", "message", "An OTP has been sent to " + to);
        });
        s.route("atom/otpgenerationverification/verifyotp", r -> st.checkOtp(r.p("value"), r.p("otp"))
                ? Json.obj("status", "200", "message", "OTP verified") : Json.obj("status", "400", "message", "The OTP is incorrect or has expired"));
    }

    /** A branch's IFSC code, as the finder lists it: four letters of its bank's name, a 0 and the branch id. */
    private static String ifsc(Map<String, Object> bank, int branchId) {
        String letters = Json.str(bank.get("name")).replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT) + "XXXX";
        return letters.substring(0, 4) + "0" + String.format("%06d", branchId);
    }

    private static Map<String, Object> personal(Map<String, Object> u) {
        return Json.obj("firstname", u.get("firstname"), "lastname", u.get("lastname"), "email", u.get("email"), "gender", u.get("gender"), "phone", u.get("phone"));
    }

    private static Map<String, Object> referrer(Store st, String code) {
        if (code == null || code.isEmpty()) return null;
        for (Map<String, Object> u : st.users.values()) if (code.equalsIgnoreCase(Json.str(u.get("referral_code")))) return u;
        return null;
    }

    private static int referralCb(Store st, Map<String, Object> u) {
        int n = 0;
        for (Map<String, Object> x : st.users.values()) if (Json.str(u.get("user_id")).equals(x.get("referred_by"))) n += 100;
        return n;
    }

    private static int ordersOf(Store st, Map<String, Object> u) {
        int n = 0;
        for (Map<String, Object> o : st.orders.values()) if (Json.str(u.get("user_id")).equals(o.get("user_id"))) n++;
        return n;
    }
}
