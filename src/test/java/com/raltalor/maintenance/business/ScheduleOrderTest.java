/*
 * Robolectric tests that drive the schedule tab of MainActivity and the order screen
 * OrderDetailsActivity against the local API server that ServerTestCase starts. Each test logs in
 * as the same staff, opens a screen, clicks views, and uses waitFor to idle the main looper until
 * the server's answer shows. It then checks what the screen reads through texts, values and
 * buttons, and checks the stored order through call("order.details"). The tap helper pairs each
 * click with the expected button texts and the order status that must follow on the server.
 */
package com.raltalor.maintenance.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raltalor.maintenance.business.model.OrderInfo;
import com.raltalor.maintenance.business.ui.ChooseCateListActivity;
import com.raltalor.maintenance.business.ui.MainActivity;
import com.raltalor.maintenance.business.ui.OrderDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A 2000dp-tall screen gives the day grid and the order list room to lay out every row; the
 * getChildAt lookups below need this, because an AdapterView only has child views for rows it has
 * laid out.
 */
@Config(qualifiers = "h2000dp")
public class ScheduleOrderTest extends ServerTestCase {

    @Test
    public void scheduleShowsFiveDaysLoadsTheTappedDayAndOpensAnOrder() {
        MainActivity main = openSchedule();
        GridView days = main.findViewById(R.id.new_gv_date);
        ExpandableListView list = main.findViewById(R.id.exlv);
        // The expected labels are built in the GMT+8 zone, starting today and moving one day
        // forward per loop. MONTH is zero-based, hence the +1. DAY_OF_WEEK runs from 1 for Sunday
        // to 7 for Saturday, so minus 1 indexes the weekday string; Sunday gives index 0.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        StringBuilder want = new StringBuilder();
        for (int i = 0; i < 5; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            want.append(c.get(Calendar.MONTH) + 1).append("月").append(c.get(Calendar.DAY_OF_MONTH))
                    .append("日\n周").append("日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1)).append('\n');
        }
        // Expects exactly five cells, each reading a date line and a weekday line.
        assertEquals(want.toString(), texts(days));
        // The orders arrive asynchronously, so the test waits for a name from today's list before
        // checking the other rows.
        waitFor(() -> texts(list).contains("王小姐"));
        assertTrue(texts(list).contains("陈先生"));
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));

        // Clicks the fourth cell, three days ahead, then waits until that day's orders have
        // replaced today's.
        days.performItemClick(days.getChildAt(3), 3, 3);
        waitFor(() -> texts(list).contains("周先生") && !texts(list).contains("王小姐"));
        // Only the selected cell's date turns white; the first cell, no longer selected, must not.
        int white = main.getResources().getColor(R.color.white);
        assertEquals(white, ((TextView) days.getChildAt(3).findViewById(R.id.item_schedule_date_date)).getCurrentTextColor());
        assertTrue(white != ((TextView) days.getChildAt(0).findViewById(R.id.item_schedule_date_date)).getCurrentTextColor());

