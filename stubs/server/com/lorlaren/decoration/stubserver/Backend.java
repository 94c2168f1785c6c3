/*
 * Answers the app's endpoints from seed data held only in memory, so favourites, accounts, tokens,
 * verification codes, uploads and submitted forms last only as long as the process does.
 */
package com.lorlaren.decoration.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Data (seeded from seed.json) and the endpoint logic of the stand-in backend; StubServer calls it under its lock. */
class Backend {
    static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");
    static final Set<String> COMMON = new HashSet<>(Arrays.asList("imei", "android_id", "wlan_address", "timestamp",
            "app_identifier", "app_version", "app_server_version", "device_uuid", "device_model", "system_name",
            "system_version", "os_name", "os_version", "net_type", "app_name", "wj_uid", "android_mac_id", "auth_token", "sign"));

    final String base;
    final JSONObject seed;
    final JSONArray cities, companies, stores, designers, buildings, cases, photos, caseAttrs, photoAttrs, columns, stories,
            baikeCats, baike, users;
    final List<JSONObject> favs = new ArrayList<>();
    final Map<String, String[]> tokens = new HashMap<>();     // token -> {user id, imei}
    final Map<String, String[]> sms = new HashMap<>();        // phone -> {code, expiry ms}
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>(); // path -> bytes
    final List<Map<String, String>> feedback = new ArrayList<>(), applications = new ArrayList<>(),
            appointments = new ArrayList<>(), calculations = new ArrayList<>(), guideLogs = new ArrayList<>();
    private final Map<String, Function<StubServer.Req, JSONObject>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Backend(String base, String seedText) {
        this.base = base;
        seed = JSON.parseObject(seedText.replace("$H/", base), Feature.OrderedField);
        cities = seed.getJSONArray("cities");
        companies = seed.getJSONArray("companies");
        stores = seed.getJSONArray("stores");
        designers = seed.getJSONArray("designers");
        buildings = seed.getJSONArray("buildings");
        cases = seed.getJSONArray("cases");
        photos = seed.getJSONArray("photos");
        caseAttrs = seed.getJSONArray("case_attrs");
        photoAttrs = seed.getJSONArray("photo_attrs");
        columns = seed.getJSONArray("columns");
        stories = seed.getJSONArray("stories");
        baikeCats = seed.getJSONArray("baike_cats");
        baike = seed.getJSONArray("baike");
        users = seed.getJSONArray("users");
        for (JSONObject a : all(photoAttrs)) {
            if (a.containsKey("from")) a.put("list", attr(caseAttrs, a.getString("from")).getJSONArray("list"));
        }
        for (JSONObject c : all(cases)) {
            c.put("area_id", bucket("area_id", c.getDoubleValue("area")));
            c.put("price_id", bucket("price_id", c.getDoubleValue("price")));
        }
        for (JSONObject p : all(photos)) {
            JSONObject c = find(cases, "id", s(p, "subject_id"));
            if (c != null) p.put("style_id", s(c, "style_id"));
        }
        for (JSONObject u : all(users)) {
            setPassword(u, s(u, "passwd"));
            u.put("loginname", s(u, "phone").isEmpty() ? "u" + s(u, "user_base_id") : s(u, "phone"));
            setCity(u, s(u, "city_id"));
        }
        for (JSONObject f : all(seed.getJSONArray("favorites"))) favs.add(f);
        routes();
    }

    // ---- plumbing ----

    JSONObject call(String path, StubServer.Req q) {
        if (path.startsWith("raltetor/user/app/login/")) return third(q, path.substring(24));
        Function<StubServer.Req, JSONObject> f = routes.get(path);
        return f == null ? reply("1001", "接口不存在", null) : f.apply(q);
    }

    static JSONObject reply(String code, String description, Object data) {
        return o("code", code, "description", description, "data", data);
    }

    static JSONObject ok(Object data) {
        return reply("1000", "成功", data);
    }

    static JSONObject ok(Object data, String description) {
        return reply("1000", description, data);
    }

    static JSONObject fail(String description) {
        return reply("1001", description, null);
    }

    static JSONObject needLogin() {
        return reply("1004", "登录已失效，请重新登录", null);
    }

