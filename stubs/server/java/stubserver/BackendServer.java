// Stand-in for the courier back end (every path in APIService, plus personDetail/getAccount/{userId}) and for the
// map web service's routematrix/v2/riding: a loopback server whose data lives in memory, loaded from /seed.json.
// Answers are {"code":"200","msg":...,"data":...}; a wrong or missing value answers another code with a message.
// Times in the seed are minutes from the server's start (negative = before it).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    private static final double RIDE_MPS = 15 / 3.6; // 骑行 15 km/h

    private final HttpServer http;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final List<JSONObject> riders, orders, messages, helps, logs, files = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> personId
    private final Map<String, String[]> sms = new HashMap<>(); // phone -> {type, code}
    private final Map<String, String> signCodes = new HashMap<>(); // orderId -> code
    private final Map<String, byte[]> fileData = new HashMap<>();
    private final Map<String, List<double[]>> locations = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Random random = new Random();
    private int seq = 1;

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- for tests ----
    public synchronized String smsCode(String phone) {
        String[] s = sms.get(phone);
        return s == null ? null : s[1];
    }

    public synchronized String signCode(String orderId) {
        return signCodes.get(orderId);
    }

    public synchronized JSONObject order(String orderId) {
        return orders.stream().filter(o -> orderId.equals(o.getString("orderId"))).findFirst().orElse(null);
    }

    public synchronized JSONObject rider(String phone) {
        return riders.stream().filter(p -> phone.equals(p.getString("personName"))).findFirst().orElse(null);
    }

    public synchronized List<JSONObject> files(String cid) {
        return files.stream().filter(f -> cid.equals(f.getString("cid"))).collect(Collectors.toList());
    }

    public synchronized byte[] fileData(String fileId) {
        return fileData.get(fileId);
    }

    public synchronized List<double[]> locations(String personId) {
        return locations.getOrDefault(personId, new ArrayList<>());
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    private BackendServer(int port) throws IOException {
        JSONObject seed = JSON.parseObject(new String(BackendServer.class.getResourceAsStream("/seed.json").readAllBytes(), UTF_8));
        riders = seed(seed, "riders");
        orders = seed(seed, "orders");
        messages = seed(seed, "messages");
        helps = seed(seed, "helps");
        logs = seed(seed, "accountLogs");
        for (JSONObject o : orders) {
            String code = (String) o.remove("signCode");
            if (code != null) signCodes.put(o.getString("orderId"), code);
            o.putIfAbsent("orderDistance", Math.round(distance(o.getDoubleValue("orderAdressX"), o.getDoubleValue("orderAdressY"),
                    o.getDoubleValue("orderToadressX"), o.getDoubleValue("orderToadressY"))));
            o.putIfAbsent("orderPickDistance", "0.00");
            o.put("updatetime", o.keySet().stream().filter(k -> k.toLowerCase().endsWith("time")).mapToLong(o::getLongValue)
                    .filter(t -> t <= System.currentTimeMillis()).max().orElse(0));
        }
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private static List<JSONObject> seed(JSONObject seed, String name) {
        long now = System.currentTimeMillis();
        List<JSONObject> list = new ArrayList<>();
        for (Object o : seed.getJSONArray(name)) {
            JSONObject j = (JSONObject) o;
            for (String k : j.keySet()) if (k.toLowerCase().endsWith("time")) j.put(k, now + j.getLongValue(k) * 60000);
            list.add(j);
        }
        return list;
    }

    private void routes() {
        // ---- accounts ----
        routes.put("/sysSms/smsSendCode", r -> {
            String phone = phone(r.get("phone")), type = r.get("type");
            if (!type.equals("0") && !type.equals("1")) throw new Fail("400", "验证码类型错误");
            if (type.equals("1") && rider(phone) == null) throw new Fail("400", "该手机号未注册");
            sms.put(phone, new String[]{type, code()});
            return ans("200", "验证码已发送", null);
        });
        routes.put("/personReg", r -> {
            String phone = phone(r.get("personName")), pwd = r.get("personPwd");
            if (rider(phone) != null) throw new Fail("400", "该手机号已注册");
            checkCode(phone, "0", r.get("verificationCode"));
            JSONObject p = new JSONObject();
            String id = String.valueOf(1001 + riders.size());
            p.put("personId", id);
            p.put("personName", phone);
            p.put("personPwd", pwd);
            p.put("personRealname", "");
            p.put("personNo", "PS" + id);
            p.put("personIsReview", "2");
            p.put("personBalance", 0);
            riders.add(p);
            return ans("200", "注册成功", logIn(p));
        });
        routes.put("/personLogin", r -> {
            JSONObject p = rider(r.get("username"));
            if (p == null || !p.getString("personPwd").equals(r.get("password"))) throw new Fail("400", "账号或密码错误");
            return ans("200", "登录成功", logIn(p));
        });
        routes.put("/personQuickLogin", r -> {
            String phone = r.get("userName");
            JSONObject p = rider(phone);
            if (p == null) throw new Fail("400", "该手机号未注册");
            checkCode(phone, "0", r.get("verificationCode"));
            return ans("200", "登录成功", logIn(p));
        });
        routes.put("/personForgetPwd", r -> {
            String phone = r.get("personName"), pwd = r.get("pwd");
            JSONObject p = rider(phone);
            if (p == null) throw new Fail("400", "该手机号未注册");
            checkCode(phone, "1", r.get("verificationCode"));
            p.put("personPwd", pwd);
            return ans("200", "密码已重置", null);
        });
        routes.put("/personChangPwd", r -> {
            JSONObject p = person(auth(r, true));
            String pwd = r.get("newPwd");
            if (!p.getString("personPwd").equals(r.get("pwd"))) throw new Fail("400", "原密码错误");
            p.put("personPwd", pwd);
            return ans("200", "密码修改成功", null);
        });
        routes.put("/personDetail/getAccount", r -> {
            String me = self(r, r.tail);
            JSONObject p = person(me), d = new JSONObject(true);
            long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            int todayNum = 0, todayFinish = 0, total = 0;
            double money = 0, preMoney = 0;
            for (JSONObject o : orders) {
                if (!me.equals(o.getString("personId")) || "6".equals(o.getString("orderState"))) continue;
                double m = o.getDoubleValue("orderDistributionMoney");
                boolean done = "8".equals(o.getString("orderState"));
                if (done) total++;
                if (o.getLongValue("orderRobTime") >= today) {
                    todayNum++;
                    preMoney += m;
                }
                if (done && o.getLongValue("orderSigningTime") >= today) {
                    todayFinish++;
                    money += m;
                }
            }
            for (String k : new String[]{"personId", "personName", "personNo", "personBalance"}) d.put(k, p.get(k));
            d.put("todayOrderNum", todayNum);
            d.put("todayFinishOrderNum", todayFinish);
            d.put("totalOrderNum", total);
            d.put("todayOrderMoney", round(money));
            d.put("todayOrderPreMoney", round(preMoney));
            return ans("200", "成功", d);
        });
        routes.put("/personAccountLogs", r -> {
            String me = self(r, r.p.get("palPersonId"));
            return ans("200", "成功", page(sorted(logs, l -> me.equals(l.getString("palPersonId")), r.opt("orderByField", "createtime")), r));
        });
        routes.put("/personLocation/updateLocation", r -> {
            String me = self(r, r.p.get("personId"));
            double lat = r.dbl("locationX"), lng = r.dbl("locationY");
            locations.computeIfAbsent(me, k -> new ArrayList<>()).add(new double[]{lat, lng});
            return ans("200", "成功", null);
        });
        routes.put("/sysMessage", r -> {
            String me = self(r, r.p.get("userId"));
            return ans("200", "成功", page(sorted(messages, m -> m.getString("userId") == null || me.equals(m.getString("userId")), "createtime"), r));
        });
        routes.put("/sysHelp", r -> {
            auth(r, false);
            return ans("200", "成功", page(helps, r));
        });
        routes.put("/userOpinion", r -> {
            auth(r, true);
            feedback.add(r.get("opinionContent"));
            return ans("200", "感谢您的反馈", null);
        });

        // ---- orders ----
        routes.put("/orderDetail", r -> {
            auth(r, false);
            if (!r.opt("orderId", "").isEmpty()) return ans("200", "成功", page(List.of(findOrder(r.get("orderId"))), r));
            List<String> states = Arrays.asList(r.opt("orderState", "").split(","));
            String type = r.opt("orderType", ""), person = r.opt("personId", "");
            return ans("200", "成功", page(sorted(orders, o -> (states.contains(o.getString("orderState")) || r.opt("orderState", "").isEmpty())
                    && (type.isEmpty() || type.equals(o.getString("orderType")))
                    // 待接单的订单对所有骑手可见
                    && (person.isEmpty() || "2".equals(o.getString("orderState")) || person.equals(o.getString("personId"))),
                    r.opt("orderByField", "createtime")), r));
        });
        routes.put("/orderDetail/robOrder", r -> {
            JSONObject p = person(auth(r, true)), o = findOrder(r.get("orderId"));
            if ("2".equals(p.getString("personIsReview"))) throw new Fail("401", "您的账号暂未通过审核无法接取订单");
            if (!"2".equals(o.getString("orderState"))) throw new Fail("400", "订单已被抢");
            double distance = r.dbl("distance");
            long now = System.currentTimeMillis(), minutes = r.num("date", -1);
            if (minutes < 0) throw new Fail("400", "参数date错误");
            o.put("orderState", "3");
            o.put("personId", p.getString("personId"));
            o.put("orderRobTime", now);
            o.put("orderPrePickTime", now + minutes * 60000);
            o.put("orderPickDistance", String.format(Locale.ROOT, "%.2f", distance / 1000));
            o.put("updatetime", now);
            return ans("200", "抢单成功", null);
        });
        routes.put("/orderDetail/ChangeOrderState", r -> {
            JSONObject o = mine(r, r.get("orderId"));
            String to = r.get("orderState"), from = o.getString("orderState");
            if (to.equals("4") && from.equals("3")) {
                long pick = r.time("orderPickTime"), prePik = r.time("orderPrePikTime");
                o.put("orderPickTime", pick);
                o.put("orderPrePikTime", prePik);
            } else if (to.equals("9") && from.equals("4")) {
                o.put("orderPikTime", r.time("orderPikTime"));
                String code = code(); // 签收码发给收件人
                signCodes.put(o.getString("orderId"), code);
                sms.put(o.getString("orderAdresseePhone"), new String[]{"sign", code});
            } else {
                throw new Fail("400", "订单状态错误");
            }
            o.put("orderState", to);
            o.put("updatetime", System.currentTimeMillis());
            return ans("200", "操作成功", null);
        });
        routes.put("/orderDetail/AcceptanceOrder", r -> {
            JSONObject o = mine(r, r.get("id"));
            String id = o.getString("orderId");
            if (!"9".equals(o.getString("orderState"))) throw new Fail("400", "订单状态错误");
            if (!r.get("smsCode").equals(signCodes.get(id))) throw new Fail("400", "签收码错误");
            long now = System.currentTimeMillis();
            o.put("orderState", "8");
            o.put("orderSigningTime", now);
            o.put("updatetime", now);
            signCodes.remove(id);
            JSONObject p = person(o.getString("personId")), log = new JSONObject(true);
            double money = o.getDoubleValue("orderDistributionMoney");
            p.put("personBalance", round(p.getDoubleValue("personBalance") + money));
            log.put("palId", "L" + seq++);
            log.put("palPersonId", p.getString("personId"));
            log.put("palType", "1");
            log.put("palMoney", money);
            log.put("palRemark", "订单收入 " + o.getString("orderNo"));
            log.put("createtime", now);
            logs.add(log);
            return ans("200", "签收成功", null);
        });

        // ---- files ----
        routes.put("/sysFiles/upload", r -> store(r, auth(r, false), false));
        routes.put("/sysFiles/edit", r -> store(r, self(r, r.p.get("cid")), true));
        routes.put("/sysFiles", r -> {
            auth(r, false);
            String cid = r.get("cid"), type = r.opt("fileType", "");
            List<JSONObject> list = files(cid).stream().filter(f -> type.isEmpty() || type.equals(f.getString("fileType"))).collect(Collectors.toList());
            Collections.reverse(list);
            return ans("200", "成功", page(list, r));
        });
        routes.put("/files", r -> {
            JSONObject f = files.stream().filter(x -> x.getString("fileId").equals(r.tail)).findFirst().orElseThrow(() -> new Fail("404", "文件不存在"));
            String t = f.getString("fileType");
            r.type = "txt".equals(t) ? "text/plain;charset=UTF-8" : "image/" + ("jpg".equals(t) ? "jpeg" : t);
            return fileData.get(r.tail);
        });

        // ---- 地图服务: 骑行距离矩阵 ----
        routes.put("/routematrix/v2/riding", r -> {
            JSONObject a = new JSONObject(true);
            JSONArray result = new JSONArray();
            try {
                // The ak key is never checked, unlike the map web service, which refuses a request
                // without a valid one.
                for (String from : r.get("origins").split("\\|")) {
                    for (String to : r.get("destinations").split("\\|")) {
                        double[] p = latLng(from), q = latLng(to);
                        // Great-circle metres at a fixed 15 km/h stand in for the service's routed
                        // riding distance and time. For example, 1500 m gives 360 s, shown as
                        // "1.5公里" and "6分钟", and 100 m gives 24 s, shown as "100米" and still
                        // "1分钟".
                        long m = Math.round(distance(p[0], p[1], q[0], q[1])), s = Math.round(m / RIDE_MPS);
                        result.add(JSON.parseObject(String.format(Locale.ROOT, "{\"distance\":{\"text\":\"%s\",\"value\":%d},"
                                        + "\"duration\":{\"text\":\"%d分钟\",\"value\":%d}}",
                                m < 1000 ? m + "米" : String.format(Locale.ROOT, "%.1f公里", m / 1000.0), m, Math.max(1, Math.round(s / 60.0)), s)));
                    }
                }
            } catch (RuntimeException e) {
                a.put("status", 2);
                a.put("message", "参数错误");
                return a;
            }
            a.put("status", 0);
            a.put("message", "成功");
            a.put("result", result);
            return a;
        });
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), key = path.replaceAll("/+$", "");
        while (!routes.containsKey(key) && key.lastIndexOf('/') > 0) key = key.substring(0, key.lastIndexOf('/'));
        Req r = new Req();
        r.h = ex.getRequestHeaders();
        r.tail = path.length() > key.length() ? path.substring(key.length()).replace("/", "") : "";
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        Object out;
        int status = 200;
        try {
            parse(ex.getRequestURI().getRawQuery(), r.p);
            parse(body, r.p);
            if (!routes.containsKey(key)) throw new Fail("404", "接口不存在");
            out = routes.get(key).apply(r);
        } catch (Fail f) {
            out = ans(f.code, f.getMessage(), null);
            if (f.code.equals("404")) status = 404;
        } catch (RuntimeException e) {
            out = ans("500", "服务器错误: " + e, null);
            status = 500;
        }
        byte[] bytes = out instanceof byte[] ? (byte[]) out : JSON.toJSONString(out).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? r.type : "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        try {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new Fail("400", "参数编码错误");
        }
    }

    private static JSONObject ans(String code, String msg, Object data) {
        JSONObject a = new JSONObject(true);
        a.put("code", code);
        a.put("msg", msg);
        a.put("data", data);
        return a;
    }

    /** Checks Authorization (token) and TokenId (personId); without both, only calls that need them fail. */
    private String auth(Req r, boolean required) {
        String token = r.h.getFirst("Authorization"), id = r.h.getFirst("TokenId");
        if (!required && empty(token) && empty(id)) return null;
        if (empty(token) || !tokens.containsKey(token) || !tokens.get(token).equals(id)) throw new Fail("403", "登录已失效，请重新登录");
        return id;
    }

    /** The logged-in rider, who must be the one the request names. */
    private String self(Req r, String named) {
        String me = auth(r, true);
        if (!me.equals(named)) throw new Fail("400", "用户信息错误");
        return me;
    }

    private JSONObject person(String personId) {
        return riders.stream().filter(p -> p.getString("personId").equals(personId)).findFirst().orElseThrow(() -> new Fail("400", "用户不存在"));
    }

    private JSONObject findOrder(String orderId) {
        JSONObject o = order(orderId);
        if (o == null) throw new Fail("400", "订单不存在");
        return o;
    }

    private JSONObject mine(Req r, String orderId) {
        String me = auth(r, true);
        JSONObject o = findOrder(orderId);
        if (!me.equals(o.getString("personId"))) throw new Fail("400", "不是您的订单");
        return o;
    }

    private JSONObject logIn(JSONObject p) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, p.getString("personId"));
        JSONObject d = (JSONObject) p.clone();
        d.put("token", token);
        return d;
    }

    private String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private void checkCode(String phone, String type, String code) {
        String[] s = sms.get(phone);
        if (s == null || !s[0].equals(type) || !s[1].equals(code)) throw new Fail("400", "验证码错误");
        sms.put(phone, new String[]{"used", s[1]});
    }

    private static String phone(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail("400", "手机号码格式错误");
        return phone;
    }

    private Object store(Req r, String me, boolean replace) {
        String cid = r.get("cid"), type = r.get("fileType"), name = r.get("fileName");
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(r.get("bs"));
            if (data.length == 0) throw new IllegalArgumentException();
        } catch (IllegalArgumentException e) {
            throw new Fail("400", "文件内容错误");
        }
        if (replace) files.removeIf(f -> cid.equals(f.getString("cid")) && type.equals(f.getString("fileType")));
        JSONObject f = new JSONObject(true);
        String id = "F" + seq++;
        f.put("fileId", id);
        f.put("cid", cid);
        f.put("fileName", name);
        f.put("fileType", type);
        f.put("fileUrl", url() + "/files/" + id);
        f.put("createtime", System.currentTimeMillis());
        files.add(f);
        fileData.put(id, data);
        return ans("200", "上传成功", f.getString("fileUrl"));
    }

    private static List<JSONObject> sorted(List<JSONObject> all, Predicate<JSONObject> keep, String field) {
        return all.stream().filter(keep).sorted(Comparator.comparingLong((JSONObject j) -> j.getLongValue(field)).reversed()).collect(Collectors.toList());
    }

    private static JSONObject page(List<JSONObject> all, Req r) {
        int num = r.num("pageNum", 1), size = r.num("pageSize", 10);
        if (num < 1 || size < 1) throw new Fail("400", "分页参数错误");
        JSONObject d = new JSONObject(true);
        d.put("records", new ArrayList<>(all.subList(Math.min(all.size(), (num - 1) * size), Math.min(all.size(), num * size))));
        d.put("total", all.size());
        d.put("size", size);
        d.put("current", num);
        d.put("pages", (all.size() + size - 1) / size);
        return d;
    }

    private static double[] latLng(String s) {
        String[] a = s.split(",");
        double lat = Double.parseDouble(a[0]), lng = Double.parseDouble(a[1]);
        if (a.length != 2 || Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new IllegalArgumentException(s);
        return new double[]{lat, lng};
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static class Req {
        final Map<String, String> p = new HashMap<>();
        Headers h;
        String tail, type;

        String get(String k) {
            String v = p.get(k);
            if (empty(v)) throw new Fail("400", "缺少参数" + k);
            return v;
        }

        String opt(String k, String def) {
            return empty(p.get(k)) ? def : p.get(k);
        }

        int num(String k, int def) {
            try {
                return empty(p.get(k)) ? def : Integer.parseInt(p.get(k));
            } catch (NumberFormatException e) {
                throw new Fail("400", "参数" + k + "错误");
            }
        }

        double dbl(String k) {
            try {
                return Double.parseDouble(get(k));
            } catch (NumberFormatException e) {
                throw new Fail("400", "参数" + k + "错误");
            }
        }

        /** "yyyy-MM-dd HH:mm:ss" as the app sends it, or millis. */
        long time(String k) {
            String v = get(k);
            try {
                return v.matches("\\d+") ? Long.parseLong(v) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(v).getTime();
            } catch (ParseException e) {
                throw new Fail("400", "参数" + k + "错误");
            }
        }
    }
}
