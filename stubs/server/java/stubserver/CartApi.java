// Stand-in for the app's API server: charge categories, goods, per-order carts and order creation.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.ApiServer.ok;

final class CartApi {
    private final Store store;

    CartApi(Store store) {
        this.store = store;
    }

    void register(ApiServer server) {
        server.secured("system.goods.goodCateList", this::level1);
        server.secured("system.goods.goodCateList3", this::level2);
        server.secured("order.goodslists", this::search);
        server.secured("order.addItem2", this::changeInCategory);
        server.secured("order.subItem2", this::changeInCategory);
        server.secured("order.addItem3", this::changeInCart);
        server.secured("order.subItem3", this::changeInCart);
        server.secured("order.getCart2", this::cart);
        server.secured("order.clearCart", this::clear);
        server.secured("order.create", this::create);
    }

    private JsonObject level1(ApiServer.Call call) {
        if (call.body.integer("type", 0) != 1) {
            throw new ApiServer.ApiError("不支持的分类类型");
        }
        JsonArray list = new JsonArray();
        for (JsonObject cate : store.cates1) {
            list.add(Store.pick(cate, "id", "pid", "name", "img", "sort", "status", "nextname"));
        }
        return ok(list);
    }

    private JsonObject level2(ApiServer.Call call) {
        int cateId = call.body.integer("cateId", 0);
        if (call.body.integer("moregoods", 0) == 1) {
            return ok(goodsResult(cateId, cartOrder(call)));
        }
        JsonArray list = new JsonArray();
        for (JsonObject cate : store.cates2.values()) {
            if (cate.get("pid").getAsInt() == cateId) {
                list.add(Store.pick(cate, "id", "name", "img", "nextname"));
            }
        }
        return ok(list);
    }

    /** The id of the staff's order named in the body; it becomes the staff's last cart order. */
    private int cartOrder(ApiServer.Call call) {
        int orderId = Store.id(store.order(call.staffId, call.body.integer("orderId", 0)));
        store.lastCartOrder.put(call.staffId, orderId);
        return orderId;
    }

    private JsonObject goodsResult(int cateId, int orderId) {
        JsonObject cate = Store.found(store.cates2.get(cateId), "分类不存在");
        JsonArray types = new JsonArray();
        for (JsonObject type : store.types.values()) {
            if (type.get("cateId").getAsInt() == cateId) {
                types.add(store.goodsType(type, orderId, ""));
            }
        }
        return store.goodsResult(cate, types, orderId);
    }

    /** One goods type, only the goods whose name holds the keyword, counts from the last cart order. */
    private JsonObject search(ApiServer.Call call) {
        JsonObject type = Store.found(store.types.get(call.body.integer("typeId", 0)), "商品类型不存在");
        int orderId = store.lastCartOrder.getOrDefault(call.staffId, 0);
        JsonObject found = store.goodsType(type, orderId, call.body.str("keyword").trim());
        JsonArray types = new JsonArray();
        if (found.getAsJsonArray("goods").size() > 0) {
            types.add(found);
        }
        return ok(store.goodsResult(store.cates2.get(type.get("cateId").getAsInt()), types, orderId));
    }

    /** Sets the goods' count in the order's cart to the new num; answers the goods id. */
    private int applyCount(ApiServer.Call call, int orderId) {
        JsonObject item = Store.found(store.goods.get(call.body.integer("id", 0)), "商品不存在");
        store.setCount(orderId, Store.id(item), call.body.integer("num", 0));
        return Store.id(item);
    }

    private JsonObject changeInCategory(ApiServer.Call call) {
        int orderId = cartOrder(call);
        int goodsId = applyCount(call, orderId);
        int cateId = call.body.integer("cateId", 0);
        if (!store.cates2.containsKey(cateId)) {
            cateId = store.types.get(store.goods.get(goodsId).get("typeId").getAsInt()).get("cateId").getAsInt();
        }
        return ok(goodsResult(cateId, orderId));
    }

    private JsonObject changeInCart(ApiServer.Call call) {
        int orderId = cartOrder(call);
        applyCount(call, orderId);
        return ok(store.shopCar(orderId));
    }

    private JsonObject cart(ApiServer.Call call) {
        return ok(store.shopCar(cartOrder(call)));
    }

    private JsonObject clear(ApiServer.Call call) {
        int orderId = cartOrder(call);
        store.carts.remove(orderId);
        return ok(store.shopCar(orderId));
    }

    /** The sent goods become the order's service items; the order waits for warranty, the cart empties. */
    private JsonObject create(ApiServer.Call call) {
        JsonObject order = store.order(call.staffId, call.body.integer("orderId", 0));
        JsonArray items = new JsonArray();
        double sum = 0;
        for (JsonElement sent : call.body.array("goods")) {
            JsonObject item = serviceItem(new Body(sent));
            if (item != null) {
                items.add(item);
                sum += item.get("price").getAsDouble() * item.get("num").getAsInt();
            }
        }
        if (items.size() == 0) {
            throw new ApiServer.ApiError("请先选择服务项目");
        }
        order.add("orderServiceExpand", items);
        order.addProperty("totalPrice", Store.money(call.body.decimal("totalPrice", sum)));
        Store.setStatus(order, 107);
        store.carts.remove(Store.id(order));
        return ok(Store.orderInfo(order));
    }

    /** {id, name, price, num} of one sent goods (name and price from the seed when not sent), null if num < 1. */
    private JsonObject serviceItem(Body sent) {
        int num = sent.integer("num", 1);
        if (num < 1) {
            return null;
        }
        JsonObject seed = store.goods.get(sent.integer("id", 0));
        JsonObject item = new JsonObject();
        item.addProperty("id", sent.integer("id", 0));
        String name = sent.str("name");
        item.addProperty("name", name.isEmpty() && seed != null ? seed.get("name").getAsString() : name);
        double seedPrice = seed == null ? 0 : seed.get("price").getAsDouble();
        item.addProperty("price", sent.decimal("price", seedPrice));
        item.addProperty("num", num);
        return item;
    }
}
