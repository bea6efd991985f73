/*
 * Stand-in for the bus company's server, which can't be had here: a small HTTP server on this
 * machine's loopback that serves the paths of HiService that the app calls. It keeps its state in
 * memory, starting from stubs/seed.json, and works out every answer from that state and the
 * request. Replies use the envelope that HICallback reads: {"code": 200, "message", "data"}, or a
 * refusal with another code and its message. Not the real server; see README.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusServer {
    public static final String ROOT = "/GGCX/";
    public static final int OK = 200;
    /** Order states: booked, and boarded (DriveAdapter.STATE_BOARDED). */
    public static final String BOOKED = "1", BOARDED = "2";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final HttpServer http;
    /** The whole state: the seed's lists, with the orders and bus states as they are now. */
    public final JsonObject state;
    private int orderCount;

    /** Refuses a request with a code and a message for the driver. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public BusServer(Path seed) throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray orders = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            String date = o.remove("date").getAsString();
            JsonObject bus = find("buses", "busId", o.get("busId").getAsString(), "车辆不存在");
            JsonObject line = find("lines", "lineId", bus.get("lineId").getAsString(), "线路不存在");
            LocalDate day = date.equals("today") ? LocalDate.now() : LocalDate.parse(date);
            orders.add(newOrder(line, day, bus, o.get("publisher").getAsString(), o.get("phone").getAsString(),
                    o.get("origin").getAsString(), o.get("destination").getAsString(), o.get("peopleNum").getAsInt(),
                    price(line).multiply(new BigDecimal(o.get("peopleNum").getAsInt())), begin(line, day)));
        }
        state.add("orders", orders);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(ROOT + "app/", this::handle);
    }

    /** Starts on a free port of the loopback, with the seed of this folder, as the README says. */
    public static BusServer start() throws IOException {
        BusServer server = new BusServer(Paths.get("stubs", "seed.json"));
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL for the app's "hi.api.url" setting. */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + ROOT;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath().substring((ROOT + "app/").length());
        JsonObject reply = new JsonObject();
        try {
            JsonElement data = answer(path, q);
            reply.addProperty("code", OK);
            reply.addProperty("message", "成功");
            reply.add("data", data);
        } catch (Refusal r) {
            reply.addProperty("code", r.code);
            reply.addProperty("message", r.getMessage());
        } catch (RuntimeException e) {
            reply.addProperty("code", 400);
            reply.addProperty("message", "请求有误：" + e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(String path, Map<String, String> q) {
        switch (path) {
            case "dValidPassByPhone.ap":
                return login(need(q, "ownerPhone"), need(q, "ownerPassword"), need(q, "busPlate"));
            case "findUrl.ap":
                return state.get("imageUrl");
            case "getVersionInfo.ap": {
                JsonObject version = state.getAsJsonObject("version");
                int sent = Integer.parseInt(need(q, "versionCode"));
                return version.get("versionCode").getAsInt() > sent ? version : JsonNull.INSTANCE;
            }
            case "checkDict.ap":
                return state.get("states");
            case "updateBusState.ap": {
                JsonObject bus = find("buses", "busId", need(q, "busId"), "车辆不存在");
                String runState = need(q, "runState");
                find("states", "value", runState, "车辆状态有误");
                bus.addProperty("runState", runState);
                return JsonNull.INSTANCE;
            }
            case "getLineSite.ap":
                return lineSites(need(q, "busId"), q.getOrDefault("lineId", ""), need(q, "time"));
            case "getOrderList.ap":
                return orderList(shiftOrders(need(q, "shiftId"), need(q, "busId")));
            case "updateOrderState.ap": {
                JsonObject order = find("orders", "orderId", need(q, "orderId"), "订单不存在");
                if (order.get("state").getAsString().equals(BOARDED)) {
                    throw new Refusal(400, "该订单已验票");
                }
                order.addProperty("state", BOARDED);
                return JsonNull.INSTANCE;
            }
            case "insertPeopel.ap":
                return addOrder(q);
            case "getBusOrderTotel.ap":
                return records(need(q, "busId"), q.getOrDefault("lineId", ""), need(q, "beginTime"),
                        Integer.parseInt(need(q, "page")), Integer.parseInt(need(q, "row")));
            case "getOrderListByShiftId.ap": {
                List<JsonObject> orders = shiftOrders(need(q, "shiftId"), need(q, "busId"));
                JsonObject detail = new JsonObject();
                detail.add("orderList", orderList(orders));
                detail.addProperty("peopleNumCount", String.valueOf(people(orders)));
                detail.addProperty("totalShiftCount", money(income(orders)));
                return detail;
            }
            default:
                throw new Refusal(404, "接口不存在：" + path);
        }
    }

    private JsonObject login(String phone, String password, String plate) {
        JsonObject driver = find("drivers", "ownerPhone", phone, "该手机号未注册");
        if (!driver.get("ownerPassword").getAsString().equals(password)) {
            throw new Refusal(401, "密码错误");
        }
        JsonObject bus = find("buses", "busId", driver.get("busId").getAsString(), "车辆不存在");
        if (!bus.get("busPlate").getAsString().equals(plate)) {
            throw new Refusal(401, "车牌号与司机不符");
        }
        JsonObject user = new JsonObject();
        for (String key : new String[]{"ownerPhone", "ownerPassword", "owner", "busId"}) {
            user.add(key, driver.get(key));
        }
        for (String key : new String[]{"busPlate", "busTypeName", "lineId", "runState"}) {
            user.add(key, bus.get(key));
        }
        String lineId = bus.get("lineId").getAsString();
        user.addProperty("lineName", lineId.isEmpty() ? "" : find("lines", "lineId", lineId, "线路不存在").get("lineName").getAsString());
        user.addProperty("shiftId", lineId.isEmpty() ? "" : lineId + "-" + LocalDate.now().format(DAY));
        user.add("runStateName", find("states", "value", bus.get("runState").getAsString(), "车辆状态有误").get("dictName"));
        user.addProperty("isLogin", false);
        return user;
    }

    /** The stations of the bus's line, each with that day's shift; none where the bus has no line that day. */
    private JsonArray lineSites(String busId, String lineId, String time) {
        JsonObject bus = find("buses", "busId", busId, "车辆不存在");
        String busLine = bus.get("lineId").getAsString();
        JsonArray sites = new JsonArray();
        LocalDate day = LocalDate.parse(time);
        if (busLine.isEmpty() || !(lineId.isEmpty() || lineId.equals(busLine))) {
            return sites;
        }
        JsonObject line = find("lines", "lineId", busLine, "线路不存在");
        if (day.isBefore(LocalDate.parse(line.get("since").getAsString()))) {
            return sites;
        }
        int order = 1;
        for (JsonElement e : line.getAsJsonArray("sites")) {
            JsonObject site = e.getAsJsonObject().deepCopy();
            site.addProperty("lineId", busLine);
            site.addProperty("relId", busLine + "-" + site.get("siteId").getAsString());
            site.addProperty("siteOrder", order++);
            site.addProperty("upordown", "0");
            site.addProperty("shiftId", busLine + "-" + day.format(DAY));
            site.add("pay", line.get("pay"));
            site.addProperty("beginTime", LocalDateTime.of(day, departure(line)).format(MINUTE));
            sites.add(site);
        }
        return sites;
    }

    private JsonElement addOrder(Map<String, String> q) {
        String shiftId = need(q, "shiftId");
        JsonObject line = shiftLine(shiftId);
        JsonObject bus = find("buses", "busId", need(q, "orderBus"), "车辆不存在");
        String lineId = q.getOrDefault("lineId", "");
        if (!bus.get("lineId").getAsString().equals(line.get("lineId").getAsString())
                || !(lineId.isEmpty() || lineId.equals(line.get("lineId").getAsString()))) {
            throw new Refusal(400, "该车辆不跑此线路");
        }
        int people = Integer.parseInt(need(q, "peopleNum"));
        if (people < 1) {
            throw new Refusal(400, "乘车人数有误");
        }
        LocalDate day = LocalDate.parse(shiftId.substring(shiftId.length() - 8), DAY);
        long publishTime = millis(LocalDateTime.parse(need(q, "publishTime"), MINUTE));
        JsonObject order = newOrder(line, day, bus, q.getOrDefault("contact", ""), q.getOrDefault("contactPhone", ""),
                need(q, "origin"), need(q, "destination"), people, new BigDecimal(need(q, "totalPay")), publishTime);
        state.getAsJsonArray("orders").add(order);
        return order.get("orderId");
    }

    private JsonObject newOrder(JsonObject line, LocalDate day, JsonObject bus, String publisher, String phone,
                                String origin, String destination, int people, BigDecimal pay, long publishTime) {
        List<String> names = new ArrayList<>();
        for (JsonElement site : line.getAsJsonArray("sites")) {
            names.add(site.getAsJsonObject().get("siteName").getAsString());
        }
        if (names.indexOf(origin) < 0 || names.indexOf(origin) >= names.indexOf(destination)) {
            throw new Refusal(400, "上下车站点有误");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "O" + (++orderCount));
        order.addProperty("shiftId", line.get("lineId").getAsString() + "-" + day.format(DAY));
        order.add("orderBus", bus.get("busId"));
        order.add("busType", bus.get("busTypeName"));
        order.addProperty("publisher", publisher);
        order.addProperty("phone", phone);
        order.addProperty("origin", origin);
        order.addProperty("destination", destination);
        order.addProperty("peopleNum", people);
        order.addProperty("totalPay", pay);
        order.addProperty("state", BOOKED);
        order.addProperty("publishTime", publishTime);
        order.addProperty("shiftName", line.get("lineName").getAsString() + " " + departure(line));
        order.add("shift_name", order.get("shiftName"));
        return order;
    }

    /** The bus's shifts with orders in the month asked for, newest first, a page of them with the month's income. */
    private JsonObject records(String busId, String lineId, String month, int page, int row) {
        YearMonth ym = YearMonth.parse(month);
        Map<String, List<JsonObject>> shifts = new LinkedHashMap<>();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            String shiftId = o.get("shiftId").getAsString();
            if (o.get("orderBus").getAsString().equals(busId) && (lineId.isEmpty() || shiftId.startsWith(lineId + "-"))
                    && YearMonth.from(LocalDate.parse(shiftId.substring(shiftId.length() - 8), DAY)).equals(ym)) {
                shifts.computeIfAbsent(shiftId, k -> new ArrayList<>()).add(o);
                all.add(o);
            }
        }
        List<String> ids = new ArrayList<>(shifts.keySet());
        ids.sort(Comparator.comparing((String id) -> id.substring(id.length() - 8)).reversed());
        JsonArray rows = new JsonArray();
        int seats = find("buses", "busId", busId, "车辆不存在").get("seats").getAsInt();
        for (String id : ids.subList(Math.min(ids.size(), (page - 1) * row), Math.min(ids.size(), page * row))) {
            JsonObject line = shiftLine(id);
            List<JsonObject> orders = shifts.get(id);
            long begin = begin(line, LocalDate.parse(id.substring(id.length() - 8), DAY));
            JsonObject shift = new JsonObject();
            shift.addProperty("shiftId", id);
            shift.add("shiftName", orders.get(0).get("shiftName"));
            shift.addProperty("beginTime", begin);
            shift.addProperty("publishTime", begin);
            shift.addProperty("isDel", "0");
            shift.addProperty("peopleNumCount", people(orders));
            shift.addProperty("remainSites", seats - people(orders));
            shift.addProperty("shift_time", departure(line).getHour() * 60 + departure(line).getMinute());
            shift.addProperty("totalShiftCount", money(income(orders)));
            shift.addProperty("type", "1");
            rows.add(shift);
        }
        JsonObject total = new JsonObject();
        total.add("shift", rows);
        total.addProperty("totalCount", money(income(all)));
        JsonObject list = new JsonObject();
        JsonArray wrapper = new JsonArray();
        wrapper.add(total);
        list.add("rows", wrapper);
        list.addProperty("total", ids.size());
        return list;
    }

    private List<JsonObject> shiftOrders(String shiftId, String busId) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("shiftId").getAsString().equals(shiftId) && o.get("orderBus").getAsString().equals(busId)) {
                orders.add(o);
            }
        }
        return orders;
    }

    private static JsonArray orderList(List<JsonObject> orders) {
        JsonArray list = new JsonArray();
        orders.forEach(list::add);
        return list;
    }

    private JsonObject shiftLine(String shiftId) {
        int dash = shiftId.lastIndexOf('-');
        JsonObject line = find("lines", "lineId", dash < 0 ? shiftId : shiftId.substring(0, dash), "班次不存在");
        if (LocalDate.parse(shiftId.substring(dash + 1), DAY).isBefore(LocalDate.parse(line.get("since").getAsString()))) {
            throw new Refusal(404, "班次不存在");
        }
        return line;
    }

    private static int people(List<JsonObject> orders) {
        int n = 0;
        for (JsonObject o : orders) {
            n += o.get("peopleNum").getAsInt();
        }
        return n;
    }

    private static BigDecimal income(List<JsonObject> orders) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject o : orders) {
            sum = sum.add(o.get("totalPay").getAsBigDecimal());
        }
        return sum;
    }

    private static String money(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    private static BigDecimal price(JsonObject line) {
        return new BigDecimal(line.get("pay").getAsString());
    }

    private static LocalTime departure(JsonObject line) {
        return LocalTime.parse(line.get("time").getAsString());
    }

    private static long begin(JsonObject line, LocalDate day) {
        return millis(LocalDateTime.of(day, departure(line)));
    }

    private static long millis(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private JsonObject find(String list, String key, String value, String missing) {
        for (JsonElement e : state.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new Refusal(404, missing);
    }

    private static String need(Map<String, String> q, String key) {
        String value = q.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(400, "缺少参数 " + key);
        }
        return value;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }
}