    static JSONObject o(Object... kv) {
        JSONObject x = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) x.put((String) kv[i], kv[i + 1]);
        return x;
    }

    static String s(JSONObject x, String k) {
        String v = x == null ? null : x.getString(k);
        return v == null ? "" : v;
    }

    static List<JSONObject> all(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static List<JSONObject> where(JSONArray a, Predicate<JSONObject> p) {
        return all(a).stream().filter(p).collect(Collectors.toList());
    }

    static JSONObject find(JSONArray a, String k, String v) {
        for (JSONObject x : all(a)) if (s(x, k).equals(v)) return x;
        return null;
    }

    static boolean any(String v) {
        return v.isEmpty() || "0".equals(v);
    }

    static JSONObject page(List<?> rows, StubServer.Req q) {
        int page = Math.max(1, q.num("page", 1)), size = Math.max(1, q.num("page_size", 24));
        int from = Math.min(rows.size(), (page - 1) * size);
        return o("list", new JSONArray(new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size)))),
                "total", rows.size());
    }

    static List<JSONObject> head(List<JSONObject> l, int n) {
        return new ArrayList<>(l.subList(0, Math.min(n, l.size())));
    }

    static List<JSONObject> newest(List<JSONObject> l) {
        l.sort(Comparator.comparing((JSONObject x) -> s(x, "date")).reversed());
        return l;
    }

    String img(String name, int w, int h) {
        return base + "img/" + name + "_" + w + "x" + h + ".png";
    }

    Map<String, String> record(StubServer.Req q) {
        Map<String, String> r = new LinkedHashMap<>();
        q.p.forEach((k, v) -> { if (!COMMON.contains(k)) r.put(k, v); });
        r.put("imei", q.get("imei"));
        r.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return r;
    }

    JSONObject attr(JSONArray attrs, String key) {
        return find(attrs, "key", key);
    }

    String optName(String key, String id) {
        JSONObject a = attr(caseAttrs, key);
        if (a == null) a = attr(photoAttrs, key);
        return a == null ? "" : s(find(a.getJSONArray("list"), "id", id), "name");
    }

    String bucket(String key, double v) {
        for (JSONObject opt : all(attr(caseAttrs, key).getJSONArray("list"))) {
            if (v < opt.getDoubleValue("max")) return s(opt, "id");
        }
        return "";
    }

    JSONObject city(String id) {
        return find(cities, "city_id", id);
    }

    String provinceName(String id) {
        return s(find(seed.getJSONArray("provinces"), "province_id", id), "province_name");
    }

    JSONObject cityRow(JSONObject c) {
        return o("city_id", s(c, "city_id"), "city_name", s(c, "city_name"), "pinyin", s(c, "pinyin"),
                "province_id", s(c, "province_id"), "province_name", provinceName(s(c, "province_id")));
    }

    /** Metres from the request's lat/lng as text, "" when the request has no position. */
    static String distance(StubServer.Req q, JSONObject x) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(q.get("lat"))), lo1 = Math.toRadians(Double.parseDouble(q.get("lng")));
            double la2 = Math.toRadians(x.getDoubleValue("latitude")), lo2 = Math.toRadians(x.getDoubleValue("longitude"));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
            return String.valueOf(Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))));
        } catch (RuntimeException e) {
            return "";
        }
    }

    static List<JSONObject> byDistance(List<JSONObject> rows) {
        if (!rows.isEmpty() && !s(rows.get(0), "distance").isEmpty()) {
            rows.sort(Comparator.comparingLong((JSONObject x) -> Long.parseLong(s(x, "distance"))));
        }
        return rows;
    }

    // ---- rows ----

    JSONObject designerMini(String id) {
        JSONObject d = find(designers, "id", id);
        return o("id", s(d, "id"), "name", s(d, "name"), "logo", d == null ? "" : img("designer_" + id, 200, 200),
                "company_name", s(find(companies, "id", s(d, "company_id")), "short_name"));
    }

    List<JSONObject> casePhotos(JSONObject c) {
        return where(photos, p -> s(p, "subject_id").equals(s(c, "id")));
    }

    String caseCover(JSONObject c) {
        List<JSONObject> ps = casePhotos(c);
        return ps.isEmpty() ? img("case_" + s(c, "id"), 800, 600) : photoUrl(ps.get(0), "photo_");
    }

    JSONObject caseRow(JSONObject c) {
        String id = s(c, "id");
        return o("id", id, "subject", s(c, "subject"), "title_img", caseCover(c),
                "housetype", optName("house_type_id", s(c, "house_type_id")), "house_type_id", s(c, "house_type_id"),
                "style", optName("style_id", s(c, "style_id")), "style_id", s(c, "style_id"),
                "area", c.getIntValue("area") + "㎡", "price", c.getIntValue("price") + "万",
                "favorite_num", c.getIntValue("favorite_num"), "nums", String.valueOf(casePhotos(c).size() + c.getJSONArray("housemap").size()),
                "label", s(c, "label"), "is_recommended", "0", "recommend_algorithm", "default",
                "h5_url", base + "h5/case/" + id, "designer", designerMini(s(c, "designer_id")));
    }

    String photoUrl(JSONObject p, String prefix) {
        return img(prefix + s(p, "id"), p.getIntValue("width"), p.getIntValue("height"));
    }

    JSONObject photoRow(JSONObject p) {
        int w = p.getIntValue("width"), h = p.getIntValue("height");
        JSONObject r = o("id", s(p, "id"), "imgurl_small", photoUrl(p, "photo_s"), "imgurl_big", photoUrl(p, "photo_"),
                "des", s(p, "des"), "label", optName("style_id", s(p, "style_id")) + optName("space_id", s(p, "space_id")),
                "width", w, "height", h, "ratio", w == 0 ? 1 : Math.round(100.0 * h / w) / 100.0,
                "favorite_num", p.getIntValue("favorite_num"), "subject_id", s(p, "subject_id"),
                "style_id", s(p, "style_id"), "space_id", s(p, "space_id"), "color_id", s(p, "color_id"),
                "is_recommended", "0", "recommend_algorithm", "default", "is_jiatu_processed", String.valueOf(p.getIntValue("is_jiatu_processed")));
        JSONObject c = find(cases, "id", s(p, "subject_id"));
        if (c != null) {
            JSONObject row = caseRow(c);
            r.put("subject_info", o("subject_name", row.get("subject"), "subject_title_img_s", row.get("title_img"),
                    "house_type_name", row.get("housetype"), "style_name", row.get("style"), "area", row.get("area"), "price", row.get("price")));
        }
        return r;
    }

    JSONObject companyRow(JSONObject c, StubServer.Req q) {
        String id = s(c, "id");
        return o("id", id, "short_name", s(c, "short_name"), "logo", img("logo_c" + id, 200, 200), "address", s(c, "address"),
                "latitude", s(c, "latitude"), "longitude", s(c, "longitude"), "city_id", s(c, "city_id"),
                "authentication", c.getIntValue("authentication"),
                "subject_count", String.valueOf(where(cases, x -> s(x, "company_id").equals(id)).size()),
                "designer_count", String.valueOf(where(designers, x -> s(x, "company_id").equals(id)).size()),
                "distance", distance(q, c));
    }

    JSONObject designerRow(JSONObject d) {
        String id = s(d, "id"), cid = s(d, "company_id");
        JSONObject city = city(s(d, "city_id")), co = find(companies, "id", cid);
        return o("id", id, "name", s(d, "name"), "logo", img("designer_" + id, 200, 200),
                "province", provinceName(s(city, "province_id")), "city", s(city, "city_name"), "city_id", s(d, "city_id"),
                "price", s(d, "price"), "description", s(d, "description"), "company_id", cid,
                "company_name", s(co, "short_name"), "company_logo", co == null ? "" : img("logo_c" + cid, 200, 200),
                "case_num", String.valueOf(where(cases, x -> s(x, "designer_id").equals(id)).size()));
    }

    JSONObject buildingRow(JSONObject b, StubServer.Req q) {
        String id = s(b, "id");
        return o("id", id, "name", s(b, "name"), "cover", img("building_" + id, 640, 400), "address", s(b, "address"),
                "city", s(city(s(b, "city_id")), "city_name"), "city_id", s(b, "city_id"),
                "latitude", s(b, "latitude"), "longitude", s(b, "longitude"),
                "subject_num", String.valueOf(where(cases, x -> s(x, "building_id").equals(id)).size()), "distance", distance(q, b));
    }

    JSONObject article(JSONObject a, String kind) {
        String id = s(a, "id");
        return o("id", id, "title", s(a, "title"), "img_url", img(kind + "_" + id, 320, 240), "short_summary", s(a, "short_summary"),
                "date", s(a, "date"), "link", base + "h5/" + kind + "/" + id);
    }

    List<JSONObject> subColumns(String pid) {
        return where(columns, c -> s(c, "pid").equals(pid));
    }

    JSONObject storyIcon(JSONObject c) {
        return o("id", s(c, "id"), "pid", s(c, "pid"), "name", s(c, "name"), "img3", img("column_" + s(c, "id"), 96, 96));
    }

    List<JSONObject> options(JSONArray attrs) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : all(attrs)) {
            JSONArray list = new JSONArray();
            for (JSONObject opt : all(a.getJSONArray("list"))) {
                list.add(o("id", s(opt, "id"), "name", s(opt, "name"), "icon", img("attr_" + s(a, "key") + "_" + s(opt, "id"), 120, 120)));
            }
            out.add(o("key", s(a, "key"), "name", s(a, "name"), "list", list));
        }
        return out;
    }

    // ---- endpoints ----

    private void routes() {
        String l = "raltetor/app/lorlaren/", c = "raltetor/app/common/", u = "raltetor/user/app/";
        routes.put(c + "advertisement/list", this::adverts);
        routes.put(l + "column/list", q -> ok(where(columns, x -> s(x, "pid").equals(q.get("pid").isEmpty() ? "0" : q.get("pid"))
                && !subColumns(s(x, "id")).isEmpty()).stream().map(x -> o("id", s(x, "id"), "name", s(x, "name"), "icon", "",
                "sub", "1".equals(q.get("children")) ? subColumns(s(x, "id")).stream().map(y -> o("id", s(y, "id"), "name", s(y, "name"),
                        "icon", img("column_" + s(y, "id"), 96, 96))).collect(Collectors.toList()) : new JSONArray())).collect(Collectors.toList())));
        routes.put(l + "baike/icon/list", q -> ok(where(baikeCats, x -> s(x, "parent_id").equals(q.get("pid").isEmpty() ? "0" : q.get("pid")))
                .stream().map(x -> o("id", s(x, "id"), "name", s(x, "name"), "img3", img("baike_" + s(x, "id"), 96, 96),
                        "color", x.getIntValue("color"))).collect(Collectors.toList())));
        routes.put(l + "baike/column", q -> ok(baikeRoots(false)));
        routes.put(l + "story/icon/list", q -> ok(where(columns, x -> x.getIntValue("has_icon") == 1).stream().map(this::storyIcon)
                .collect(Collectors.toList())));
        routes.put(l + "subject/attr", q -> ok(options(caseAttrs)));
        routes.put(l + "photo/attr", q -> ok(options(photoAttrs)));
        routes.put(l + "guidepage/dict/get", q -> {
            Function<String, List<JSONObject>> dict = k -> all(attr(caseAttrs, k).getJSONArray("list")).stream()
                    .map(x -> o("id", s(x, "id"), "name", s(x, "name"), "icon", img("attr_" + k + "_" + s(x, "id"), 120, 120)))
                    .collect(Collectors.toList());
            return ok(o("styles", dict.apply("style_id"), "engineer_stage", all(seed.getJSONArray("engineer_stage")).stream()
                    .map(x -> o("id", s(x, "id"), "name", s(x, "name"), "icon", img("stage_" + s(x, "id"), 120, 120)))
                    .collect(Collectors.toList()), "house_types", dict.apply("house_type_id")));
        });
        routes.put(l + "guidelog/save", q -> {
            if (!q.get("is_skipped").matches("[01]")) return fail("参数错误");
            Map<String, String> r = record(q);
            JSONObject user = authUser(q);
            r.put("user_base_id", s(user, "user_base_id"));
            guideLogs.add(r);
            return ok(null, "保存成功");
        });
        routes.put(c + "app/get", q -> ok(seed.getJSONObject("app_info")));
        routes.put(c + "app/url", q -> {
            JSONObject x = seed.getJSONObject("app_urls").getJSONObject(q.get("type"));
            return x == null ? fail("页面不存在") : ok(x);
        });
        routes.put(c + "service/num", q -> ok(o("serviceNum", String.valueOf(seed.getIntValue("service_base")
                + applications.size() + appointments.size() + calculations.size()))));
        routes.put(c + "city/locate", this::locate);
        routes.put("app/index.php", q -> ok(all(seed.getJSONArray("provinces")).stream()
                .map(p -> o("province_id", s(p, "province_id"), "province_name", s(p, "province_name"), "city_list",
                        where(cities, x -> s(x, "province_id").equals(s(p, "province_id"))).stream()
                                .map(x -> o("city_id", s(x, "city_id"), "city_name", s(x, "city_name"))).collect(Collectors.toList())))
                .collect(Collectors.toList())));
        routes.put(l + "city/list", q -> ok(o("city_list", all(cities).stream().map(this::cityRow).collect(Collectors.toList()),
                "hot_city_list", where(cities, x -> x.getIntValue("is_hot") == 1).stream().map(this::cityRow).collect(Collectors.toList()))));
        routes.put(l + "index", this::index);
        routes.put(l + "subject/list", q -> ok(page(filterCases(q).stream().map(this::caseRow).collect(Collectors.toList()), q)));
        routes.put(l + "subject/get", this::caseDetail);
        routes.put(l + "subject/similarlylist", q -> {
            JSONObject c0 = find(cases, "id", q.get("id"));
            if (c0 == null) return fail("案例不存在或已下架");
            return ok(page(newest(where(cases, x -> x != c0 && (s(x, "style_id").equals(s(c0, "style_id"))
                    || s(x, "house_type_id").equals(s(c0, "house_type_id"))))).stream().map(this::caseRow).collect(Collectors.toList()), q));
        });
        routes.put(l + "subject/favorite/userlist", q -> ok(page(favs.stream().filter(f -> "1".equals(s(f, "type"))
                && s(f, "id").equals(q.get("subject_id"))).map(f -> find(users, "user_base_id", s(f, "uid"))).filter(x -> x != null)
                .map(x -> o("user_base_id", s(x, "user_base_id"), "nickname", s(x, "nickname"), "avatar", avatar(x)))
                .collect(Collectors.toList()), q)));
        routes.put(l + "photo/list", q -> ok(page(filter(photos, q, photoAttrs).stream().map(this::photoRow).collect(Collectors.toList()), q)));
        routes.put(l + "photo/similarly", q -> {
            JSONObject p0 = find(photos, "id", q.get("id"));
            if (p0 == null) return fail("图片不存在");
            return ok(page(where(photos, x -> x != p0 && (s(x, "style_id").equals(s(p0, "style_id"))
                    || s(x, "space_id").equals(s(p0, "space_id")))).stream().map(this::photoRow).collect(Collectors.toList()), q));
        });
        routes.put(u + "home/collect", this::collect);
        routes.put(u + "home/collect/list", q -> {
            JSONObject user = authUser(q);
            if (user == null) return needLogin();
            String type = q.get("type");
            JSONArray target = "1".equals(type) ? cases : "2".equals(type) ? photos : null;
            if (target == null) return fail("收藏类型错误");
            List<JSONObject> rows = favs.stream().filter(f -> s(f, "uid").equals(s(user, "user_base_id")) && s(f, "type").equals(type))
                    .map(f -> find(target, "id", s(f, "id"))).filter(x -> x != null)
                    .map(x -> target == cases ? caseRow(x) : photoRow(x)).collect(Collectors.toList());
            return ok(o("list", rows, "total", rows.size()));
        });
        routes.put(l + "company/list", q -> ok(page(byDistance(where(companies, x -> (any(q.get("city_id")) || s(x, "city_id").equals(q.get("city_id")))
                && s(x, "short_name").contains(q.get("name"))).stream().map(x -> companyRow(x, q)).collect(Collectors.toList())), q)));
        routes.put(l + "company/get", this::companyDetail);
        routes.put(l + "company/store/list", q -> ok(page(where(stores, x -> s(x, "company_id").equals(q.get("company_id"))), q)));
        routes.put(l + "designer/list", q -> ok(page(where(designers, x -> (any(q.get("city_id")) || s(x, "city_id").equals(q.get("city_id")))
                && (q.get("company_id").isEmpty() || s(x, "company_id").equals(q.get("company_id"))) && s(x, "name").contains(q.get("name")))
                .stream().map(this::designerRow).collect(Collectors.toList()), q)));
        routes.put(l + "designer/get", q -> {
            JSONObject d = find(designers, "id", q.get("id"));
            return d == null ? fail("设计师不存在") : ok(designerRow(d));
        });
        routes.put(l + "building/list", q -> ok(page(byDistance(where(buildings, x -> (any(q.get("city_id")) || s(x, "city_id").equals(q.get("city_id")))
                && s(x, "name").contains(q.get("name"))).stream().map(x -> buildingRow(x, q)).collect(Collectors.toList())), q)));
        routes.put(l + "story/index", q -> ok(subColumns("0").stream().map(col -> {
            List<JSONObject> sub = subColumns(s(col, "id"));
            return o("id", s(col, "id"), "columns", s(col, "name"), "sub_id", sub.isEmpty() ? s(col, "id") : s(sub.get(0), "id"),
                    "newlist", head(columnStories(s(col, "id")), 3).stream().map(x -> article(x, "story")).collect(Collectors.toList()));
        }).collect(Collectors.toList())));
        routes.put(l + "story/list", q -> ok(page((q.get("column_id").isEmpty() ? newest(all(stories)) : columnStories(q.get("column_id")))
                .stream().map(x -> article(x, "story")).collect(Collectors.toList()), q)));
        routes.put(l + "baike/index", q -> ok(o("hot", head(newest(where(baike, x -> x.getIntValue("is_hot") == 1)), 5).stream()
                .map(x -> article(x, "baike")).collect(Collectors.toList()), "list", baikeRoots(true))));
        routes.put(l + "baike/list", q -> ok(page(newest(where(baike, x -> (any(q.get("category_one_id")) || s(x, "category_one_id").equals(q.get("category_one_id")))
                && (any(q.get("category_two_id")) || s(x, "category_two_id").equals(q.get("category_two_id"))))).stream()
                .map(x -> article(x, "baike")).collect(Collectors.toList()), q)));
        routes.put(c + "apply/create", q -> lead(q, applications, null));
        routes.put(l + "company/appoint", q -> lead(q, appointments, q.get("company_id")));
        routes.put(c + "apply/calculator", this::calculate);
        routes.put(c + "feedback/store", q -> {
            if (q.get("message").trim().isEmpty()) return fail("请填写反馈内容");
            feedback.add(record(q));
            return ok(null, "感谢您的反馈");
        });
        routes.put(c + "get_tel_code", this::telCode);
        routes.put(u + "register", this::register);
        routes.put(u + "login", this::login);
        routes.put(u + "fast_login", q -> {
            String phone = q.get("phone");
            if (!PHONE.matcher(phone).matches()) return fail("请输入正确的手机号码");
            String err = checkCode(q, phone);
            if (err != null) return fail(err);
            JSONObject user = find(users, "phone", phone);
            return token(user != null ? user : newUser(phone, "", ""), q, "登录成功");
        });
        routes.put(u + "home/get_user_info", q -> {
            JSONObject user = authUser(q);
            return user == null ? needLogin() : ok(userInfo(user));
        });
        routes.put(u + "home/updateinfo", this::updateInfo);
        routes.put(u + "home/update_pwd", this::updatePwd);
        routes.put(u + "home/update_phone", this::updatePhone);
        routes.put(u + "find_pwd", q -> {
            String phone = q.get("phone");
            if (!PHONE.matcher(phone).matches()) return fail("请输入正确的手机号码");
            JSONObject user = find(users, "phone", phone);
            if (user == null) return fail("该手机号尚未注册");
            if (q.get("passwd").length() < 6) return fail("密码至少6位");
            String err = checkCode(q, phone);
            if (err != null) return fail(err);
            setPassword(user, q.get("passwd"));
            return ok(null, "密码已重置，请登录");
        });
        routes.put(u + "login_out", q -> {
            String imei = q.get("imei");
            tokens.remove(q.get("auth_token"));
            tokens.values().removeIf(t -> !imei.isEmpty() && imei.equals(t[1]));
            return ok(null, "已退出登录");
        });
        routes.put(u + "home/uploadimgfile", q -> {
            if (authUser(q) == null) return needLogin();
            byte[] file = q.files.get("imgfile");
            if (file == null || file.length == 0) return fail("请选择图片");
            String name = q.fileNames.get("imgfile").replaceAll("[^A-Za-z0-9._-]", "");
            String path = "upload/" + (uploads.size() + 1) + "_" + (name.isEmpty() ? "img.jpg" : name);
            uploads.put(path, file);
            return ok(base + path, "上传成功");
        });
    }

    JSONObject adverts(StubServer.Req q) {
        long now = System.currentTimeMillis() / 1000;
        List<JSONObject> ads = where(seed.getJSONArray("adverts"), a -> s(a, "type").equals(q.get("type"))
                && a.getLongValue("start") <= now && now <= a.getLongValue("end"));
        ads.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("start")).reversed());
        List<JSONObject> out = ads.stream().map(a -> o("id", s(a, "id"), "h5_url", base + "h5/ad/" + s(a, "id"),
                "pic", img("ad_" + s(a, "id"), 720, 1280), "time_length", s(a, "time_length"), "start", s(a, "start"), "end", s(a, "end")))
                .collect(Collectors.toList());
        return out.isEmpty() ? reply("1001", "暂无广告", out) : ok(out);
    }

    JSONObject locate(StubServer.Req q) {
        JSONObject c = find(cities, "baidu_code", q.get("baidu_city_id"));
        return c == null ? fail("暂未开通该城市") : ok(cityRow(c));
    }

    List<JSONObject> baikeRoots(boolean index) {
        return where(baikeCats, x -> "0".equals(s(x, "parent_id"))).stream().map(x -> {
            String id = s(x, "id");
            JSONObject r = o("id", id, "name", s(x, "name"), "sub", where(baikeCats, y -> s(y, "parent_id").equals(id)).stream()
                    .map(y -> o("id", s(y, "id"), "name", s(y, "name"), "parent_id", id)).collect(Collectors.toList()));
            if (index) r.put("storyList", head(newest(where(baike, y -> s(y, "category_one_id").equals(id))), 3).stream()
                    .map(y -> article(y, "baike")).collect(Collectors.toList()));
            return r;
        }).collect(Collectors.toList());
    }

    List<JSONObject> columnStories(String id) {
        Set<String> ids = new HashSet<>();
        ids.add(id);
        for (JSONObject c : subColumns(id)) ids.add(s(c, "id"));
        return newest(where(stories, x -> ids.contains(s(x, "column_id"))));
    }

    List<JSONObject> filter(JSONArray items, StubServer.Req q, JSONArray attrs) {
        return where(items, x -> {
            for (JSONObject a : all(attrs)) {
                String v = q.get(s(a, "key"));
                if (!v.isEmpty() && !v.equals(s(x, s(a, "key")))) return false;
            }
            return true;
        });
    }

    List<JSONObject> filterCases(StubServer.Req q) {
        List<JSONObject> l = filter(cases, q, caseAttrs);
        l.removeIf(x -> !any(q.get("city_id")) && !s(x, "city_id").equals(q.get("city_id")));
        for (String k : new String[]{"building_id", "company_id", "designer_id"}) {
            l.removeIf(x -> !q.get(k).isEmpty() && !s(x, k).equals(q.get(k)));
        }
        return newest(l);
    }

    JSONObject index(StubServer.Req q) {
        String city = q.get("city");
        Predicate<JSONObject> inCity = x -> any(city) || s(x, "city_id").equals(city);
        JSONArray channels = new JSONArray();
        for (Object type : seed.getJSONArray("channels")) {
            List<JSONObject> list;
            switch ((String) type) {
                case "subject":
                    List<JSONObject> cs = where(cases, inCity);
                    cs.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("favorite_num")).reversed());
                    list = head(cs, 4).stream().map(x -> {
                        JSONObject r = caseRow(x);
                        r.put("is_recommended", "1");
                        r.put("recommend_algorithm", "hot");
                        return r;
                    }).collect(Collectors.toList());
                    break;
                case "company":
                    list = head(byDistance(where(companies, inCity).stream().map(x -> companyRow(x, q)).collect(Collectors.toList())), 3);
                    break;
                case "designer":
                    list = head(where(designers, inCity), 4).stream().map(this::designerRow).collect(Collectors.toList());
                    break;
                case "building":
                    list = head(byDistance(where(buildings, inCity).stream().map(x -> buildingRow(x, q)).collect(Collectors.toList())), 3);
                    break;
                case "img":
                    list = all(seed.getJSONArray("tiles")).stream().map(x -> o("id", s(x, "id"), "name", s(x, "name"),
                            "src", img("tile_" + s(x, "key") + "_" + s(x, "id"), 360, 330), "type", s(x, "type"), "key", s(x, "key")))
                            .collect(Collectors.toList());
                    break;
                default:
                    list = head(where(columns, x -> x.getIntValue("has_icon") == 1), 8).stream().map(this::storyIcon).collect(Collectors.toList());
            }
            channels.add(o("type", type, "list", list));
        }
        List<JSONObject> banners = where(seed.getJSONArray("banners"), x -> "0".equals(s(x, "city_id")) || s(x, "city_id").equals(city))
                .stream().map(x -> o("id", s(x, "id"), "pic", img("banner_" + s(x, "id"), 750, 320), "title", s(x, "title"),
                        "h5url", s(x, "h5url"), "appurl", s(x, "appurl"))).collect(Collectors.toList());
        return ok(o("banner_list", banners, "channel_list", channels));
    }

    JSONObject caseDetail(StubServer.Req q) {
        JSONObject c = find(cases, "id", q.get("id"));
        if (c == null) return fail("案例不存在或已下架");
        JSONObject row = caseRow(c);
        JSONObject info = o("id", s(c, "id"), "subject", s(c, "subject"), "housetype", row.get("housetype"), "style", row.get("style"),
                "area", row.get("area"), "price", row.get("price"), "building", s(find(buildings, "id", s(c, "building_id")), "name"),
                "designer", row.get("designer"), "description", s(c, "description"), "favorite_num", s(c, "favorite_num"),
                "label", s(c, "label"), "h5_url", row.get("h5_url"), "title_img", row.get("title_img"));
        List<JSONObject> map = all(c.getJSONArray("housemap")).stream().map(m -> o("photo_id", s(m, "photo_id"),
                "photo_url", img("plan_" + s(m, "photo_id"), m.getIntValue("width"), m.getIntValue("height")),
                "photo_des", s(m, "photo_des"), "width", s(m, "width"), "height", s(m, "height"))).collect(Collectors.toList());
        List<JSONObject> box = casePhotos(c).stream().map(p -> o("photo_id", s(p, "id"), "photo_url", photoUrl(p, "photo_"),
                "photo_des", s(p, "des"), "width", s(p, "width"), "height", s(p, "height"))).collect(Collectors.toList());
        return ok(o("info", info, "housemap", map, "imageBox", box));
    }

    JSONObject companyDetail(StubServer.Req q) {
        JSONObject c = find(companies, "id", q.get("id"));
        if (c == null) return fail("装修公司不存在");
        String id = s(c, "id");
        JSONObject r = companyRow(c, q);
        r.put("description", s(c, "description"));
        r.put("company_service", s(c, "company_service"));
        r.put("company_project", s(c, "company_project"));
        r.put("join_url", base + "h5/join/" + id);
        r.put("designer_list", head(where(designers, x -> s(x, "company_id").equals(id)), 3).stream().map(this::designerRow).collect(Collectors.toList()));
        r.put("subject_list", head(newest(where(cases, x -> s(x, "company_id").equals(id))), 3).stream().map(this::caseRow).collect(Collectors.toList()));
        r.put("store_list", head(where(stores, x -> s(x, "company_id").equals(id)), 3));
        return ok(r);
    }

    JSONObject collect(StubServer.Req q) {
        JSONObject user = authUser(q);
        if (user == null) return needLogin();
        String type = q.get("type"), uid = s(user, "user_base_id");
        JSONArray target = "1".equals(type) ? cases : "2".equals(type) ? photos : null;
        if (target == null) return fail("收藏类型错误");
        List<String> ids = new ArrayList<>();
        for (String id : q.get("collect_id").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        if (ids.isEmpty()) return fail("请选择收藏的内容");
        for (String id : ids) if (find(target, "id", id) == null) return fail("收藏的内容不存在");
        boolean add = "add".equals(q.get("action"));
        if (!add && !"del".equals(q.get("action"))) return fail("操作类型错误");
        for (String id : ids) {
            JSONObject item = find(target, "id", id);
            boolean had = false;
            for (Iterator<JSONObject> it = favs.iterator(); it.hasNext(); ) {
                JSONObject f = it.next();
                if (s(f, "uid").equals(uid) && s(f, "type").equals(type) && s(f, "id").equals(id)) {
                    had = true;
                    if (!add) it.remove();
                }
            }
            if (add && !had) favs.add(0, o("uid", uid, "type", type, "id", id));
            if (add != had) item.put("favorite_num", Math.max(0, item.getIntValue("favorite_num") + (add ? 1 : -1)));
        }
        return ok(null, add ? "收藏成功" : "已取消收藏");
    }

    JSONObject lead(StubServer.Req q, List<Map<String, String>> into, String companyId) {
        if (q.get("name").trim().isEmpty()) return fail("请填写您的称呼");
        if (!PHONE.matcher(q.get("phone")).matches()) return fail("请填写正确的手机号码");
        if (q.get("city").isEmpty()) return fail("请选择所在城市");
        if (companyId != null && find(companies, "id", companyId) == null) return fail("装修公司不存在");
        into.add(record(q));
        return ok(null, companyId != null ? "预约成功" : "提交成功，设计师将尽快与您联系");
    }

    JSONObject calculate(StubServer.Req q) {
        double area;
        try {
            area = Double.parseDouble(q.get("area").trim());
        } catch (NumberFormatException e) {
            area = 0;
        }
        if (area < 5 || area > 5000) return fail("请输入正确的房屋面积");
        if (!PHONE.matcher(q.get("phone")).matches()) return fail("请填写正确的手机号码");
        long total = Math.round(area * seed.getIntValue("calc_unit_price") / 100) * 100;
        long bedroom = total * 22 / 100, parlour = total * 28 / 100, kitchen = total * 15 / 100, toilet = total * 12 / 100;
        JSONObject result = o("total", total, "bedroom", bedroom, "parlour", parlour, "kitchen", kitchen, "toilet", toilet,
                "other", total - bedroom - parlour - kitchen - toilet);
        Map<String, String> r = record(q);
        r.put("total", String.valueOf(total));
        calculations.add(r);
        return ok(result, "报价已生成");
    }

    // ---- account ----

    JSONObject authUser(StubServer.Req q) {
        String[] t = tokens.get(q.get("auth_token"));
        if (t == null || !(q.get("user_base_id").isEmpty() || q.get("user_base_id").equals(t[0]))) return null;
        return find(users, "user_base_id", t[0]);
    }

    String avatar(JSONObject u) {
        return s(u, "imgfile").isEmpty() ? img("avatar", 120, 120) : s(u, "imgfile");
    }

    /** The hex digest of the text (the sign's MD5, the stored passwords' SHA-256). */
    static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hash(String pw) {
        return hex("SHA-256", pw);
    }

    static void setPassword(JSONObject u, String pw) {
        u.put("passwd", pw.isEmpty() ? "" : hash(pw));
        u.put("has_password", pw.isEmpty() ? "0" : "1");
    }

    void setCity(JSONObject u, String cityId) {
        JSONObject c = city(cityId);
        u.put("city_id", s(c, "city_id"));
        u.put("city_name", s(c, "city_name"));
        u.put("province_id", s(c, "province_id"));
        u.put("province_name", provinceName(s(c, "province_id")));
    }

    JSONObject newUser(String phone, String pw, String nickname) {
        int id = 10001;
        for (JSONObject u : all(users)) id = Math.max(id, Integer.parseInt(s(u, "user_base_id")) + 1);
        JSONObject u = o("user_base_id", String.valueOf(id), "phone", phone, "loginname", phone.isEmpty() ? "u" + id : phone,
                "nickname", !nickname.isEmpty() ? nickname : phone.isEmpty() ? "用户" + id : "用户" + phone.substring(7), "imgfile", "");
        setPassword(u, pw);
        setCity(u, "");
        users.add(u);
        return u;
    }

    JSONObject userInfo(JSONObject u) {
        return o("id", s(u, "user_base_id"), "user_base_id", s(u, "user_base_id"), "loginname", s(u, "loginname"), "phone", s(u, "phone"),
                "nickname", s(u, "nickname"), "imgfile", s(u, "imgfile"), "has_password", s(u, "has_password"),
                "province_id", s(u, "province_id"), "province_name", s(u, "province_name"), "city_id", s(u, "city_id"), "city_name", s(u, "city_name"));
    }

    JSONObject token(JSONObject u, StubServer.Req q, String description) {
        String uid = s(u, "user_base_id"), t = UUID.randomUUID().toString().replace("-", "");
        tokens.values().removeIf(x -> x[0].equals(uid));
        tokens.put(t, new String[]{uid, q.get("imei")});
        return ok(o("user_base_id", uid, "auth_token", t), description);
    }

    JSONObject telCode(StubServer.Req q) {
        String phone = q.get("phone");
        if (!PHONE.matcher(phone).matches()) return fail("请输入正确的手机号码");
        JSONObject other = find(users, "phone", phone);
        if (!q.get("user_base_id").isEmpty() && other != null) {
            return fail(s(other, "user_base_id").equals(q.get("user_base_id")) ? "新手机号与当前绑定的手机号相同" : "该手机号已被其他账号绑定");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + 600000)});
        lastSms.put(phone, code);
        // No text message goes out; the code is only printed to standard output, though the reply
        // says it was sent.
        System.out.println("[stub-server] SMS code for " + phone + ": " + code);
        return ok(null, "验证码已发送，请注意查收");
    }

    /** null when the request's telcode is the live code of that phone (then used up), else the refusal text. */
    String checkCode(StubServer.Req q, String phone) {
        String code = q.get("telcode");
        if (code.isEmpty()) return "请输入验证码";
        String[] sent = sms.get(phone);
        if (sent == null || Long.parseLong(sent[1]) < System.currentTimeMillis() || !sent[0].equals(code)) return "验证码错误或已过期";
        sms.remove(phone);
        return null;
    }

    JSONObject register(StubServer.Req q) {
        String phone = q.get("phone");
        if (!PHONE.matcher(phone).matches()) return fail("请输入正确的手机号码");
        if (find(users, "phone", phone) != null) return fail("该手机号已注册，请直接登录");
        if (q.get("passwd").length() < 6) return fail("密码至少6位");
        String err = checkCode(q, phone);
        if (err != null) return fail(err);
        return token(newUser(phone, q.get("passwd"), q.get("nickname").trim()), q, "注册成功");
    }

    JSONObject login(StubServer.Req q) {
        String name = q.get("loginname").trim();
        JSONObject u = name.isEmpty() ? null : find(users, "phone", name);
        if (u == null && !name.isEmpty()) u = find(users, "loginname", name);
        if (u == null) return fail("该账号尚未注册");
        if (q.get("passwd").isEmpty()) return fail("请输入密码");
        if (!"1".equals(s(u, "has_password")) || !hash(q.get("passwd")).equals(s(u, "passwd"))) return fail("账号或密码错误");
        return token(u, q, "登录成功");
    }

    JSONObject third(StubServer.Req q, String type) {
        if (!Arrays.asList("qq", "weixin", "weibo").contains(type)) return fail("不支持该登录方式");
        String openid = q.get("weixin".equals(type) ? "weixin_code" : "openid");
        if (openid.isEmpty()) return fail("授权失败，请重试");
        JSONObject u = find(users, "openid_" + type, openid);
        if (u == null) {
            u = newUser("", "", q.get("nickname"));
            u.put("openid_" + type, openid);
            u.put("imgfile", q.get("imgfile"));
        }
        return token(u, q, "登录成功");
    }

    JSONObject updateInfo(StubServer.Req q) {
        JSONObject u = authUser(q);
        if (u == null) return needLogin();
        String nickname = q.get("nickname").trim();
        if (nickname.isEmpty()) return fail("昵称不能为空");
        if (!q.get("city_id").isEmpty() && city(q.get("city_id")) == null) return fail("所选城市不存在");
        u.put("nickname", nickname);
        if (!q.get("imgfile").isEmpty()) u.put("imgfile", q.get("imgfile"));
        if (!q.get("city_id").isEmpty()) setCity(u, q.get("city_id"));
        if (!q.get("province_id").isEmpty()) {
            u.put("province_id", q.get("province_id"));
            u.put("province_name", provinceName(q.get("province_id")));
        }
        return ok(null, "保存成功");
    }

    JSONObject updatePwd(StubServer.Req q) {
        JSONObject u = authUser(q);
        if (u == null) return needLogin();
        if ("1".equals(s(u, "has_password"))) {
            if (q.get("old_pwd").isEmpty()) return fail("请输入原密码");
            if (!hash(q.get("old_pwd")).equals(s(u, "passwd"))) return fail("原密码错误");
        }
        if (q.get("new_pwd").length() < 6) return fail("新密码至少6位");
        if (!q.get("new_pwd").equals(q.get("confirm_new_pwd"))) return fail("两次输入的新密码不一致");
        setPassword(u, q.get("new_pwd"));
        return ok(null, "密码修改成功");
    }

    JSONObject updatePhone(StubServer.Req q) {
        JSONObject u = authUser(q);
        if (u == null) return needLogin();
        String phone = q.get("phone");
        if (!PHONE.matcher(phone).matches()) return fail("请输入正确的手机号码");
        JSONObject other = find(users, "phone", phone);
        if (other != null && other != u) return fail("该手机号已被其他账号绑定");
        String err = checkCode(q, phone);
        if (err != null) return fail(err);
        if (s(u, "loginname").equals(s(u, "phone")) || s(u, "loginname").startsWith("u")) u.put("loginname", phone);
        u.put("phone", phone);
        return ok(null, "手机号更换成功");
    }

    /** A plain HTML page for an h5 link the data hands out (articles, cases, agreements, join pages, adverts, app pages); null for any other. */
    String page(String path) {
        String[] p = path.split("/");
        String id = p.length > 2 ? p[2] : "", title = null, text = "";
        JSONObject x, info = seed.getJSONObject("app_info");
        switch (p.length > 1 ? p[1] : "") {
            case "story":
            case "baike":
                x = find("story".equals(p[1]) ? stories : baike, "id", id);
                if (x != null) { title = s(x, "title"); text = s(x, "short_summary"); }
                break;
            case "case":
                x = find(cases, "id", id);
                if (x != null) { title = s(x, "subject"); text = s(x, "description"); }
                break;
            case "agreement":
                x = seed.getJSONObject("app_urls").getJSONObject(id);
                if (x != null) { title = s(x, "title"); text = "使用本应用即表示您同意本协议的全部条款。"; }
                break;
            case "join":
                x = find(companies, "id", id);
                if (x != null) { title = "加入" + s(x, "short_name"); text = "欢迎装修公司入驻，联系电话 " + s(info, "app_tel"); }
                break;
            case "ad":
                if (find(seed.getJSONArray("adverts"), "id", id) != null) { title = "活动"; text = "限时优惠，免费上门量房。"; }
                break;
            case "download":
            case "share":
                title = s(info, "app_title");
                text = s(info, "app_desc");
                break;
            default: break;
        }
        return title == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }
}
