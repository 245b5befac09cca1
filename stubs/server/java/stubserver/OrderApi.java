// Stand-in for the app's API server: the schedule, order details and order status methods.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stubserver.ApiServer.ok;

final class OrderApi {
    private static final int SCHEDULE_DAYS = 5;
    private final Store store;

    OrderApi(Store store) {
        this.store = store;
    }

    void register(ApiServer server) {
        server.secured("order.wapsorderlists", this::schedule);
        server.secured("order.details", this::details);
        server.secured("order.updatestatus", this::updateStatus);
    }

    /** The five day starts from today and that day's orders of the staff, by morning and afternoon. */
    private JsonObject schedule(ApiServer.Call call) {
        long today = Store.dayStart(System.currentTimeMillis() / 1000);
        JsonArray time = new JsonArray();
        for (int i = 0; i < SCHEDULE_DAYS; i++) {
            time.add(today + i * Store.DAY);
        }
        JsonObject data = new JsonObject();
        data.add("time", time);
        data.add("list", dayGroups(call.staffId, dayOf(call.body.longValue("date", 0), today)));
        return ok(data);
    }

    /** 0 means today; otherwise the day holding that time (seconds, or milliseconds if that large). */
    private static long dayOf(long date, long today) {
        if (date == 0) {
            return today;
        }
        return Store.dayStart(date > 100000000000L ? date / 1000 : date);
    }

    private JsonArray dayGroups(int staffId, long day) {
        JsonArray morning = new JsonArray();
        JsonArray afternoon = new JsonArray();
        for (JsonObject order : store.ordersOf(staffId)) {
            long offset = order.get("serviceTime").getAsLong() - day;
            if (offset >= 0 && offset < Store.DAY) {
                (offset < 12 * 3600 ? morning : afternoon).add(Store.scheduleInfo(order));
            }
        }
        JsonArray list = new JsonArray();
        addGroup(list, "上午", morning);
        addGroup(list, "下午", afternoon);
        return list;
    }

    private static void addGroup(JsonArray list, String title, JsonArray orders) {
        if (orders.size() > 0) {
            JsonObject group = new JsonObject();
            group.addProperty("title", title);
            group.add("data", orders);
            list.add(group);
        }
    }

    private JsonObject details(ApiServer.Call call) {
        return ok(Store.orderInfo(store.order(call.staffId, call.body.integer("orderId", 0))));
    }

    private JsonObject updateStatus(ApiServer.Call call) {
        JsonObject order = store.order(call.staffId, call.body.integer("orderId", 0));
        int status = call.body.integer("status", 0);
        Store.setStatus(order, status);
        if (status == 304) {
            // A rejected order goes back to dispatch: waiting again, and no longer this staff's.
            Store.setStatus(order, 99);
            order.addProperty("staffId", 0);
        }
        return ok(Store.orderInfo(order));
    }
}
