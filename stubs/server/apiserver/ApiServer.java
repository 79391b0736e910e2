// Stand-in for the app's API server (the real one is not available), written from the app's
// callers. JDK only: form POST in, one JSON object out. State is kept in
// memory; the catalogue (companies, products, questionnaires, news...) is read from catalog.json.
// Run:  java stubs/server/apiserver/ApiServer.java [port]      (from the project root; default 8089)
// Tests: ApiServer s = ApiServer.start(8089); ... s.lastCode("9001234567"); ... s.stop();
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.function.Function;

public class ApiServer {
    static final DateTimeFormatter SQL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final String base;
    private final Map<String, Object> cat;
    private final Map<String, Function<Map<String, String>, Map<String, Object>>> routes = new HashMap<>();
    private final Random rnd = new Random();

    // state
    private final Map<String, String> codes = new HashMap<>();          // phone or device -> last code
    private final Map<String, Integer> failures = new HashMap<>();      // device -> wrong codes in a row
    private final Set<String> verifiedPhones = new HashSet<>();
    private final List<Map<String, Object>> users = new ArrayList<>();  // id, phone, name, email, image, session
    private final List<Map<String, Object>> reviews = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> payments = new HashMap<>(); // owner -> payments
    private final List<Map<String, Object>> applications = new ArrayList<>();
    private int nextUserId = 1, nextPaymentId = 1, nextReviewId = 1;

