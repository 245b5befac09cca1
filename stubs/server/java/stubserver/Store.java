// Stand-in for the app's API server: the state it keeps in memory, loaded from the seed data in stubdata/.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    static final long DAY = 86400L;
    private static final long GMT8 = 8 * 3600L;
    private static final Map<Integer, String> STATUS = new HashMap<>();

    static {
        String[] table = {"99 待接单", "102 已接单", "103 已接单", "104 待服务", "105 服务中", "107 待保修",
                "108 保修服务中", "109 已完成", "304 已拒绝", "305 已挂起", "306 保修挂起"};
        for (String row : table) {
            String[] parts = row.split(" ");
            STATUS.put(Integer.parseInt(parts[0]), parts[1]);
        }
    }

    final JsonObject config = load("config");
    final List<JsonObject> staff = items("staff");
    final List<JsonObject> messages = items("messages");
    final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    final List<JsonObject> cates1 = new ArrayList<>();
    final Map<Integer, JsonObject> cates2 = new LinkedHashMap<>();
    final Map<Integer, JsonObject> types = new LinkedHashMap<>();
    final Map<Integer, JsonObject> goods = new LinkedHashMap<>();

    final Map<String, String> deviceTokens = new HashMap<>();
    /** What each device sent to app.init: os, osVersion, appVersion. */
    final Map<String, String[]> devices = new HashMap<>();
    final Map<String, String> keys = new HashMap<>();
    /** token -> staff id, 0 while nobody is logged in with it. */
    final Map<String, Integer> tokenStaff = new HashMap<>();
    /** order id -> (goods id -> count), in the order the goods were added. */
    final Map<Integer, Map<Integer, Integer>> carts = new HashMap<>();
    final Map<Integer, Integer> lastCartOrder = new HashMap<>();
    final Map<Integer, String> locations = new HashMap<>();
    final Map<Integer, JsonObject> addresses = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store() {
        config.remove("about");
        loadOrders(dayStart(System.currentTimeMillis() / 1000));
        for (JsonObject cate1 : items("goods")) {
            loadCategory(cate1);
        }
    }

    // ---- seed loading

    private static JsonObject load(String name) {
        InputStream in = Store.class.getClassLoader().getResourceAsStream("stubdata/" + name + ".json");
        if (in == null) {
            throw new IllegalStateException("missing seed data stubdata/" + name + ".json");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<JsonObject> items(String name) {
        return objects(load(name).get("items"));
    }

    static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private void loadOrders(long today) {
        for (JsonObject order : items("orders")) {
            String[] hm = order.remove("time").getAsString().split(":");
            long day = today + order.remove("day").getAsLong() * DAY;
            order.addProperty("serviceTime", day + Long.parseLong(hm[0]) * 3600 + Long.parseLong(hm[1]) * 60);
            setStatus(order, order.get("status").getAsInt());
            orders.put(id(order), order);
        }
    }

    private void loadCategory(JsonObject cate1) {
        for (JsonObject cate2 : objects(cate1.remove("children"))) {
            cate2.addProperty("pid", id(cate1));
            cates2.put(id(cate2), cate2);
            for (JsonObject type : objects(cate2.remove("types"))) {
                type.addProperty("cateId", id(cate2));
                types.put(id(type), type);
                for (JsonObject item : objects(type.get("goods"))) {
                    item.addProperty("typeId", id(type));
                    item.addProperty("personalDeduct", 0);
                    item.addProperty("companyDeduct", 0);
                    goods.put(id(item), item);
                }
            }
        }
        cates1.add(cate1);
    }

    // ---- small helpers

    static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    static long dayStart(long seconds) {
        return Math.floorDiv(seconds + GMT8, DAY) * DAY - GMT8;
    }

    static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** A copy of the named fields only, in that order. */
    static JsonObject pick(JsonObject src, String... fields) {
        JsonObject out = new JsonObject();
        for (String field : fields) {
            if (src.has(field)) {
                out.add(field, src.get(field).deepCopy());
            }
        }
        return out;
    }

    static <T> T found(T value, String msg) {
        if (value == null) {
            throw new ApiServer.ApiError(msg);
        }
        return value;
    }

    String newSecret() {
        return new BigInteger(128, random).toString(16);
    }

    // ---- staff and messages

    JsonObject staffById(int id) {
        for (JsonObject s : staff) {
            if (id(s) == id) {
                return s;
            }
        }
        return null;
    }

    JsonObject staffByLogin(String mobile, String password) {
        for (JsonObject s : staff) {
            if (s.get("mobile").getAsString().equals(mobile.trim()) && s.get("password").getAsString().equals(password)) {
                return s;
            }
        }
        return null;
    }

    static JsonObject staffInfo(JsonObject s) {
        return pick(s, "id", "name", "mobile", "avatar", "province", "seller");
    }

    /** The staff's messages, newest first. */
    List<JsonObject> messagesOf(int staffId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : messages) {
            if (m.get("staffId").getAsInt() == staffId) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject m) -> m.get("sendTime").getAsLong())
                .thenComparingInt(Store::id).reversed());
        return out;
    }

    static JsonObject messageInfo(JsonObject m) {
        return pick(m, "id", "title", "content", "sendTime");
    }

    // ---- orders

    /** The staff's own order, else code 1 订单不存在. */
    JsonObject order(int staffId, int orderId) {
        JsonObject order = orders.get(orderId);
        if (order == null || order.get("staffId").getAsInt() != staffId) {
            throw new ApiServer.ApiError("订单不存在");
        }
        return order;
    }

    List<JsonObject> ordersOf(int staffId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (o.get("staffId").getAsInt() == staffId) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparingLong(o -> o.get("serviceTime").getAsLong()));
        return out;
    }

    static void setStatus(JsonObject order, int status) {
        String name = found(STATUS.get(status), "订单状态无效: " + status);
        order.addProperty("status", status);
        order.addProperty("statusName", name);
    }

    static JsonObject orderInfo(JsonObject o) {
        return pick(o, "id", "code", "status", "statusName", "username", "mobile", "address", "mapPoint",
                "serviceTime", "buyRemark", "priceType", "totalPrice", "barcode", "orderServiceExpand");
    }

    static JsonObject scheduleInfo(JsonObject o) {
        return pick(o, "id", "code", "username", "address", "statusName", "serviceTime");
    }

    // ---- goods and carts

    Map<Integer, Integer> cartOf(int orderId) {
        Map<Integer, Integer> cart = carts.get(orderId);
        return cart == null ? Collections.<Integer, Integer>emptyMap() : cart;
    }

    void setCount(int orderId, int goodsId, int num) {
        Map<Integer, Integer> cart = carts.computeIfAbsent(orderId, k -> new LinkedHashMap<>());
        if (num > 0) {
            cart.put(goodsId, num);
        } else {
            cart.remove(goodsId);
        }
    }

    static JsonObject orderGoods(JsonObject item, int orderId, int num) {
        JsonObject out = pick(item, "id");
        out.addProperty("orederId", orderId);
        for (Map.Entry<String, JsonElement> e : pick(item, "typeId", "name", "price", "marketPrice").entrySet()) {
            out.add(e.getKey(), e.getValue());
        }
        out.addProperty("num", num);
        out.add("personalDeduct", item.get("personalDeduct"));
        out.add("companyDeduct", item.get("companyDeduct"));
        return out;
    }

    /** GoodsType with the goods whose name holds the keyword, their counts from the order's cart. */
    JsonObject goodsType(JsonObject type, int orderId, String keyword) {
        JsonArray list = new JsonArray();
        int num = 0;
        for (JsonObject item : objects(type.get("goods"))) {
            if (item.get("name").getAsString().toLowerCase().contains(keyword.toLowerCase())) {
                int count = cartOf(orderId).getOrDefault(id(item), 0);
                list.add(orderGoods(item, orderId, count));
                num += count;
            }
        }
        JsonObject out = pick(type, "id", "name");
        out.add("goods", list);
        out.addProperty("num", num);
        out.addProperty("count", list.size());
        out.addProperty("chickstatus", 0);
        out.addProperty("search", keyword);
        return out;
    }

    /** GoodsResult of a level-two category holding the given goods types, with the order's cart totals. */
    JsonObject goodsResult(JsonObject cate2, JsonArray goodsTypes, int orderId) {
        JsonObject out = pick(cate2, "id", "name", "img", "pid", "sort", "status");
        out.add("goods", goodsTypes);
        addTotals(out, orderId);
        return out;
    }

    void addTotals(JsonObject target, int orderId) {
        int amount = 0;
        double price = 0;
        for (Map.Entry<Integer, Integer> e : cartOf(orderId).entrySet()) {
            amount += e.getValue();
            price += e.getValue() * goods.get(e.getKey()).get("price").getAsDouble();
        }
        target.addProperty("totalAmount", amount);
        target.addProperty("totalPrice", money(price));
    }

    JsonObject shopCar(int orderId) {
        JsonArray items = new JsonArray();
        for (Map.Entry<Integer, Integer> e : cartOf(orderId).entrySet()) {
            items.add(orderGoods(goods.get(e.getKey()), orderId, e.getValue()));
        }
        JsonObject out = new JsonObject();
        addTotals(out, orderId);
        out.add("items", items);
        return out;
    }
}
