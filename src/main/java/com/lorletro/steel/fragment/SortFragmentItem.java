/*
 * Shows a two-column grid of child categories and opens a search for the tapped one. onCreateView
 * inflates the layout and takes the list either from the constructor or from the arguments bundle.
 * It then drops entries with either of two fixed names and calls intiUI. intiUI binds a
 * RecyclerView adapter to that same list, so the click listener and the grid index identical
 * positions.
 */
package com.lorletro.steel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.blankj.utilcode.utils.ToastUtils;
import com.lorletro.steel.activity.HomeSearchActivity;
import com.lorletro.steel.entity.Classify;
import com.lorletro.steel.utils.UILUtils;
import com.yyhl1.yxhlwhw.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.Serializable;
import java.util.List;

public class SortFragmentItem extends Fragment  {

    private List<Classify.FindChildBean> typeList;
    private RecyclerView rv;

    public SortFragmentItem() {
    }

    /**
     * The list is kept by reference and also saved in the arguments, so a fragment that the system
     * recreates through the empty constructor gets it back in onCreateView.
     */
    public SortFragmentItem(List<Classify.FindChildBean> list) {
        typeList = list;
        Bundle args = new Bundle();
        args.putSerializable("typeList", (Serializable) list);
        setArguments(args);
    }
    /**
     * Duration time of Top Banner
     */
    protected static final long Duration_Banner_Play = 3;
    private static final int Top_banner_count = 3;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        layout = inflater.inflate(R.layout.fragment_secondcategory_item, container, false);
        // A fragment rebuilt through the empty constructor has a null typeList, so the list is
        // read back from the "typeList" argument saved by the other constructor.
        if (typeList == null && getArguments() != null) {
            typeList = (List<Classify.FindChildBean>) getArguments().getSerializable("typeList");
        }
        if (typeList != null) {
            // Removing by index and stepping i back makes the loop also check the element that
            // slides into slot i. With names [A, X, B] where X matches, X is removed at 1, i
            // returns to 0, and the next pass checks B at index 1. This edits the list object
            // itself, which is the reference the caller passed in.
            for (int i = 0; i < typeList.size(); i++) {
                Classify.FindChildBean type = typeList.get(i);
                if (type.getName().equals("工程系列") || type.getName().equals("工装")) {
                    typeList.remove(i--);
                }

            }
            intiUI();
        } else {
            // With no list, the grid is never set up and only a toast appears, but the inflated
            // layout is still returned so the page shows empty.
            ToastUtils.showShortToast("typeList is null");
        }

        return layout;
    }

    /**
     * Must run after onCreateView has assigned layout, because the RecyclerView is looked up
     * inside it.
     */
    private void intiUI() {
        rv = (RecyclerView) layout.findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter wraps typeList directly, so the filtering done before this call decides
        // which items appear.
        CommonAdapter<Classify.FindChildBean> adapter = new CommonAdapter<Classify.FindChildBean>(getContext(), R.layout.item_sortfragment, typeList) {
            @Override
            protected void convert(ViewHolder holder, Classify.FindChildBean findChildBean, int position) {
                holder.setText(R.id.tv_type, findChildBean.getName());
                // The image is loaded from the item's pic value appended to a fixed host prefix.
                UILUtils.displayImage("http://shop.example/" + findChildBean.getPic(), ((ImageView) holder.getView(R.id.img_pic)));

            }
        };
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(getContext(), HomeSearchActivity.class);
                intent.putExtra("SEARCH_TYPE", "SEARCHLIST");
                // Title and TYPE_ID come from typeList at the clicked position, which matches the
                // adapter's data because both use the same list.
                intent.putExtra("SEARCH_TITLE",typeList.get(position).getName());
                intent.putExtra("TYPE_ID", typeList.get(position).getId());
                intent.putExtra("yy", "yy");
                startActivity(intent);

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int pos) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

    }


    private void initLrv() {
    }

    public boolean isPullDown;

    private PopupWindow mPopContact;
    private ListView todayListview;

    private ViewPager mPager;
    private String card_id;
    private int firstposition;
    private boolean isHandDrag;

    /**
     * Current index of select
     */
    private int index = -1;
    private int page = 2;
    private View headview;
    private LayoutInflater inflater;

    private View layout;


}
