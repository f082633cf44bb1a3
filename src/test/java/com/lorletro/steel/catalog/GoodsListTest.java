/*
 * Robolectric tests for HomeSearchActivity's goods list in its three modes: keyword search, a
 * category list opened with a type id, and the new-goods list opened from the home grid. shown
 * sets the list and rv fields for whichever activity a test drives, and every helper below reads
 * them, so shown must run before idleUntilFirst, rowShows or search. The tests press the sort
 * buttons, the one/two-column switch and scroll to the end. They then check the first row, the row
 * count after each page and the footer text. The failure cases turn the network off or remove a
 * type's goods from the store.
 */
package com.lorletro.steel.catalog;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.lorletro.steel.activity.DetailActivity;
import com.lorletro.steel.activity.HomeSearchActivity;
import com.lorletro.steel.activity.MainActivity;
import com.yyhl1.yxhlwhw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods found by keyword, a category's goods and the new goods, sorted and paged. */
public class GoodsListTest extends CatalogTestBase {

    /**
     * This holds the screen under test. Each call to shown replaces it, so the later helpers act
     * on the list opened most recently.
     */
    private HomeSearchActivity list;
    private RecyclerView rv;

    private void shown(HomeSearchActivity activity) {
        list = activity;
        rv = (RecyclerView) activity.findViewById(R.id.rv);
    }

    /** Waits until the first row of the list shows the given name. */
    private void idleUntilFirst(String name) throws Exception {
        // The layout manager can still be unset on a new list, so it is checked for null.
        // Scrolling to the top first matters because findViewByPosition returns null for a row
        // that is not attached.
        idleUntil(() -> {
            rv.scrollToPosition(0);
            View row = rv.getLayoutManager() == null ? null : rv.getLayoutManager().findViewByPosition(0);
            return row != null && name.equals(((TextView) row.findViewById(R.id.title)).getText().toString());
        });
    }

    /** Scrolls to the row at the position and checks it shows the given name. */
    private void rowShows(int position, String name) throws Exception {
        // The view only exists once the row is laid out, so the helper scrolls and then waits
        // before it reads the row.
        rv.scrollToPosition(position);
        idleUntil(() -> rv.getLayoutManager().findViewByPosition(position) != null);
        // contains rather than equals, because a row also shows other texts besides its title.
        assertTrue(texts(rv.getLayoutManager().findViewByPosition(position)).contains(name));
    }