        // With group 0 expanded, flat position 1 is the first row under that group, since position
        // 0 is its header; that row's order is expected to be 106.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent next = nextStarted(main);
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(106, next.getIntExtra("orderId", 0));
    }

    @Test
    public void orderDetailsShowsItsTwoPagesDialsAndOpensTheMap() {
        OrderDetailsActivity d = openDetails(104);
        assertEquals("订单确认\n服务内容\n", texts(d.findViewById(R.id.tabs)));
        // The expected appointment is tomorrow at 15:00 in GMT+8; %tF formats the date as
        // yyyy-MM-dd.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.add(Calendar.DAY_OF_MONTH, 1);
        String date = String.format("%tF 15:00", c);
        // One line per field, in the id order that values reads.
        assertEquals("赵先生\n保修服务中\n" + date + "\n13912340104\n广州市荔湾区中山八路12号\nRS20240601104\n上次更换的门锁又坏了\n系统定价\n￥120.0\n",
                values(page(d, 0)));
        // The phone field opens the dialer with a tel: URI and does not place a call.
        page(d, 0).findViewById(R.id.detail_deal_mobile).performClick();
        Intent dial = nextStarted(d);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912340104", dial.getDataString());
        page(d, 0).findViewById(R.id.detail_deal_address).performClick();
        assertTrue(nextStarted(d).getDataString().startsWith("geo:23.129,113.2441"));
        assertTrue(texts(page(d, 1)).contains("更换门锁\n￥120.0\n×1\n"));
    }

    @Test
    public void statusButtonsPostEachChangeAndAReturnedOrderRefreshesTheScreen() {
        OrderDetailsActivity d = openDetails(101);
        // Order 101 starts with reject and accept buttons.
        assertEquals("拒绝订单\n接收订单\n", buttons(d));
        // Accept moves 101 to status 103, start to 105, hanging it up to 305, and continuing
        // brings it back to 105.
        tap(d, R.id.btn_commit, 101, 103, "开始服务\n");
        tap(d, R.id.btn_commit, 101, 105, "订单挂起\n选择收费项目\n");
        tap(d, R.id.btn_cancel, 101, 305, "继续服务\n");
        tap(d, R.id.btn_commit, 101, 105, "订单挂起\n选择收费项目\n");
        // In status 105 the commit button opens the charge chooser for a result and passes the
        // order id as "data".
        d.findViewById(R.id.btn_commit).performClick();
        ShadowActivity.IntentForResult charges = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(ChooseCateListActivity.class.getName(), charges.intent.getComponent().getClassName());
        assertEquals(101, charges.intent.getIntExtra("data", 0));

        // Answers the chooser with order 106 from the server, changed to status 108. The screen
        // then shows the returned order (周先生) and its items, not 101.
        OrderInfo back = new Gson().fromJson(call("order.details", "{\"orderId\":106}").get("data"), OrderInfo.class);
        back.statusName = "保修服务中";
        back.status = 108;
        shadowOf(d).receiveResult(charges.intent, Activity.RESULT_OK, new Intent().putExtra("data", back));
        // Delivers the posted result handling before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("订单挂起\n完成服务\n", buttons(d));
        assertTrue(values(page(d, 0)).startsWith("周先生\n保修服务中\n"));
        assertTrue(texts(page(d, 1)).contains("更换插座\n"));

        d = openDetails(106);
        assertEquals("保修开始服务\n", buttons(d));
        // The warranty flow for 106 runs 108, hang-up 306, back to 108, then finishing to 109,
        // which leaves no buttons.
        tap(d, R.id.btn_commit, 106, 108, "订单挂起\n完成服务\n");
        tap(d, R.id.btn_cancel, 106, 306, "保修开始服务\n");
        tap(d, R.id.btn_commit, 106, 108, "订单挂起\n完成服务\n");
        tap(d, R.id.btn_commit, 106, 109, "");
        OrderDetailsActivity rejected = openDetails(108);
        // Rejecting 108 toasts success and closes the screen; afterwards the server answers code 1
        // for that order.
        rejected.findViewById(R.id.btn_cancel).performClick();
        waitForToast("操作成功");
        assertTrue(rejected.isFinishing());
        assertEquals(1, call("order.details", "{\"orderId\":108}").get("code").getAsInt());
    }

    @Test
    public void aRecreatedDetailsScreenStillRefreshesItsPages() {
        loginAs("13800000001");
        ActivityController<OrderDetailsActivity> c = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("orderId", 105)).setup();
        // Waits for the first instance to load before recreate, so the check covers a screen
        // rebuilt after loading.
        loaded(c.get());
        OrderDetailsActivity d = loaded(c.recreate().get());
        // The commit on the recreated screen must still update its pager pages, as the check on
        // page 0 shows.
        tap(d, R.id.btn_commit, 105, 105, "订单挂起\n选择收费项目\n");
        assertTrue(values(page(d, 0)).startsWith("孙女士\n服务中\n"));
    }

    @Test
    public void failuresShowTheirMessages() {
        MainActivity main = openSchedule();
        GridView days = main.findViewById(R.id.new_gv_date);
        waitFor(() -> texts(main.findViewById(R.id.exlv)).contains("王小姐"));
        OrderDetailsActivity d = openDetails(102);
        String server = System.getProperty("api.server");
        // Points the app at port 1 on this machine, where the request fails. The finally block
        // restores the address for the rest of the class.
        System.setProperty("api.server", "http://127.0.0.1:1");
        try {
            days.performItemClick(days.getChildAt(1), 1, 1);
            // A failed day load shows msg_error; a failed commit shows label_check_mobile.
            waitForToast(string(R.string.msg_error));
            d.findViewById(R.id.btn_commit).performClick();
            waitForToast(string(R.string.label_check_mobile));
        } finally {
            System.setProperty("api.server", server);
        }
        // With no active network, the day click shows msg_error_network instead.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        days.performItemClick(days.getChildAt(2), 2, 2);
        waitForToast(string(R.string.msg_error_network));
    }

    private MainActivity openSchedule() {
        loginAs("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private OrderDetailsActivity openDetails(int orderId) {
        loginAs("13800000001");
        Intent intent = new Intent().putExtra("orderId", orderId);
        return loaded(Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get());
    }

    private static OrderDetailsActivity loaded(OrderDetailsActivity d) {
        // A screen counts as loaded once its button bar is visible and the second pager page
        // exists.
        waitFor(() -> d.findViewById(R.id.ll_bottom_container).getVisibility() == View.VISIBLE
                && page(d, 1) != null);
        return d;
    }

    private void tap(OrderDetailsActivity d, int button, int orderId, int status, String buttons) {
        d.findViewById(button).performClick();
        // Waits for the buttons and not for the status, because the screen changes only after the
        // server has answered.
        waitFor(() -> buttons.equals(buttons(d)));
        assertEquals(status, call("order.details", "{\"orderId\":" + orderId + "}")
                .getAsJsonObject("data").get("status").getAsInt());
    }

    private static String buttons(Activity d) {
        // Buttons that are not visible are left out by texts, so an empty string means no buttons
        // are shown.
        return texts(d.findViewById(R.id.ll_bottom_container));
    }

    /** The page at that position of the pager, null before it is made. */
    private static View page(Activity d, int position) {
        // The pager's child order need not match page positions, so each page is found by a view
        // only it holds: detail_username for position 0, lv_service for any other position.
        ViewPager pager = d.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.findViewById(position == 0 ? R.id.detail_username : R.id.lv_service) != null) {
                return child;
            }
        }
        return null;
    }

    private static String values(View page) {
        // Unlike texts, this reads each field's own text and never its hint, giving one line per
        // field even when the field is empty.
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.detail_username, R.id.detail_status, R.id.detail_date, R.id.detail_deal_mobile,
                R.id.detail_deal_address, R.id.detail_code, R.id.detail_buyRemark, R.id.detail_price_type, R.id.detail_price_text}) {
            sb.append(((TextView) page.findViewById(id)).getText()).append('\n');
        }
        return sb.toString();
    }
}
