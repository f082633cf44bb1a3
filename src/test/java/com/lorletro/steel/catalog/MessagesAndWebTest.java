/*
 * Robolectric tests for MessageActivity's list and for WebViewActivity. status(id) reads a
 * message's stored status under the store's lock, and icon(rv, position) reads which mipmap a
 * row's icon was created from. Together they let the tests check read state both on the server and
 * on screen. The web test opens a banner page, then uses ShadowWebView to read loaded URLs, push
 * history entries and count goBack calls.
 */
package com.lorletro.steel.catalog;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorletro.steel.activity.MainActivity;
import com.lorletro.steel.activity.MessageActivity;
import com.lorletro.steel.activity.WebViewActivity;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My messages, and a web page in the app. */
public class MessagesAndWebTest extends CatalogTestBase {

    private static int icon(RecyclerView rv, int position) {
        // This only works on a row that is laid out. getCreatedFromResId gives the resource id the
        // drawable was loaded from.
        ImageView icon = (ImageView) rv.getLayoutManager().findViewByPosition(position).findViewById(R.id.icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static int status(int messageId) {
        synchronized (server.store) {
            return server.store.find("messages", "id", messageId).get("status").getAsInt();
        }
    }

    private static RecyclerView messages(MessageActivity activity) throws Exception {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv);
        // Two rows are expected, and waiting on the child count means both have views before icon
        // reads them.
        idleUntil(() -> rv.getChildCount() == 2);
        return rv;
    }

    @Test
    public void messagesMarkTheUnreadAndATapReadsOne() throws Exception {
        String token = loginAs("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_message).performClick();
        MessageActivity activity = open(main, MessageActivity.class);
        RecyclerView rv = messages(activity);
        // texts returns each row's content and then its date. The row dated later comes first.
        assertEquals(java.util.Arrays.asList("您的订单 S2017040100001 已发货，请注意查收。", "2017-04-02",
                "欢迎加入钢材商城，扫码即可领取积分。", "2017-03-01"), texts(rv));
        assertEquals(R.mipmap.message_unread, icon(rv, 0));
        assertEquals(R.mipmap.message_read, icon(rv, 1));

        // Tapping the unread row opens a page whose URL carries the token and id 2. It also sets
        // message 2's stored status to 1, and the read icon then shows both here and in a fresh
        // MessageActivity.
        rv.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals("https://api.store.example/system.html?access_key=YOUR_ACCESS_KEY&access_token=" + token + "&id=2",
                started(activity, WebViewActivity.class).getStringExtra("WEBVIEW_URL"));
        idleUntil(() -> status(2) == 1);
        assertEquals(R.mipmap.message_read, icon(rv, 0));
        RecyclerView again = messages(Robolectric.buildActivity(MessageActivity.class).setup().get());
        assertEquals(R.mipmap.message_read, icon(again, 0));
    }

    @Test
    public void offlineATapOpensNothingAndABadTokenIsShown() throws Exception {
        loginAs("13800000001");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView rv = messages(activity);
        // Offline, a tap starts no screen and the stored status stays at -1.
        network(false);
        rv.getLayoutManager().findViewByPosition(0).performClick();
        idleUntilToast("服务器异常：");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(-1, status(2));

        // A token the server rejects makes the list request fail, and the login-expired text
        // follows the server error prefix.
        PreferenceUtils.setToaken(RuntimeEnvironment.getApplication(), "stale");
        network(true);
        Robolectric.buildActivity(MessageActivity.class).setup();
        idleUntilToast("服务器异常：登录已失效，请重新登录");
    }

    @Test
    public void aWebPageLoadsTheGivenUrlAndBackWalksItsHistory() throws Exception {
        loginAs("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = (RecyclerView) main.findViewById(R.id.rv_home);
        idleUntil(() -> rows(home) == 4);
        View banner = home.getLayoutManager().findViewByPosition(0).findViewById(R.id.banner);
        ((android.view.ViewGroup) ((android.view.ViewGroup) banner).getChildAt(0)).getChildAt(0).performClick();
        WebViewActivity page = open(main, WebViewActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // The page loads exactly the banner's URL, with JavaScript and DOM storage turned on.
        assertEquals("http://www.store.example/activity/1.html", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());

        // The client returns true and loads the link itself in the same WebView, as the last
        // loaded URL shows.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.store.example/activity/1/rule.html"));
        assertEquals("http://www.store.example/activity/1/rule.html", shadow.getLastLoadedUrl());
        // The named hosts' pages cannot load here: record the two as the WebView would once loaded.
        shadow.pushEntryToHistory("http://www.store.example/activity/1.html");
        shadow.pushEntryToHistory("http://www.store.example/activity/1/rule.html");
        // With two history entries, the first back press calls goBack once and keeps the activity.
        // The second finishes it instead.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