    private void search(String keyword) {
        EditText edit = (EditText) list.findViewById(R.id.home_search_edit);
        // The search is triggered by Enter key events sent to the activity, not by setting the
        // text alone. Both DOWN and UP are dispatched, as a real key press would send them.
        edit.requestFocus();
        edit.setText(keyword);
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchByKeywordPagesToTheEndInOneOrTwoColumns() throws Exception {
        loginAs("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_search_layout).performClick();
        shown(open(main, HomeSearchActivity.class));
        list.findViewById(R.id.xiaoliang).performClick();
        search("钢");
        // Ten rows is one full page. After a scroll to the end the list has eleven rows, so the
        // second page holds one item. The next scroll reaches the no-more footer.
        idleUntil(() -> rows(rv) == 10);
        idleUntilFirst("热轧钢板 Q235B 10mm");
        // the search sorts by date, and so does the next page
        scrollToEnd(rv, list);
        idleUntil(() -> rows(rv) == 11);
        rowShows(10, "螺纹钢 HRB400 Φ12");
        scrollToEnd(rv, list);
        idleUntil(() -> texts(rv).contains("没有更多了"));

        // rl_qiehuan switches to a two-column grid. The first two rows then share the same top
        // edge, which shows they sit side by side.
        list.findViewById(R.id.rl_qiehuan).performClick();
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        rv.scrollToPosition(0);
        idleUntil(() -> rv.getLayoutManager().findViewByPosition(1) != null);
        assertEquals(rv.getLayoutManager().findViewByPosition(0).getTop(), rv.getLayoutManager().findViewByPosition(1).getTop());
        tap(rv, "热轧钢板 Q235B 10mm");
        // A tap in grid mode still opens DetailActivity with that item's good_id, here 12.
        assertEquals(12, started(list, DetailActivity.class).getIntExtra("good_id", -1));
    }

    @Test
    public void aCategoryAndTheNewGoodsListFromTheirEntries() throws Exception {
        loginAs("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_tabs), "分类");
        idleUntil(() -> texts(main).contains("线材"));
        // Tapping a type on the 分类 tab opens the category mode, and its title is the type name.
        tap(main.findViewById(R.id.vp), "线材");
        shown(open(main, HomeSearchActivity.class));
        assertEquals("线材", ((TextView) list.findViewById(R.id.title)).getText().toString());
        idleUntilFirst("硬线 SWRH82B Φ12.5");
        scrollToEnd(rv, list);
        idleUntil(() -> rows(rv) == 11);
        // Changing the sort after a second page has loaded reloads from the top, with a new first
        // item.
        list.findViewById(R.id.xiaoliang).performClick();
        idleUntilFirst("盘螺 HRB400E Φ6");

        tap(main.findViewById(R.id.main_tabs), "首页");
        RecyclerView home = (RecyclerView) main.findViewById(R.id.rv_home);
        idleUntil(() -> rows(home) == 4);
        ((android.widget.AdapterView<?>) home.getLayoutManager().findViewByPosition(0).findViewById(R.id.rv_api))
                .performItemClick(null, 0, 0);
        shown(open(main, HomeSearchActivity.class));
        assertEquals("新品上市", ((TextView) list.findViewById(R.id.title)).getText().toString());
        idleUntilFirst("镀锌铁丝 Φ2.0");
        scrollToEnd(rv, list);
        idleUntil(() -> rows(rv) == 11);
    }

    /** A category list as the Category tab opens it. */
    private void openCategory(int typeId) {
        // These extras match the ones the 分类 tab puts on its intent, so the activity can start
        // directly without MainActivity. The title stays fixed whatever typeId is.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSearchActivity.class)
                .putExtra("SEARCH_TYPE", "SEARCHLIST").putExtra("SEARCH_TITLE", "线材")
                .putExtra("TYPE_ID", typeId).putExtra("yy", "yy");
        shown(Robolectric.buildActivity(HomeSearchActivity.class, intent).setup().get());
    }

    @Test
    public void eachSortOrderReordersTheListAndPagingKeepsIt() throws Exception {
        loginAs("13800000001");
        openCategory(12);
        idleUntilFirst("硬线 SWRH82B Φ12.5");
        list.findViewById(R.id.xiaoliang).performClick();
        idleUntilFirst("盘螺 HRB400E Φ6");
        scrollToEnd(rv, list);
        idleUntilRows(rv, 11);
        // Index 10 is the eleventh row, and it holds the item that came first in the default
        // order. This shows the second page kept the xiaoliang order.
        rowShows(10, "硬线 SWRH82B Φ12.5");

        list.findViewById(R.id.price).performClick();
        idleUntilFirst("拉丝材 Q195 Φ6.5");
        // After a re-sort the count is back to one page of 10, so the earlier second page is
        // dropped.
        assertEquals(10, rows(rv));
        // A second click on price changes the first item again, from 拉丝材 to 镀锌铁丝.
        list.findViewById(R.id.price).performClick();
        idleUntilFirst("镀锌铁丝 Φ2.0");
        list.findViewById(R.id.zonghe).performClick();
        // The popup's content view is fetched once and reused after the second zonghe click.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.sel_zonghe).performClick();
        idleUntilFirst("硬线 SWRH82B Φ12.5");
        list.findViewById(R.id.zonghe).performClick();
        popup.findViewById(R.id.sel_xinping).performClick();
        idleUntilFirst("镀锌铁丝 Φ2.0");
    }

    @Test
    public void anEmptyKeywordOrAnEmptyResultSaySo() throws Exception {
        loginAs("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSearchActivity.class).putExtra("SEARCH_TYPE", "SEARCH");
        shown(Robolectric.buildActivity(HomeSearchActivity.class, intent).setup().get());
        // Grid mode and a sort are chosen before any keyword is entered. With an empty edit the
        // sort click only shows a toast, and the grid setting still applies to the first results.
        list.findViewById(R.id.rl_qiehuan).performClick();
        list.findViewById(R.id.xiaoliang).performClick();
        idleUntilToast("请输入搜索关键字");
        search("钢");
        idleUntil(() -> rows(rv) == 10);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        ((EditText) list.findViewById(R.id.home_search_edit)).setText("铝");
        list.findViewById(R.id.price).performClick();
        idleUntilToast("没有找到相关商品");
        idleUntil(() -> rv.getChildCount() == 0);

        synchronized (server.store) {
            JsonArray goods = server.store.list("goods");
            // The loop runs backwards, so removing index k never shifts an index that has not been
            // visited yet.
            for (int k = goods.size() - 1; k >= 0; k--) {
                if (goods.get(k).getAsJsonObject().get("type_id").getAsInt() == 12) {
                    goods.remove(k);
                }
            }
        }
        openCategory(12);
        // An empty category shows its own toast, which differs from the keyword search's no-result
        // text.
        idleUntilToast("该分类商品已经售馨啦~");
    }

    @Test
    public void offlineTheListOffersARetryAndRowsSayNoNetwork() throws Exception {
        loginAs("13800000001");
        openCategory(12);
        idleUntil(() -> rows(rv) == 10);
        // With the network off after page one, the next page fails and the footer offers a retry.
        // A row tap also fails, with the network toast.
        network(false);
        scrollToEnd(rv, list);
        idleUntil(() -> texts(rv).contains("网络错误，点击重试"));
        tap(rv, "冷拔丝 Φ4");
        idleUntilToast("网络连接失败，请检查网络");
        network(true);
        // Once the network is back, tapping the footer loads page two, giving 11 rows.
        tap(rv, "网络错误，点击重试");
        idleUntil(() -> rows(rv) == 11);
    }
}