    public ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + http.getAddress().getPort();
        cat = loadCatalog(base);
        for (Object r : L(cat.get("reviews"))) reviews.add(new LinkedHashMap<>(M(r)));
        registerRoutes();
        http.createContext("/", this::handle);
    }

    /** Creates and starts a server on the port. */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.start();
        return s;
    }

    public ApiServer start() { http.start(); return this; }

    public void stop() { http.stop(0); }

    /** The last code "sent" by SendSms to this phone (10 digits) or device id; null if none. */
    public synchronized String lastCode(String phoneOrDevice) { return codes.get(phoneOrDevice); }

    /** Questionnaires submitted so far (getMain `anketa`, checkResult), oldest first. */
    public synchronized List<Map<String, Object>> applications() { return new ArrayList<>(applications); }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8089");
        ApiServer s = start(port);
        System.out.println("ApiServer (stand-in) listening on " + s.base);
    }

    // ---------------------------------------------------------------- plumbing

    /** Reads catalog.json from the project root, the folder the README's command and Maven run in. */
    static Map<String, Object> loadCatalog(String base) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/apiserver/catalog.json")), StandardCharsets.UTF_8);
        return M(Json.parse(text.replace("http://localhost:8089", base)));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            Function<Map<String, String>, Map<String, Object>> route = routes.get(path);
            Map<String, Object> reply;
            synchronized (this) { reply = route == null ? null : route.apply(p); }
            int status = reply == null ? 404 : 200;
            if (reply == null) reply = obj("success", "0", "message", "Нет такого метода: " + path);
            send(ex, status, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    Json.write(obj("success", "0", "message", "Ошибка сервера")).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A solid square (or a wide banner for names containing "big") in a colour derived from the name. */
    static byte[] png(String name) throws IOException {
        boolean big = name.contains("big");
        BufferedImage img = new BufferedImage(big ? 320 : 64, big ? 160 : 64, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() & 0x7F7F7F) + 0x303030;
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked") static Map<String, Object> M(Object o) { return (Map<String, Object>) o; }
    @SuppressWarnings("unchecked") static List<Object> L(Object o) { return o == null ? new ArrayList<>() : (List<Object>) o; }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String s(Map<String, ?> m, String k) { Object v = m.get(k); return v == null ? "" : String.valueOf(v); }

    static double d(Map<String, ?> m, String k) { Object v = m.get(k); return v instanceof Number ? ((Number) v).doubleValue() : 0; }

    /** A number from user text ("5 000", "4,5"); null when it does not parse. */
    static Double num(String t) {
        if (t == null) return null;
        try { return Double.parseDouble(t.replace(" ", "").replace(',', '.')); } catch (NumberFormatException e) { return null; }
    }

    static String money(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v); }

    static String now() { return LocalDateTime.now().format(SQL); }

    static String phone(String t) { return t == null ? "" : t.replaceAll("\\s", ""); }

    static String owner(Map<String, String> p, String deviceParam) {
        String session = p.getOrDefault("session", "");
        return !session.isEmpty() ? "session:" + session : "device:" + p.getOrDefault(deviceParam, "");
    }

    List<Map<String, Object>> list(String key) { List<Map<String, Object>> r = new ArrayList<>(); for (Object o : L(cat.get(key))) r.add(M(o)); return r; }

    Map<String, Object> find(String key, String id) {
        for (Map<String, Object> m : list(key)) if (s(m, "id").equals(id)) return m;
        return null;
    }

    Map<String, Object> company(String id) { return find("companies", id); }

    Map<String, Object> product(String id) { return find("products", id); }

    Map<String, Object> userBy(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Map<String, Object> u : users) if (value.equals(u.get(field))) return u;
        return null;
    }

    String productImage(Map<String, Object> p) { return p.containsKey("image") ? s(p, "image") : s(company(s(p, "company")), "image"); }

    static String typeLabel(String type) {
        switch (type) {
            case "Заем": return "Займы";
            case "Кредитная карта": return "Кредитные карты";
            case "Работа": return "Вакансии";
            default: return type;
        }
    }

    /** Does the product admit the amount and term (null = no limit)? */
    static boolean admits(Map<String, Object> p, Double cost, Double days) {
        if (cost != null && (cost < d(p, "minCost") || cost > d(p, "maxCost"))) return false;
        return days == null || (days >= d(p, "minDays") && days <= d(p, "maxDays"));
    }

    static final Comparator<Map<String, Object>> BEST =
            Comparator.<Map<String, Object>>comparingDouble(p -> d(p, "percent")).thenComparing(p -> -d(p, "rating"));

    List<Map<String, Object>> reviewsFor(String id) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> rv : reviews) if (id.equals(rv.get("target"))) {
            Map<String, Object> out = new LinkedHashMap<>(rv);
            out.remove("target");
            r.add(out);
        }
        r.sort(Comparator.comparing((Map<String, Object> m) -> s(m, "dateCreate")).reversed());
        return r;
    }

    static String average(List<Map<String, Object>> rv) {
        if (rv.isEmpty()) return "null";
        double sum = 0;
        for (Map<String, Object> r : rv) sum += d(r, "rang");
        return String.format(Locale.US, "%.1f", sum / rv.size());
    }

    // ---------------------------------------------------------------- endpoints

    private void registerRoutes() {
        routes.put("/Main/getMain.php", this::getMain);
        routes.put("/Main/SendSms.php", this::sendSms);
        routes.put("/Main/CheckCod.php", this::checkCod);
        routes.put("/Main/CheckSmsCod.php", this::checkSmsCod);
        routes.put("/Main/Registration.php", this::registration);
        routes.put("/Main/getList.php", this::getList);
        routes.put("/News/getNewsIngo.php", this::getNews);
        routes.put("/Notification/getNotificationList.php", this::getNotifications);
        routes.put("/Promocods/getPromocodList.php", this::getPromocodes);
        routes.put("/Loan/getCompanyInfo.php", this::getCompanyInfo);
        routes.put("/Loan/getLink.php", this::getLink);
        routes.put("/Loan/getLoanList.php", this::getLoanList);
        routes.put("/Company/findCompany.php", this::findCompany);
        routes.put("/Company/createView.php", this::createView);
        routes.put("/Product/getProductList.php", this::getProductList);
        routes.put("/Product/getProductInfo.php", this::getProductInfo);
        routes.put("/Product/getLinkProduct.php", this::getLinkProduct);
        routes.put("/Anketa/getFildAnketa.php", this::getFildAnketa);
        routes.put("/Anketa/checkResult.php", this::checkResult);
        routes.put("/Payment/getPaymentList.php", p -> paymentState(owner(p, "android_id"), null));
        routes.put("/Payment/createPayment.php", this::createPayment);
        routes.put("/Payment/editPayment.php", this::editPayment);
        routes.put("/Payment/donePay.php", this::donePay);
        routes.put("/Consultation/createConsultation.php", this::createConsultation);
    }

    // --- users

    Map<String, Object> getMain(Map<String, String> p) {
        Map<String, Object> user = userBy("session", p.get("session"));
        String anketa = p.getOrDefault("anketa", "");
        if (!anketa.isEmpty())
            applications.add(obj("owner", owner(p, "id"), "anketa", anketa, "dateCreate", now(), "source", "getMain"));
        List<Object> news = new ArrayList<>();
        for (Map<String, Object> n : list("news"))
            news.add(obj("title", s(n, "title"), "background", s(n, "background"), "action", "openNews#" + s(n, "id")));
        List<Object> hot = new ArrayList<>();
        for (Object id : L(cat.get("hotPrice"))) {
            Map<String, Object> pr = product(String.valueOf(id));
            if (pr != null) hot.add(obj("name", s(pr, "name"), "background", s(pr, "background"),
                    "bigImage", base + "/img/" + s(pr, "id") + "_big.png", "description", s(pr, "message"), "id", s(pr, "id")));
        }
        return obj("success", "1",
                "fio", user == null ? "Гость" : s(user, "name"),
                "icon", user == null ? base + "/img/guest.png" : s(user, "image"),
                "email", user == null ? "" : s(user, "email"),
                "phone", user == null ? "" : s(user, "phone"),
                "userValid", user != null,
                "showAds", Boolean.TRUE.equals(cat.get("showAds")),
                "main", L(cat.get("main")), "newsArray", news, "hotPrice", hot);
    }

    Map<String, Object> sendSms(Map<String, String> p) {
        String phone = phone(p.get("phone")), device = p.getOrDefault("device", "");
        if (!phone.matches("\\d{10}"))
            return obj("smsSend", "ERROR", "success", "0", "message", "Введите номер телефона из 10 цифр");
        String code = String.format("%04d", rnd.nextInt(10000));
        codes.put(phone, code);
        if (!device.isEmpty()) { codes.put(device, code); failures.remove(device); }
        System.out.println("SMS to " + phone + (device.isEmpty() ? "" : " (device " + device + ")") + ": code " + code);
        return obj("smsSend", "OK", "success", "1", "message", "Код отправлен");
    }

    Map<String, Object> checkCod(Map<String, String> p) {
        String phone = phone(p.get("phone")), code = codes.get(phone);
        if (code == null || !code.equals(p.get("cod"))) return obj("result", "errorCod");
        verifiedPhones.add(phone);
        Map<String, Object> u = userBy("phone", phone);
        if (u == null) return obj("result", "newUser");
        return obj("result", "userFound", "name", s(u, "name"), "email", s(u, "email"), "image", s(u, "image"),
                "session", s(u, "session"), "id", s(u, "id"));
    }

    Map<String, Object> checkSmsCod(Map<String, String> p) {
        String device = p.getOrDefault("key", ""), code = codes.get(device);
        if (device.isEmpty() || code == null) return obj("success", "0", "message", "Сначала запросите код");
        if (code.equals(p.get("cod"))) {
            failures.remove(device);
            return obj("success", "1", "message", "Телефон подтверждён");
        }
        int n = failures.merge(device, 1, Integer::sum);
        if (n >= 3) {
            codes.remove(device);
            failures.remove(device);
            return obj("success", "2", "message", "Слишком много неверных попыток");
        }
        return obj("success", "0", "message", "Неверный код, осталось попыток: " + (3 - n));
    }

    Map<String, Object> registration(Map<String, String> p) {
        String phone = phone(p.get("phone")), name = p.getOrDefault("name", "").trim();
        if (!verifiedPhones.contains(phone)) return obj("success", "0", "message", "Телефон не подтверждён");
        if (name.isEmpty()) return obj("success", "0", "message", "Укажите имя");
        Map<String, Object> u = userBy("phone", phone);
        if (u == null) {
            String id = String.valueOf(nextUserId++);
            u = obj("id", id, "phone", phone, "name", name, "email", "", "image", base + "/img/user" + id + ".png",
                    "session", UUID.randomUUID().toString().replace("-", ""));
            users.add(u);
        }
        u.put("name", name);
        u.put("email", p.getOrDefault("email", ""));
        return obj("success", "1", "name", s(u, "name"), "email", s(u, "email"), "image", s(u, "image"),
                "session", s(u, "session"), "id", s(u, "id"));
    }

    // --- content

    Map<String, Object> getList(Map<String, String> p) {
        if (!"AnketaList".equals(p.get("type"))) return obj("success", "0", "message", "Неизвестный список");
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> a : list("anketas"))
            items.add(obj("title", s(a, "title"), "background", s(a, "background"), "image", s(a, "image"),
                    "action", "openAnketa#" + s(a, "type") + "#" + s(a, "description")));
        return obj("success", "1", "list", items);
    }

    Map<String, Object> getNews(Map<String, String> p) {
        Map<String, Object> n = find("news", p.getOrDefault("news", ""));
        if (n == null) return obj("success", "0", "message", "Статья не найдена");
        return obj("success", "1", "title", s(n, "title"), "creatorName", s(n, "creatorName"),
                "message", Json.write(n.get("message")), "dateCreate", s(n, "dateCreate"));
    }

    Map<String, Object> getNotifications(Map<String, String> p) {
        return obj("success", "1", "notificationsArray", L(cat.get("notifications")));
    }

    Map<String, Object> getPromocodes(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list("promocodes")) {
            Map<String, Object> comp = company(s(c, "company"));
            out.add(obj("id", s(c, "id"), "code", s(c, "code"), "link", s(c, "link"), "steps", s(c, "steps"),
                    "companyName", comp == null ? "" : s(comp, "name"), "name", s(c, "name"), "description", s(c, "description")));
        }
        return obj("success", "1", "list", out);
    }

    // --- companies and loans

    Map<String, Object> getCompanyInfo(Map<String, String> p) {
        Map<String, Object> c = company(p.getOrDefault("id", ""));
        if (c == null) return obj("success", "0", "message", "Компания не найдена");
        List<Object> products = new ArrayList<>();
        for (Map<String, Object> pr : list("products"))
            if (s(pr, "company").equals(s(c, "id")))
                products.add(obj("head", typeLabel(s(pr, "type")), "id", s(pr, "id"), "urlImage", productImage(pr),
                        "name", s(pr, "name"), "message", s(pr, "message"), "url", s(pr, "link")));
        List<Map<String, Object>> rv = reviewsFor(s(c, "id"));
        return obj("success", "1", "minOld", s(c, "minOld"), "maxCost", s(c, "maxCost"), "message", s(c, "message"),
                "rating", s(c, "rating"), "avg", average(rv), "promoCod", s(c, "promoCod"), "review", rv, "productList", products);
    }

    Map<String, Object> getLink(Map<String, String> p) {
        Map<String, Object> c = company(p.getOrDefault("companyId", ""));
        if (c == null) return obj("success", "0", "message", "Компания не найдена");
        return obj("success", "1", "link", s(c, "link"));
    }

    Map<String, Object> getLoanList(Map<String, String> p) {
        Double cost = num(p.get("cost")), days = num(p.get("days"));
        List<Map<String, Object>> loans = new ArrayList<>();
        for (Map<String, Object> pr : list("products"))
            if ("Заем".equals(pr.get("type")) && admits(pr, cost, days)) loans.add(pr);
        loans.sort(BEST);
        List<Object> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();          // best offer per company
        for (Map<String, Object> pr : loans) {
            Map<String, Object> c = company(s(pr, "company"));
            if (c == null || !seen.add(s(c, "id"))) continue;
            out.add(obj("companyId", s(c, "id"), "icon", s(c, "image"), "name", s(c, "name"),
                    "rating", d(pr, "rating"), "percent", d(pr, "percent"), "link", s(pr, "link")));
        }
        return obj("success", "1", "zaimeplace", out);
    }

    Map<String, Object> findCompany(Map<String, String> p) {
        String q = p.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        if (!q.isEmpty())
            for (Map<String, Object> c : list("companies"))
                if (s(c, "name").toLowerCase(Locale.ROOT).contains(q))
                    out.add(obj("id", s(c, "id"), "name", s(c, "name"), "message", s(c, "message"), "type", s(c, "type")));
        return obj("success", "1", "result", out);
    }

    Map<String, Object> createView(Map<String, String> p) {
        String id = p.getOrDefault("id", ""), message = p.getOrDefault("message", "").trim();
        Map<String, Object> user = userBy("id", p.get("user"));
        Double rang = num(p.get("rang"));
        if (message.isEmpty() || user == null || rang == null || (company(id) == null && product(id) == null))
            return obj("result", "error");
        reviews.add(obj("id", "u" + nextReviewId++, "target", id, "creator", s(user, "id"), "full_name", s(user, "name"),
                "image", s(user, "image"), "message", message, "dateCreate", now(), "source", "app",
                "rang", Math.max(0, Math.min(5, rang))));
        return obj("result", "OK");
    }

    // --- products

    Map<String, Object> productItem(Map<String, Object> pr) {
        List<Object> info = new ArrayList<>(), promo = new ArrayList<>();
        for (Object t : L(pr.get("cardInfo"))) info.add(obj("text", t));
        if (!s(pr, "promoCod").isEmpty()) promo.add(obj("text", "Промокод " + s(pr, "promoCod")));
        return obj("id", s(pr, "id"), "name", s(pr, "name"), "image", productImage(pr), "rating", d(pr, "rating"),
                "percent", d(pr, "percent"), "url", s(pr, "link"), "cardInfoJson", Json.write(info), "promoJson", Json.write(promo),
                "background", s(pr, "background"), "role", s(pr, "role"));
    }

    Map<String, Object> getProductList(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        boolean work = "Работа".equals(type);
        Double cost = work ? null : num(p.get("cost")), days = work ? null : num(p.get("days"));
        List<Object> wanted;
        try { wanted = L(Json.parse(p.getOrDefault("json", "[]"))); } catch (RuntimeException e) { wanted = new ArrayList<>(); }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> pr : list("products"))
            if (type.equals(pr.get("type")) && admits(pr, cost, days) && L(pr.get("filters")).containsAll(wanted)) found.add(pr);
        found.sort(BEST);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> pr : found) out.add(productItem(pr));
        Map<String, Object> filters = M(cat.get("filters"));
        return obj("success", "1", "productList", out, "filterArray", L(filters.get(type)));
    }

    Map<String, Object> getProductInfo(Map<String, String> p) {
        Map<String, Object> pr = product(p.getOrDefault("id", ""));
        if (pr == null) return obj("susses", "0", "message", "Продукт не найден");
        List<Object> info = new ArrayList<>();     // rows travel as JSON text inside the JSON text
        for (Object g : L(pr.get("info"))) info.add(obj("title", s(M(g), "title"), "rows", Json.write(M(g).get("rows"))));
        return obj("susses", "1", "bigImage", base + "/img/" + s(pr, "id") + "_big.png", "infoJson", Json.write(info),
                "review", reviewsFor(s(pr, "id")), "maxCost", money(d(pr, "maxCost")), "maxDay", money(d(pr, "maxDays")));
    }

    Map<String, Object> getLinkProduct(Map<String, String> p) {
        Map<String, Object> pr = product(p.getOrDefault("id", ""));
        if (pr == null) return obj("success", "0", "message", "Продукт не найден");
        return obj("success", "1", "link", s(pr, "link"), "promoCod", s(pr, "promoCod"));
    }

    // --- questionnaire

    Map<String, Object> getFildAnketa(Map<String, String> p) {
        Map<String, Object> a = null;
        for (Map<String, Object> x : list("anketas")) if (s(x, "type").equals(p.get("type"))) a = x;
        if (a == null) return obj("success", "0", "message", "Анкета не найдена");
        List<Object> pages = new ArrayList<>();
        for (Object o : L(a.get("filds"))) {
            Map<String, Object> f = M(o);
            pages.add(obj("key", s(f, "key"), "title", s(f, "title"), "image", s(f, "image"), "type", s(f, "type"),
                    "answer", Json.write(f.get("answer"))));
        }
        return obj("success", "1", "filds", pages, "nextAction", s(a, "nextAction"), "needSignature", Boolean.TRUE.equals(a.get("needSignature")));
    }

    Map<String, Object> checkResult(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (list("anketas").stream().noneMatch(a -> s(a, "type").equals(type))) return obj("susses", "0", "message", "Анкета не найдена");
        Map<String, String> ans = new HashMap<>();
        try {
            for (Object o : L(Json.parse(p.getOrDefault("answer", "[]")))) {
                Map<String, Object> a = M(o);
                if (a.get("answer") != null)
                    ans.put(s(a, "key"), a.get("answer") instanceof String ? (String) a.get("answer") : Json.write(a.get("answer")));
            }
        } catch (RuntimeException e) { /* unreadable answers: judge as if none were given */ }
        // Fields of "Text"/"accept_contact" pages arrive as JSON text [{"k":"v"},...]: flatten them too.
        Map<String, String> fields = new HashMap<>();
        for (String v : ans.values())
            if (v.startsWith("[")) try { for (Object o : L(Json.parse(v))) for (Map.Entry<String, Object> e : M(o).entrySet()) fields.put(e.getKey(), String.valueOf(e.getValue())); } catch (RuntimeException ignored) { }
        Double amount = num(ans.get("amount")), term = num(ans.get("term"));
        String employment = ans.getOrDefault("employment", "");
        Set<String> wants = new LinkedHashSet<>();
        for (String k : ans.getOrDefault("products", "").split("#")) if (!k.isEmpty()) wants.add(k);
        if (wants.isEmpty()) wants.add("card".equals(type) ? "card" : "loan");
        if ("none".equals(employment)) wants.add("work");

        List<Object> out = new ArrayList<>();
        String[][] groups = {{"loan", "Заем"}, {"card", "Кредитная карта"}, {"work", "Работа"}};
        for (String[] g : groups) {
            if (!wants.contains(g[0])) continue;
            List<Map<String, Object>> picked = new ArrayList<>();
            for (Map<String, Object> pr : list("products")) {
                if (!g[1].equals(pr.get("type"))) continue;
                boolean ok = true;
                if (g[0].equals("loan"))   // without a job only lenders that ignore credit history
                    ok = admits(pr, amount, term) && (!"none".equals(employment) || L(pr.get("filters")).contains("no_history"));
                if (g[0].equals("card"))   // banks want an income; the limit must cover the amount
                    ok = !"none".equals(employment) && (amount == null || amount <= d(pr, "maxCost"));
                if (ok) picked.add(pr);
            }
            picked.sort(BEST);
            for (Map<String, Object> pr : picked)
                out.add(obj("type", typeLabel(g[1]), "name", s(pr, "name"), "image", productImage(pr), "id", s(pr, "id"),
                        "rating", String.valueOf(d(pr, "rating"))));
        }
        String name = fields.getOrDefault("name", "").trim();
        String title = out.isEmpty() ? "Подходящих предложений не нашлось"
                : (name.isEmpty() ? "Мы" : name + ", мы") + " подобрали для вас предложений: " + out.size();
        StringBuilder desc = new StringBuilder();
        if (amount != null) desc.append("Сумма: до ").append(money(amount)).append(" руб. ");
        if (term != null) desc.append("Срок: до ").append(money(term)).append(" дн. ");
        desc.append("official".equals(employment) ? "Официальный доход повышает шансы на одобрение."
                : "unofficial".equals(employment) ? "Без подтверждения дохода выбирайте небольшие суммы."
                : "none".equals(employment) ? "Без работы банки обычно отказывают, поэтому мы добавили вакансии."
                : "Предложения отсортированы по ставке и рейтингу.");
        String tip = out.isEmpty() ? "Попробуйте уменьшить сумму или срок и пройти анкету ещё раз."
                : "Подайте заявки в 2–3 компании сразу: так выше шанс одобрения.";
        applications.add(obj("owner", "device:" + p.getOrDefault("device", ""), "type", type, "answers", ans, "dateCreate", now(), "offers", out.size()));
        return obj("susses", "1", "title", title, "description", desc.toString().trim(), "historyInfo", tip, "productList", out);
    }

    // --- payments

    Map<String, Object> paymentState(String owner, String error) {
        List<Map<String, Object>> all = new ArrayList<>(payments.getOrDefault(owner, Collections.emptyList()));
        all.sort(Comparator.comparing(m -> s(m, "datePayment")));
        List<Object> unpaid = new ArrayList<>(), paid = new ArrayList<>();
        double sumUnpaid = 0, sumPaid = 0;
        for (Map<String, Object> pay : all) {
            Map<String, Object> item = obj("id", s(pay, "id"), "cost", s(pay, "cost"), "name", s(pay, "name"), "datePayment", s(pay, "datePayment"));
            double c = num(s(pay, "cost"));
            if (Boolean.TRUE.equals(pay.get("paid"))) { paid.add(item); sumPaid += c; } else { unpaid.add(item); sumUnpaid += c; }
        }
        List<Object> analytics = Arrays.asList(
                obj("title", "К оплате", "sum", money(sumUnpaid), "color", "#E53935"),
                obj("title", "Оплачено", "sum", money(sumPaid), "color", "#43A047"),
                obj("title", "Всего", "sum", money(sumUnpaid + sumPaid), "color", "#1E88E5"));
        Map<String, Object> r = obj("susses", error == null ? "1" : "0", "pamentList", unpaid, "HistoryList", paid, "analyticsArray", analytics);
        if (error != null) r.put("message", error);
        return r;
    }

    /** Checks name/date/cost; returns an error text, or null and fills the payment. */
    static String fillPayment(Map<String, String> p, Map<String, Object> pay) {
        String date = p.getOrDefault("date", "").trim();
        Double cost = num(p.get("cost"));
        try { LocalDateTime.parse(date, SQL); } catch (DateTimeParseException e) { return "Неверная дата платежа"; }
        if (cost == null || cost < 0) return "Неверная сумма платежа";
        String name = p.getOrDefault("name", "").trim();
        pay.put("name", name.isEmpty() ? "Платёж" : name);
        pay.put("datePayment", date);
        pay.put("cost", money(cost));
        return null;
    }

    Map<String, Object> findPayment(String owner, String id, boolean paid) {
        for (Map<String, Object> pay : payments.getOrDefault(owner, Collections.emptyList()))
            if (s(pay, "id").equals(id) && paid == Boolean.TRUE.equals(pay.get("paid"))) return pay;
        return null;
    }

    Map<String, Object> createPayment(Map<String, String> p) {
        String owner = owner(p, "android_id");
        if (owner.equals("device:")) return paymentState(owner, "Нет владельца платежа");
        Map<String, Object> pay = obj("id", "", "paid", false);
        String err = fillPayment(p, pay);
        if (err != null) return paymentState(owner, err);
        pay.put("id", String.valueOf(nextPaymentId++));
        payments.computeIfAbsent(owner, k -> new ArrayList<>()).add(pay);
        return paymentState(owner, null);
    }

    Map<String, Object> editPayment(Map<String, String> p) {
        String owner = owner(p, "android_id");
        Map<String, Object> pay = findPayment(owner, p.getOrDefault("id", ""), false);
        if (pay == null) return paymentState(owner, "Платёж не найден");
        Map<String, Object> copy = new LinkedHashMap<>(pay);
        String err = fillPayment(p, copy);
        if (err == null) pay.putAll(copy);
        return paymentState(owner, err);
    }

    Map<String, Object> donePay(Map<String, String> p) {
        String owner = owner(p, "android_id");
        Map<String, Object> pay = findPayment(owner, p.getOrDefault("id", ""), false);
        if (pay == null) return paymentState(owner, "Платёж не найден");
        pay.put("paid", true);
        return paymentState(owner, null);
    }

    Map<String, Object> createConsultation(Map<String, String> p) {
        String payId = p.getOrDefault("payId", "").trim();
        if (payId.isEmpty()) return obj("susses", false, "message", "Нет номера заказа");
        return obj("susses", true);
    }

    // ---------------------------------------------------------------- minimal JSON

    /** Minimal JSON: parse to LinkedHashMap/ArrayList/String/Long/Double/Boolean/null, and write them back. */
    public static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        public static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != j.s.length()) throw j.err("trailing text");
            return v;
        }

        private RuntimeException err(String what) { return new IllegalArgumentException("JSON: " + what + " at " + i); }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private char peek() { ws(); if (i >= s.length()) throw err("unexpected end"); return s.charAt(i); }

        private void expect(char c) { if (peek() != c) throw err("expected " + c); i++; }

        private Object value() {
            char c = peek();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (peek() == '}') { i++; return m; }
                do { String k = string(); expect(':'); m.put(k, value()); } while (more('}'));
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (peek() == ']') { i++; return l; }
                do l.add(value()); while (more(']'));
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w.equals("true")); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw err("unexpected character");
            try {
                if (n.matches("-?\\d+")) try { return Long.parseLong(n); } catch (NumberFormatException e) { return Double.parseDouble(n); }
                return Double.parseDouble(n);
            } catch (NumberFormatException e) { throw err("bad number"); }
        }

        private boolean more(char close) {
            char c = peek();
            i++;
            if (c == ',') return true;
            if (c == close) return false;
            throw err("expected , or " + close);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw err("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) throw err("bad escape");
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw err("bad \\u escape");
                        try { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); } catch (NumberFormatException x) { throw err("bad \\u escape"); }
                        i += 4;
                        break;
                    default: b.append(e);     // \" \\ \/
                }
            }
        }

        public static String write(Object v) { StringBuilder b = new StringBuilder(); write(v, b); return b.toString(); }

        private static void write(Object v, StringBuilder b) {
            if (v == null) b.append("null");
            else if (v instanceof String) quote((String) v, b);
            else if (v instanceof Boolean || v instanceof Integer || v instanceof Long) b.append(v);
            else if (v instanceof Number) {
                double d = ((Number) v).doubleValue();
                b.append(Double.isFinite(d) ? String.valueOf(d) : "null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof Collection) {
                b.append('[');
                boolean first = true;
                for (Object o : (Collection<?>) v) { if (!first) b.append(','); first = false; write(o, b); }
                b.append(']');
            } else quote(v.toString(), b);
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    case '\b': b.append("\\b"); break;
                    case '\f': b.append("\\f"); break;
                    default:
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                }
            }
            b.append('"');
        }
    }
}
