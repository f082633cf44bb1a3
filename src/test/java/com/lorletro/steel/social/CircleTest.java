/*
 * Exercises the circle (圈子) tab and the My tab's comment list against the backend in server: topic
 * pages, paging to the end, recovery after a failed page, likes, rotations and opening articles.
 * circle() logs in, opens the tab and waits for the pager's adapter, keeping the activity in main
 * and the login token in token. page(), scrollToEnd(), idleUntilQuiet() and rows() come from
 * PromotionTest and wait for lists and network calls. The h1600dp qualifier gives a screen tall
 * enough for the lists to lay out every row the tests count.
 */
package com.lorletro.steel.social;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.lorletro.steel.ShopTestBase;
import com.lorletro.steel.activity.MainActivity;
import com.lorletro.steel.utils.PreferenceUtils;
import com.yyhl1.yxhlwhw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import recyclerview.RecyclerViewStateUtils;
import recyclerview.weight.LoadingFooter;

import static com.lorletro.steel.social.PromotionTest.click;
import static com.lorletro.steel.social.PromotionTest.find;
import static com.lorletro.steel.social.PromotionTest.idleUntilQuiet;
import static com.lorletro.steel.social.PromotionTest.mainTab;
import static com.lorletro.steel.social.PromotionTest.myTab;
import static com.lorletro.steel.social.PromotionTest.next;
import static com.lorletro.steel.social.PromotionTest.page;
import static com.lorletro.steel.social.PromotionTest.rows;
import static com.lorletro.steel.social.PromotionTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The circle by topic, likes, my comments. A tall screen shows whole lists. */
@Config(qualifiers = "h1600dp")
public class CircleTest extends ShopTestBase {
    /**
     * Set by circle(); the activity whose pager and topic tabs the tests read.
     */
    private MainActivity main;
    /**
     * Token returned by loginAs, expected inside the article URL.
     */
    private String token;

