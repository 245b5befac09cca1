/*
 * Tests the more tab and the message screens against the server. moreTab() builds MainActivity and
 * switches to tab 2; the tests then check staff balances, the unread dot, the rows that open other
 * screens, and the network error. The message tests compare the list with page 1 as the server
 * returns it, and check reading, deleting and refreshing. finished() adds a Volley
 * request-finished listener to the shared queue, so a test can count how many requests to one
 * method have completed.
 */
package com.raltalor.maintenance.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.raltalor.maintenance.business.model.LocalUserInfo;
import com.raltalor.maintenance.business.model.MessageInfo;
import com.raltalor.maintenance.business.model.StaffInfo;
import com.raltalor.maintenance.business.ui.LeaveTimeActivity;
import com.raltalor.maintenance.business.ui.MainActivity;
import com.raltalor.maintenance.business.ui.MessageFragment;
import com.raltalor.maintenance.business.ui.MessageInfoActivity;
import com.raltalor.maintenance.business.ui.MessgaeActivity;
import com.raltalor.maintenance.business.ui.SuggestionsActivity;
import com.raltalor.maintenance.business.ui.TimeListActivity;
import com.raltalor.maintenance.business.ui.WebViewActivity;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class MoreMessagesTest extends ServerTestCase {

    @Test
    public void moreTabShowsStaffBalancesFromStaffGetAndUnreadDot() {
        // The returned staff is changed and stored as the local user, so the tab first shows stale
        // figures and must replace them with the staff.get values.
        StaffInfo staff = loginAs("13800000001");
        staff.avatar = "http://127.0.0.1/avatar.png";
        staff.seller.extend.totalMoney = 1; // stale: staff.get brings 1280.5
        LocalUserInfo user = new LocalUserInfo();
        user.staff = staff;
        PreferenceUtils.setObject(RuntimeEnvironment.getApplication(), user);
        final MainActivity main = moreTab().get();

        waitFor(() -> "1280.5".equals(text(main, R.id.tv_account_balance)));
        assertEquals("980.5", text(main, R.id.tv_withdraw_cash_balance));
        assertEquals("300.0", text(main, R.id.tv_freeze_balance));
        assertEquals("张志强", text(main, R.id.new_more_user_name));
        assertEquals("13800000001", text(main, R.id.new_more_user_phone));
        // The avatar URL is read by reflection from the image view's mUrl field.
        assertEquals(staff.avatar, ReflectionHelpers.getField(main.findViewById(R.id.newheadportrait), "mUrl"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.balance_show).getVisibility());
        // The dot appears because staff 1 has unread messages on the server.
        waitFor(() -> main.findViewById(R.id.the_point).getVisibility() == View.VISIBLE);
    }

    @Test
    public void otherStaffSeesNoBalancesAndDotHidesWhenAllRead() {
        // For the second staff member the balance block stays hidden.
        loginAs("13800000002");
        ActivityController<MainActivity> controller = moreTab();
        final MainActivity main = controller.get();
        waitFor(() -> main.findViewById(R.id.the_point).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.balance_show).getVisibility());

        // Marking messages 26 and 28 read leaves this staff member nothing unread, which pause and
        // resume then pick up by fetching again.
        call("msg.read", "{\"id\":26}");
        call("msg.read", "{\"id\":28}");
        controller.pause().resume();
        waitFor(() -> main.findViewById(R.id.the_point).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.balance_show).getVisibility());
    }

    @Test
    public void failedRequestGivesMsgError() {
        loginAs("13800000001");
        String url = System.getProperty("api.server");
        // Port 1 makes every request fail; the finally block puts back the address read just
        // before.
        System.setProperty("api.server", "http://127.0.0.1:1");
        try {
            moreTab();
            waitForToast(string(R.string.msg_error));
        } finally {
            System.setProperty("api.server", url);
        }
    }

    @Test
    public void rowsOpenTheirScreens() {
        loginAs("13800000001");
        MainActivity main = moreTab().get();
        int[] rows = {R.id.ask_for_leave, R.id.service_time, R.id.suggestions, R.id.message};
        Class<?>[] screens = {LeaveTimeActivity.class, TimeListActivity.class, SuggestionsActivity.class, MessgaeActivity.class};
        String[] titles = {"请假", "服务时间", "投诉建议", "消息"};
        // Each row must start its own screen, whose title text is compared by index.
        for (int i = 0; i < rows.length; i++) {
            assertEquals(titles[i], text(open(main, rows[i], screens[i].asSubclass(Activity.class)), R.id.title));
        }
        WebViewActivity about = open(main, R.id.about_us, WebViewActivity.class);
        assertEquals("关于我们", text(about, R.id.title));
        // The about screen loads the about URL from the stored config into its web view.
        assertEquals("http://127.0.0.1/about.html", shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void messagesListAndTapOpensTheMessageWhichIsMarkedRead() {
        loginAs("13800000001");
        final MessgaeActivity messages = messages();
        ListView list = (ListView) messages.findViewById(R.id.message_lv);
        List<Integer> shown = ids(list);
        assertEquals(20, shown.size());
        // The first 20 items are compared, in order, with the ids the server returns for page 1.
        assertEquals(page1(), shown);
        final int unread = unread();

        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity info = Robolectric.buildActivity(MessageInfoActivity.class, checkNext(messages, MessageInfoActivity.class)).setup().get();
        assertEquals("客户评价（25）", text(info, R.id.tv_title));
        assertEquals("2024-06-06 13:00", text(info, R.id.tv_date));
        // The expected content starts with two U+3000 full-width spaces.
        assertEquals("\u3000\u3000客户对您的服务给出了五星好评，继续加油！", text(info, R.id.tv_content));
        // Opening the detail marks the message read, so the server's unread count drops by exactly
        // one.
        waitFor(() -> unread() == unread - 1);
    }

    @Test
    public void deleteSendsTheCheckedMessagesAndReloads() {
        loginAs("13800000001");
        final List<String> deletes = finished("msg.delete");
        final MessgaeActivity messages = messages();
        messages.findViewById(R.id.title_right).performClick();
        // Deleting with nothing checked toasts and sends no request.
        waitForToast(string(R.string.msg_select_is_null));

        final ListView list = (ListView) messages.findViewById(R.id.message_lv);
        final int checked = id(list, 2);
        final int next = id(list, 3);
        list.getChildAt(2).findViewById(R.id.item_message_check).performClick();
        messages.findViewById(R.id.title_right).performClick();
        // After one delete, the list reloads, and position 2 now holds the message that was at
        // position 3.
        waitFor(() -> deletes.size() == 1 && list.getAdapter().getCount() > 3 && id(list, 2) == next);
        // The deleted id is gone from the server's page 1 as well as from the list.
        assertFalse(page1().contains(checked));
        assertEquals(1, deletes.size());
    }

    @Test
    public void messageFragmentRefreshShowsPageOneAgain() {
        loginAs("13800000001");
        final List<String> lists = finished("msg.lists");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The fragment is added by hand into the tab content, and idling the main looper commits
        // it.
        controller.get().getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, new MessageFragment()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) controller.get().findViewById(R.id.message_lv);
        // The first load makes one msg.lists request and shows 20 messages; pause and resume make
        // a second request.
        waitFor(() -> lists.size() == 1 && list.getAdapter().getCount() == 20);
        controller.pause().resume();
        waitFor(() -> lists.size() == 2);
        assertEquals(page1(), ids(list));
    }

    @Test
    public void messagesWithoutNetworkGiveMsgErrorNetwork() {
        loginAs("13800000001");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the message list toasts the network error.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(moreTab().get(), R.id.message, MessgaeActivity.class);
        waitForToast(string(R.string.msg_error_network));
    }

    private static ActivityController<MainActivity> moreTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabHost) controller.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
        // Idling runs the tab switch's pending main-thread work before the caller looks at the
        // tab.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Messages as the user reaches them: 更多, then 消息; waits for page 1. */
    private static MessgaeActivity messages() {
        final MessgaeActivity messages = open(moreTab().get(), R.id.message, MessgaeActivity.class);
        waitFor(() -> ((ListView) messages.findViewById(R.id.message_lv)).getChildCount() > 0);
        return messages;
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        // Checks that the click started the expected screen, then builds that screen from the
        // started intent.
        return Robolectric.buildActivity(screen, checkNext(from, screen)).setup().get();
    }

    private static Intent checkNext(Activity from, Class<?> screen) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static int id(ListView list, int position) {
        // Reads from the adapter, not from the child views, so positions that are not visible
        // still resolve.
        return ((MessageInfo) list.getAdapter().getItem(position)).id;
    }

    /** The URLs of the requests to that method that finish from now on. */
    private static List<String> finished(String method) {
        final List<String> urls = new ArrayList<>();
        RequestManager.getRequestQueue().addRequestFinishedListener(request -> {
            // Matches by URL suffix, so the method name must end the request URL.
            if (request.getUrl().endsWith(method)) {
                urls.add(request.getUrl());
            }
        });
        return urls;
    }

    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // Walks the adapter count, so it covers every loaded item, not only the visible rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(id(list, i));
        }
        return ids;
    }

    private static List<Integer> page1() {
        List<Integer> ids = new ArrayList<>();
        // Asks the server for page 1 as it is now, so the expected ids already reflect any earlier
        // deletes or reads.
        for (JsonElement m : call("msg.lists", "{\"page\":1}").getAsJsonArray("data")) {
            ids.add(m.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }

    private static int unread() {
        // The unread count, taken from the num field of msg.get.
        return call("msg.get", "{}").getAsJsonObject("data").get("num").getAsInt();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
