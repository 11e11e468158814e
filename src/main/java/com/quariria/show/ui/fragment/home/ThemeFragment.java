/*
 * Shows a pull-to-refresh list of themes under a tappable search header. Each load asks
 * SubjectContrller for theme rows: themes of type 0 and 2 become one row each, while every type 1
 * theme is folded into a single grouped row placed where the first type 1 theme appeared. The
 * inner Adapter picks one of three layouts per row, and a tap on any image logs analytics events
 * and opens the works list for that theme. A ThemeEvent triggers a reload only while the list is
 * still empty.
 */
package com.quariria.show.ui.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quariria.show.MainApp;
import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.SubjectContrller;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.theme.ThemeEntity;
import com.quariria.show.ui.activity.search.SearchActivity;
import com.quariria.show.ui.activity.theme.WorksListTabActivity;
import com.quariria.show.ui.adapter.common.MultiItemCommonAdapter;
import com.quariria.show.ui.adapter.common.MultiItemTypeSupport;
import com.quariria.show.ui.adapter.common.ViewHolder;
import com.quariria.show.ui.custom.pulllist.PullToRefreshBase;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;
import com.quariria.show.ui.event.ThemeEvent;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class ThemeFragment extends BaseFragment {
    private PullToRefreshListView mListView;
    private Adapter mAdapter;
    private SubjectContrller mContrller;
    private View header;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subject, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with unregister(this) in onDestroy; ThemeEvent reaches onEventMainThread only
        // between these two calls.
        register(this);
        // Order matters: initListener attaches to header and mListView built by initUI, and
        // initData loads rows into the mAdapter that initUI created.
        initUI();
        initListener();
        initData();
    }

    private void initUI() {
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        // Inflated with a null parent because the ListView attaches it as a header; tapping it
        // opens SearchActivity.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_search_header, null);

        // Added before setAdapter, which ListView on older Android releases requires.
        mListView.getRefreshableView().addHeaderView(header);

        mAdapter = new Adapter(getActivity());
        mListView.setAdapter(mAdapter);

    }

    private void initListener() {
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        // OnRefreshListener2 separates pull-down from pull-up; only pull-down reloads, while
        // pull-up just updates the timestamp label.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Label is the current date and time in abbreviated form, shown as the
                // last-updated text in the loading header.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                reqThemeModule();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
    }

    /**
     * Reloads only when no rows are shown, for example after a failed first load; a populated list
     * ignores the event, and the null check stops a call before initUI has built the adapter.
     */
    public void onEventMainThread(ThemeEvent event) {
        if (mAdapter != null && mAdapter.getCount() == 0) {
            reqThemeModule();
        }
    }

    private void initData() {
        // The controller must exist before reqThemeModule, which calls it with no null check.
        mContrller = new SubjectContrller();
        reqThemeModule();
    }

    private void reqThemeModule() {
        // A null result is treated as a network error; otherwise the CommResEntity status decides
        // between showing rows and toasting the server message.
        mContrller.reqThemeModule(new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
                } else {
                    CommResEntity<ThemeEntity> entity = (CommResEntity<ThemeEntity>) data;

                    if ("success".equals(entity.status)) {
                        ArrayList<ThemeEntity> themeList = new ArrayList<ThemeEntity>();

                        // Single grouped entry that collects every type 1 theme; it is created
                        // lazily and takes the first type 1 theme's tid so contains() can find it.
                        ThemeEntity type2 = null;

                        // Example: rows typed 0, 1, 2, 1 give three entries in order: the type 0
                        // theme, the group holding both type 1 themes, then the type 2 theme. Null
                        // or empty rows give an empty list.
                        if (entity.rows != null && entity.rows.size() != 0) {
                            for (ThemeEntity theme : entity.rows) {
                                if (theme.getThemeType() == 0
                                        || theme.getThemeType() == 2) {
                                    themeList.add(theme);
                                } else if (theme.getThemeType() == 1) {
                                    if (type2 == null) {
                                        type2 = new ThemeEntity();
                                        type2.tid = theme.tid;
                                        type2.type2List = new ArrayList<ThemeEntity>();
                                    }
                                    type2.type2List.add(theme);

                                    // The first type 1 theme adds the group; later ones only grow
                                    // type2List, and the tid check keeps a second copy out.
                                    if (!contains(themeList, type2)) {
                                        themeList.add(type2);
                                    }
                                }
                            }
                        }
                        // Runs on every success, including one with no rows, so the adapter then
                        // receives an empty list.
                        mAdapter.setListData(themeList);
                    } else {
                        ToastUtil.showLongToast(getActivity(), entity.getMsg());
                    }
                }
                // Reached on every outcome (null data, success, or error status), so the
                // pull-to-refresh indicator always stops.
                mListView.onRefreshComplete();
            }

            // Linear search by tid over all entries, so a match on any entry counts, not only on
            // the group.
            private boolean contains(ArrayList<ThemeEntity> resList, ThemeEntity theme) {
                boolean found = false;
                for (ThemeEntity t : resList) {
                    if (t.tid.equals((theme.tid))) {
                        found = true;
                        break;
                    }
                }
                return found;
            }
        });
    }

    @Override
    public void onDestroy() {
        unregister(this);
        super.onDestroy();
    }

    class Adapter extends MultiItemCommonAdapter<ThemeEntity> {

        public Adapter(Context context) {
            super(context, new MultiItemTypeSupport<ThemeEntity>() {
                @Override
                public int getLayoutId(int position, ThemeEntity t) {
                    // Type 0 maps to layout_theme_type_1, type 1 to layout_theme_type_2, and any
                    // other value to layout_theme_type_3.
                    return t.getThemeType() == 0 ? R.layout.layout_theme_type_1
                            : t.getThemeType() == 1 ? R.layout.layout_theme_type_2
                            : R.layout.layout_theme_type_3;
                }

                @Override
                public int getViewTypeCount() {
                    // ListView expects each view type to lie between 0 and this count minus 1, so
                    // the theme types returned below must stay within 0 to 2.
                    return 3;
                }

                @Override
                public int getItemViewType(int postion, ThemeEntity t) {
                    return t.getThemeType();
                }
            });
        }

        @Override
        public void convert(final ViewHolder holder, final ThemeEntity t) {
            // Switches on the layout chosen by getLayoutId rather than on the theme type, so
            // binding always matches the inflated views.
            switch (holder.getLayoutId()) {
                // Both single-image layouts share one binding: load the theme's image and open its
                // works list on tap.
                case R.layout.layout_theme_type_1:
                case R.layout.layout_theme_type_3:
                    holder.setImageUrl(R.id.network_imageview, BaseController.getPicAppendUrl(t.url),
                            R.drawable.icon_charm_lev1_def);
                    holder.setOnClickListener(R.id.network_imageview, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startToThemeList(t);
                        }
                    });
                    break;
                // Shows up to three entries; a slot without a type 1 theme is hidden. Extra entries
                // are ignored.
                case R.layout.layout_theme_type_2:
                    holder.setImageUrl(R.id.row_three_Image_1,
                            BaseController.getPicAppendUrl(t.type2List.get(0).url),
                            R.drawable.icon_charm_lev1_def);
                    holder.setVisible(R.id.row_three_Image_2, t.type2List.size() > 1);
                    holder.setVisible(R.id.row_three_Image_3, t.type2List.size() > 2);
                    if (t.type2List.size() > 1) {
                        holder.setImageUrl(R.id.row_three_Image_2,
                                BaseController.getPicAppendUrl(t.type2List.get(1).url),
                                R.drawable.icon_charm_lev1_def);
                    }
                    if (t.type2List.size() > 2) {
                        holder.setImageUrl(R.id.row_three_Image_3,
                                BaseController.getPicAppendUrl(t.type2List.get(2).url),
                                R.drawable.bg_lev_2_def);
                    }

                    // Each slot's listener opens the theme at that slot's index in type2List.
                    holder.setOnClickListener(R.id.row_three_Image_1, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            startToThemeList(t.type2List.get(0));
                        }
                    });

                    holder.setOnClickListener(R.id.row_three_Image_2, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            startToThemeList(t.type2List.get(1));
                        }
                    });

                    holder.setOnClickListener(R.id.row_three_Image_3, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            startToThemeList(t.type2List.get(2));
                        }
                    });
                    break;
            }
        }

        /**
         * Logs one category event for each recognized ttype code, and unknown codes log none. It
         * then always logs browse_mainIn, sets the global MainApp.isHadIntoSubject flag, and
         * starts WorksListTabActivity with ttype as subjectid and tsummary as title.
         */
        private void startToThemeList(ThemeEntity theme) {
            String mType = theme.ttype;
            if ("gam".equals(mType)) {
                StatWrapper.onEvent(getActivity(),"browse_firstGame");
            } else if ("mei".equals(mType)) {
                StatWrapper.onEvent(getActivity(),"browse_firstKawai");
            } else if ("man".equals(mType)) {
                StatWrapper.onEvent(getActivity(),"browse_firstAnime");
            } else if ("dou".equals(mType)) {
                StatWrapper.onEvent(getActivity(),"browse_Firstfunny");
            } else if ("fuv".equals(mType)) {
                StatWrapper.onEvent(getActivity(),"browse_firstFujoshi");
            } else if ("wjc".equals(mType)) {
                StatWrapper.onEvent(getActivity(),"browse_firstBenefit");
            } else if ("zhi".equals(mType)) {
                StatWrapper.onEvent(getActivity(),"browse_firstUniform");
            }
            MainApp.isHadIntoSubject=true;
            StatWrapper.onEvent(getActivity(),"browse_mainIn");
            startActivity(new Intent(getActivity(), WorksListTabActivity.class)
                    .putExtra("subjectid", theme.ttype).putExtra("title", theme.tsummary));
        }
    }
}
