/*
 * Tests how charge items are picked for an order: from order details through two category lists
 * into the goods screen, with its cart bar, search, cart panel and order placement, all against
 * the server. open() walks every screen of that path and keeps the first three in fields, so a
 * test can later check that they all finished. bar() flattens the bottom bar into one comparable
 * line, and cart() reads the same cart back from the server. Each test logs in first as staff
 * 13800000001.
 */
package com.raltalor.maintenance.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raltalor.maintenance.business.ui.ChooseCateListActivity;
import com.raltalor.maintenance.business.ui.ChooseTwoCateListActivity;
import com.raltalor.maintenance.business.ui.NewClassificationListActivity;
import com.raltalor.maintenance.business.ui.OrderDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ChargeItemsTest extends ServerTestCase {

    /**
     * View ids of the plus and minus buttons inside a goods row or cart panel row.
     */
    private static final int PLUS = R.id.item_class_goods_plus, MINUS = R.id.item_class_goods_minus;
    /**
     * Expected bar lines: round count, total, selected count, button text and "red". ONE is one
     * 80.0 item, TWO is two of it, and THREE adds a 120.0 item: 2 × 80.0 + 120.0 = 280.0.
     */
    private static final String NONE = "共计￥0元 已选0件 选择", ONE = "1 共计￥80.0元 已选1件 下单 red",
            TWO = "2 共计￥160.0元 已选2件 下单 red", THREE = "3 共计￥280.0元 已选3件 下单 red";
    private OrderDetailsActivity details;
    /**
     * Set by open() on each call, so they always refer to the latest path opened.
     */
    private Activity level1, level2;

    @Before
    public void login() {
        loginAs("13800000001");
    }

    @Test
    public void chargesOpenTheCategoryListsThenTheGoods() {
        // First level-one row, then the second level-two row; the goods screen receives cateId 12
        // and the order id through its intent.
        Activity a = open(103, 0, 1);
        assertEquals("选择收费分类\n家电维修\n水电维修\n门窗维修\n", texts(level1.getWindow().getDecorView()));
        assertEquals("家电维修\n空调\n洗衣机\n", texts(level2.getWindow().getDecorView()));
        assertEquals(12, a.getIntent().getIntExtra("cateId", 0));
        assertEquals(103, a.getIntent().getIntExtra("orderId", 0));
    }

    @Test
    public void plusAndMinusSetTheCartAndTheTotals() {
        Activity a = open(103, 0, 0);
        ListView types = a.findViewById(R.id.class_list), goods = a.findViewById(R.id.goods_list);
        assertEquals("清洗保养\n空调维修\n", texts(types));
        assertEquals("挂机清洗 柜机清洗", names(goods));
        assertEquals(NONE, bar(a));
        // Goods rows start at position 1 because names() shows only two names; position 0 holds no
        // goods name.
        press(a, goods, 1, PLUS, ONE);
        press(a, goods, 1, PLUS, TWO);
        press(a, goods, 2, PLUS, THREE);
        // Server cart after the three presses: 3 items for 280.0, with goods 1111 twice and goods
        // 1112 once.
        assertEquals("3 280.0 1111x2 1112x1", cart(103));
        // The type list gains the selected count under the type that holds the chosen goods.
        waitFor(() -> "清洗保养\n3\n空调维修\n".equals(texts(types)));
        // A new screen with the same intent loads the cart from the server, so it shows THREE
        // without any presses.
        Activity b = Robolectric.buildActivity(NewClassificationListActivity.class, a.getIntent()).setup().get();
        waitFor(() -> THREE.equals(bar(b)));
        goods = b.findViewById(R.id.goods_list);
        assertEquals("挂机清洗\n￥80.0\n−\n2\n+\n", texts(row(goods, 1)));
        press(b, goods, 2, MINUS, TWO);
        press(b, goods, 1, MINUS, ONE);
        press(b, goods, 1, MINUS, NONE);
        // Pressing minus down to zero empties the server cart completely.
        assertEquals("0 0.0", cart(103));
    }

    @Test
    public void levelTwoWithoutGoodsToastsAndCloses() {
        // The third level-two row has no goods, so the goods screen toasts that there is no data
        // and closes.
        Activity a = open(103, 2, 2);
        waitForToast("暂无数据");
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchReplacesTheTypesGoodsAndStaysWithIt() {
        Activity a = open(103, 0, 0);
        ListView types = a.findViewById(R.id.class_list), goods = a.findViewById(R.id.goods_list);
        EditText key = a.findViewById(R.id.edit_text);
        String found = "更换电容 更换遥控器";
        // Type 1 lists three goods; searching for the key narrows them to the two that match.
        chooseType(types, goods, 1, "空调加氟 更换电容 更换遥控器");
        key.setText("更换");
        a.findViewById(R.id.search_image).performClick();
        waitFor(() -> found.equals(names(goods)));
        // Switching to another type clears the search box, and switching back restores both the
        // key and the matching results.
        chooseType(types, goods, 0, "挂机清洗 柜机清洗");
        assertEquals("", key.getText().toString());
        chooseType(types, goods, 1, found);
        assertEquals("更换", key.getText().toString());
        key.setText("没有这个");
        a.findViewById(R.id.search_image).performClick();
        waitForToast(string(R.string.msg_error_nodata));
        // A search with no match toasts and leaves the previous results in place.
        assertEquals(found, names(goods));
    }

    @Test
    public void cartPanelChangesAndClearsTheCart() {
        Activity a = open(103, 0, 0);
        ListView goods = a.findViewById(R.id.goods_list), panel = a.findViewById(R.id.shopping_goods_list);
        View pop = a.findViewById(R.id.pop_layout), back = a.findViewById(R.id.title_left);
        press(a, goods, 1, PLUS, ONE);
        openPanel(a, panel);
        assertEquals("挂机清洗", names(panel));
        // Changes made in the panel update the same cart: the panel total shows 160.0 and the
        // server cart shows goods 1111 twice.
        press(a, panel, 0, PLUS, TWO);
        assertEquals("共计￥160.0元\n已选2件\n", texts((View) a.findViewById(R.id.allprice2).getParent()));
        assertEquals("2 160.0 1111x2", cart(103));
        press(a, panel, 0, MINUS, ONE);
        // While the panel is open, back only closes the panel; the screen stays open.
        back.performClick();
        assertEquals(View.GONE, pop.getVisibility());
        assertFalse(a.isFinishing());
        // Adds the 120.0 item to the single 80.0 one: 80.0 + 120.0 = 200.0 over 2 items.
        press(a, goods, 2, PLUS, "2 共计￥200.0元 已选2件 下单 red");
        openPanel(a, panel);
        assertEquals("挂机清洗 柜机清洗", names(panel));
        // The clear button empties the server cart, closes the panel and removes the counts from
        // both lists.
        a.findViewById(R.id.chick_order2).performClick();
        waitFor(() -> NONE.equals(bar(a)));
        assertEquals(View.GONE, pop.getVisibility());
        assertEquals("0 0.0", cart(103));
        assertEquals("清洗保养\n空调维修\n", texts(a.findViewById(R.id.class_list)));
        assertEquals("挂机清洗\n￥80.0\n+\n", texts(row(goods, 1)));
        back.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cartTapAfterAFailedLoadOpensNothing() throws InterruptedException {
        // The server is unreachable only while the screen loads; the finally block restores it so
        // that later tests reach the live server.
        System.setProperty("api.server", "http://127.0.0.1:1");
        Activity a;
        try {
            a = Robolectric.buildActivity(NewClassificationListActivity.class, new Intent().putExtra("orderId", 103)).setup().get();
            waitForToast(string(R.string.msg_error));
        } finally {
            System.setProperty("api.server", "http://127.0.0.1:" + server.getPort());
        }
        a.findViewById(R.id.shopping_cart_layout).performClick();
        // The real sleep and the drain give a panel time to appear before the test asserts that
        // none did.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(View.GONE, a.findViewById(R.id.pop_layout).getVisibility());
    }

    @Test
    public void placingTheOrderChargesItAndReopensItsDetails() {
        // Puts order 107 in status 105 first; once the order is placed, the details call must
        // report status 107.
        call("order.updatestatus", "{\"orderId\":107,\"status\":105}");
        Activity a = open(107, 0, 0);
        ListView goods = a.findViewById(R.id.goods_list);
        press(a, goods, 1, PLUS, ONE);
        press(a, goods, 2, PLUS, "2 共计￥200.0元 已选2件 下单 red");
        View order = a.findViewById(R.id.chick_order);
        // The first submission fails with an error toast, and the screen must stay open so the
        // user can retry.
        System.setProperty("api.server", "http://127.0.0.1:1");
        try {
            order.performClick();
            waitForToast(string(R.string.msg_error));
        } finally {
            System.setProperty("api.server", "http://127.0.0.1:" + server.getPort());
        }
        assertFalse(a.isFinishing());
        // The second submission finishes this screen and all three screens opened before it, then
        // starts a fresh details screen that lists both charged items ×1.
        order.performClick();
        waitFor(a::isFinishing);
        assertTrue(details.isFinishing() && level1.isFinishing() && level2.isFinishing());
        assertEquals(107, call("order.details", "{\"orderId\":107}").getAsJsonObject("data").get("status").getAsInt());
        Intent next = nextStarted(a);
        Activity d = Robolectric.buildActivity(OrderDetailsActivity.class, next).setup().get();
        waitFor(() -> d.findViewById(R.id.lv_service) != null
                && "挂机清洗\n￥80.0\n×1\n柜机清洗\n￥120.0\n×1\n".equals(texts(d.findViewById(R.id.lv_service))));
    }

    /** Empties the order's cart, then: its details → 选择收费项目 → level-one row → level-two row. */
    private Activity open(int orderId, int one, int two) {
        // Clears the cart first, so counts and totals start at zero whatever an earlier test left.
        call("order.clearCart", "{\"orderId\":" + orderId + "}");
        details = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent().putExtra("orderId", orderId)).setup().get();
        TextView commit = details.findViewById(R.id.btn_commit);
        // The button shows this text only once the details have loaded, and only then does
        // clicking it open the first category list.
        waitFor(() -> "选择收费项目".contentEquals(commit.getText()));
        commit.performClick();
        // The details screen starts the list for a result, so it is read from the for-result
        // queue.
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
        level1 = Robolectric.buildActivity(ChooseCateListActivity.class, intent).setup().get();
        level2 = Robolectric.buildActivity(ChooseTwoCateListActivity.class, tap(level1, one)).setup().get();
        return Robolectric.buildActivity(NewClassificationListActivity.class, tap(level2, two)).setup().get();
    }

    private static Intent tap(Activity a, int position) {
        ListView list = a.findViewById(R.id.new_goods_cate_list);
        // Clicks the row, then returns the intent that the click started, which the next screen is
        // built from.
        list.performItemClick(row(list, position), position, position);
        return nextStarted(a);
    }

    private static View row(ListView list, int position) {
        // getChildAt counts visible children, so a position matches the adapter position only
        // while the list is scrolled to its top.
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static void chooseType(ListView types, ListView goods, int position, String names) {
        types.performItemClick(row(types, position), position, position);
        waitFor(() -> names.equals(names(goods)));
    }

    private static void openPanel(Activity a, ListView panel) {
        a.findViewById(R.id.shopping_cart_layout).performClick();
        waitFor(() -> a.findViewById(R.id.pop_layout).getVisibility() == View.VISIBLE && panel.getChildCount() > 0);
    }

    private static void press(Activity a, ListView list, int position, int button, String bar) {
        // Clicks the button inside one row, then waits until the bar shows the expected line.
        row(list, position).findViewById(button).performClick();
        waitFor(() -> bar.equals(bar(a)));
    }

    /** Round count if shown, 共计, 已选, button, and "red" for a red button. */
    private static String bar(Activity a) {
        // Red is decided by the resource id the button's background was created from.
        boolean red = shadowOf(a.findViewById(R.id.chick_order).getBackground()).getCreatedFromResId() == R.drawable.corners_order_red;
        return (texts(a.findViewById(R.id.shopping_cart_layout)) + (red ? "red" : "")).replace('\n', ' ').trim();
    }

    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_class_goods_name);
            // Rows without a name view add nothing, so header rows do not shift the result.
            sb.append(name == null ? "" : " " + name.getText());
        }
        return sb.toString().trim();
    }

    /** On the server: amount, price, goods id x count. */
    private static String cart(int orderId) {
        JsonObject data = call("order.getCart2", "{\"orderId\":" + orderId + "}").getAsJsonObject("data");
        // JsonElement's toString prints values as they appear in the JSON, which gives lines such
        // as "3 280.0 1111x2 1112x1".
        String cart = data.get("totalAmount") + " " + data.get("totalPrice");
        for (JsonElement item : data.getAsJsonArray("items")) {
            cart += " " + item.getAsJsonObject().get("id") + "x" + item.getAsJsonObject().get("num");
        }
        return cart;
    }
}
