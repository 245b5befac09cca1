// Stand-in for the app's API server: app.init, user.*, staff.* and msg.* methods.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static stubserver.ApiServer.ok;

final class AccountApi {
    private static final int PAGE_SIZE = 20;
    private final Store store;

    AccountApi(Store store) {
        this.store = store;
    }

    void register(ApiServer server) {
        server.open("app.init", this::init);
        server.open("user.login", this::login);
        server.open("user.logout", this::logout);
        server.secured("staff.new_address", this::newAddress);
        server.secured("staff.address", this::address);
        server.secured("staff.get", this::get);
        server.secured("msg.lists", this::messages);
        server.secured("msg.read", this::read);
        server.secured("msg.delete", this::delete);
        server.secured("msg.get", this::unread);
    }

    /** A token per device (the same again for the same deviceId), its key and the config. */
    private JsonObject init(ApiServer.Call call) {
        String device = call.body.str("deviceId").trim();
        String token = device.isEmpty() ? store.newSecret() : store.deviceTokens.get(device);
        if (token == null) {
            token = store.newSecret();
            store.deviceTokens.put(device, token);
        }
        store.devices.put(device, new String[] {call.body.str("os"), call.body.str("osVersion"), call.body.str("appVersion")});
        store.tokenStaff.putIfAbsent(token, 0);
        if (!store.keys.containsKey(token)) {
            store.keys.put(token, store.newSecret());
        }
        JsonObject reply = ok(store.config.deepCopy());
        reply.addProperty("token", token);
        reply.addProperty("key", store.keys.get(token));
        return reply;
    }

    private void requireToken(ApiServer.Call call) {
        if (call.token == null || !store.tokenStaff.containsKey(call.token)) {
            throw new ApiServer.ApiError("令牌无效，请先初始化");
        }
    }

    private JsonObject login(ApiServer.Call call) {
        requireToken(call);
        JsonObject staff = Store.found(store.staffByLogin(call.body.str("mobile"), call.body.str("password")),
                "手机号或密码错误");
        store.tokenStaff.put(call.token, Store.id(staff));
        return ok(Store.staffInfo(staff));
    }

    private JsonObject logout(ApiServer.Call call) {
        requireToken(call);
        store.tokenStaff.put(call.token, 0);
        return ok(null);
    }

    private JsonObject newAddress(ApiServer.Call call) {
        String point = call.body.str("mapPoint").trim();
        if (point.isEmpty()) {
            throw new ApiServer.ApiError("位置不能为空");
        }
        store.locations.put(call.staffId, point);
        return ok(null);
    }

    private JsonObject address(ApiServer.Call call) {
        JsonObject address = new JsonObject();
        address.addProperty("address", call.body.str("address"));
        address.addProperty("mapPoint", call.body.str("mapPoint"));
        store.addresses.put(call.staffId, address);
        return ok(null);
    }

    private JsonObject get(ApiServer.Call call) {
        JsonObject staff = store.staffById(call.body.integer("id", call.staffId));
        return ok(Store.staffInfo(Store.found(staff, "员工不存在")));
    }

    private JsonObject messages(ApiServer.Call call) {
        List<JsonObject> all = store.messagesOf(call.staffId);
        int from = (Math.max(1, call.body.integer("page", 1)) - 1) * PAGE_SIZE;
        JsonArray page = new JsonArray();
        for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++) {
            page.add(Store.messageInfo(all.get(i)));
        }
        return ok(page);
    }

    private JsonObject read(ApiServer.Call call) {
        int id = call.body.integer("id", 0);
        for (JsonObject m : store.messagesOf(call.staffId)) {
            if (Store.id(m) == id) {
                m.addProperty("read", true);
                return ok(null);
            }
        }
        throw new ApiServer.ApiError("消息不存在");
    }

    private JsonObject delete(ApiServer.Call call) {
        List<Integer> ids = call.body.ints("id");
        if (ids.isEmpty()) {
            throw new ApiServer.ApiError("请选择要删除的消息");
        }
        store.messages.removeIf(m -> m.get("staffId").getAsInt() == call.staffId && ids.contains(Store.id(m)));
        return ok(null);
    }

    private JsonObject unread(ApiServer.Call call) {
        int num = 0;
        for (JsonObject m : store.messagesOf(call.staffId)) {
            if (!m.get("read").getAsBoolean()) {
                num++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("num", num);
        return ok(data);
    }
}