    /** The circle tab's pager once the topics have come. */
    private ViewPager circle() throws Exception {
        // Both the pager view and its adapter are awaited, since page() and the tab texts need the
        // adapter in place.
        token = loginAs("13800000001");
        main = mainTab("圈子");
        idleUntil(() -> main.findViewById(R.id.viewpager) != null
                && ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
        return main.findViewById(R.id.viewpager);
    }

    /**
     * Reads tv_title of the rows currently laid out as children, in order; children with no
     * tv_title are skipped, so the result counts on-screen rows only.
     */
    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    /**
     * Climbs from the view showing the title to the list's direct child, the whole row, so that
     * row's like views can be reached.
     */
    private static View row(RecyclerView rv, String title) {
        View v = find(rv, title);
        while (v.getParent() != rv) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Sums up a row as the like count plus liked or not liked, judged by whether the heart's
     * background came from R.mipmap.zan_is; one like after a tap gives "1 liked".
     */
    private static String likes(View row) {
        return ((TextView) row.findViewById(R.id.tv_zan)).getText() + " " + (shadowOf(row.findViewById(R.id.img_zan)
                .getBackground()).getCreatedFromResId() == R.mipmap.zan_is ? "liked" : "not liked");
    }

    /**
     * Reads the article's like list straight from the backend store, to check what the server
     * recorded rather than what is shown.
     */
    private JsonArray likers(int article) {
        return server.store.find("articles", "id", article).getAsJsonArray("likes");
    }

    @Test
    public void browseTheCircleByTopic() throws Exception {
        ViewPager pager = circle();
        RecyclerView latest = page(pager, 0);
        assertEquals(Arrays.asList("最新", "行业资讯", "施工技巧"), texts(main.findViewById(R.id.tl_2)));
        // The first page shows four articles; scrolling to the end loads a second page whose first
        // item becomes the fifth row.
        idleUntil(() -> titles(latest).size() == 4);
        assertEquals(Arrays.asList("型钢市场行情", "焊接作业安全须知", "钢筋绑扎的五个要点", "钢厂限产政策解读"), titles(latest));
        scrollToEnd(latest);
        idleUntilQuiet();
        assertEquals("螺纹钢价格周报", titles(latest).get(4));
        // Choosing 施工技巧 shows pager page 2, which lists two articles.
        click(main.findViewById(R.id.tl_2), "施工技巧");
        RecyclerView tips = page(pager, 2);
        idleUntil(() -> titles(tips).size() == 2);
        assertEquals(Arrays.asList("焊接作业安全须知", "钢筋绑扎的五个要点"), titles(tips));
        click(tips, "钢筋绑扎的五个要点");
        Activity article = next(main);
        // Opening an article loads the web page with the user's token and the article id, here 3.
        assertEquals("https://api.store.example/webview/particulars.html?access_token=" + token + "&id=3",
                shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void circleListsPageToTheirEnd() throws Exception {
        ViewPager pager = circle();
        click(main.findViewById(R.id.tl_2), "施工技巧");
        // Each pair is {page index, rows expected at the end}: 5 for the latest list, 2 for the
        // tips list. Three scrolls cover more pages than either needs, and the footer must then
        // show TheEnd.
        for (int[] topic : new int[][]{{0, 5}, {2, 2}}) {
            RecyclerView rv = page(pager, topic[0]);
            for (int k = 0; k < 3; k++) {
                scrollToEnd(rv);
                idleUntilQuiet();
            }
            assertEquals(LoadingFooter.State.TheEnd, RecyclerViewStateUtils.getFooterViewState(rv));
            assertEquals(topic[1], rows(rv));
        }
    }

    @Test
    public void circlePagingGoesOnAfterAFailedPage() throws Exception {
        RecyclerView latest = page(circle(), 0);
        idleUntil(() -> titles(latest).size() == 4);
        // Pointing shop.server at port 1, where nothing listens, makes the next page request fail;
        // after restoring server.url(), the same scroll must load the fifth row, so the failed
        // page is requested again.
        System.setProperty("shop.server", "http://127.0.0.1:1");
        scrollToEnd(latest);
        idleUntilToast("网络请求错误");
        System.setProperty("shop.server", server.url());
        scrollToEnd(latest);
        idleUntilQuiet();
        assertEquals("螺纹钢价格周报", titles(latest).get(4));
    }

    @Test
    public void theCircleShowsItsArticlesAfterRotations() throws Exception {
        loginAs("13800000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The store lock is held while the tab is clicked and the screen recreated, so, as the
        // comment below says, the topics arrive only after the rotation.
        synchronized (server.store) {
            // the topics come after the screen has turned
            click(controller.get().getWindow().getDecorView(), "圈子");
            shadowOf(Looper.getMainLooper()).idle();
            controller.recreate();
        }
        RecyclerView latest = page(controller.get().findViewById(R.id.viewpager), 0);
        idleUntil(() -> titles(latest).size() == 4);
        // A second rotation, with the articles already loaded, must bring all four back again.
        controller.recreate();
        RecyclerView again = page(controller.get().findViewById(R.id.viewpager), 0);
        idleUntil(() -> titles(again).size() == 4);
    }

    @Test
    public void likeAndUnlikeAnArticle() throws Exception {
        RecyclerView latest = page(circle(), 0);
        idleUntil(() -> titles(latest).size() == 4);
        View row = row(latest, "型钢市场行情");
        // Article 5 (型钢市场行情) starts with no likes; one tap adds user id 1 to its likers, a second
        // tap removes it.
        assertEquals("0 not liked", likes(row));
        row.findViewById(R.id.rl_zan).performClick();
        idleUntilToast("点赞成功");
        assertEquals("1 liked", likes(row));
        assertEquals(new JsonPrimitive(1), likers(5).get(0));
        row.findViewById(R.id.rl_zan).performClick();
        idleUntilToast("取消点赞");
        assertEquals("0 not liked", likes(row));
        assertEquals(0, likers(5).size());
    }

    @Test
    public void aLikeCountsOnceAndIsKept() throws Exception {
        RecyclerView latest = page(circle(), 0);
        idleUntil(() -> titles(latest).size() == 4);
        View row = row(latest, "型钢市场行情");
        // Two taps before any answer must end as a single like, both on screen and in the backend.
        row.findViewById(R.id.rl_zan).performClick();
        row.findViewById(R.id.rl_zan).performClick();
        idleUntilQuiet();
        assertEquals("1 liked", likes(row));
        assertEquals(1, likers(5).size());
        // Reopening the circle reloads from the backend; the like must be kept, and 钢厂限产政策解读 must
        // show "1 liked" as well.
        RecyclerView again = page(circle(), 0);
        idleUntil(() -> titles(again).size() == 4);
        assertEquals("1 liked", likes(row(again, "型钢市场行情")));
        assertEquals("1 liked", likes(row(again, "钢厂限产政策解读")));
    }

    @Test
    public void myCommentsAndReplies() throws Exception {
        MainActivity my = myTab();
        assertEquals(View.VISIBLE, my.findViewById(R.id.img_red_dot).getVisibility());
        my.findViewById(R.id.rl_review).performClick();
        Activity comments = next(my);
        RecyclerView rv = comments.findViewById(R.id.rv_comment);
        idleUntil(() -> rv.getChildCount() == 2);
        // The texts come row by row in order; the second comment carries a reply, which adds 王经理
        // and the reply text.
        assertEquals(Arrays.asList("张三", "回复", "2017-04-05 16:20:00", "很实用，收藏了",
                "张三", "回复", "王经理", "2017-04-03 11:00:00", "价格还会涨吗？", "短期看稳中有升。"), texts(rv));
        click(rv, "价格还会涨吗？");
        Activity article = next(comments);
        // Tapping a comment opens its article, id 1, with the stored token in the URL.
        assertEquals("https://shoppingapi.mall.example/webview/particulars.html?access_token="
                        + PreferenceUtils.readToaken(my) + "&id=1",
                shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void myCommentsPageOnAfterFailedPages() throws Exception {
        // Ten copies on top of the two stored comments make 12, so the first page holds 10 rows
        // and the second holds 2.
        synchronized (server.store) {
            JsonArray comments = server.store.list("comments");
            for (int k = 0; k < 10; k++) {
                comments.add(comments.get(0).deepCopy());
            }
        }
        MainActivity my = myTab();
        my.findViewById(R.id.rl_review).performClick();
        RecyclerView rv = next(my).findViewById(R.id.rv_comment);
        idleUntil(() -> rv.getAdapter() != null && rows(rv) == 10);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // First the scroll fails with no active network, then with the server unreachable; only
        // the third scroll, with both restored, loads the last 2 rows for 12 in all.
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd(rv);
        idleUntilToast("网络连接失败，请检查网络");
        shadowOf(cm).setActiveNetworkInfo(online);
        System.setProperty("shop.server", "http://127.0.0.1:1");
        scrollToEnd(rv);
        idleUntilQuiet();
        System.setProperty("shop.server", server.url());
        scrollToEnd(rv);
        idleUntilQuiet();
        assertEquals(12, rows(rv));
    }
}
