/*
 * Runs a text search and shows its results in two swipeable tabs, users and works, each backed by
 * a fragment inside a ViewPager with a tab indicator. onCreate builds both fragments, the pager
 * adapter, the top bar and the search box. It then asks for the current user's follow list, which
 * is handed to the users fragment. Tapping search sends the query, and the reply refreshes both
 * fragments and either shows the no-result view or picks which tab to show. A tapped work opens
 * its group only for a logged-in user.
 */
package com.quariria.show.ui.activity.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quariria.show.controller.WorksContrller;
import com.quariria.show.controller.search.SearchController;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.search.SearchEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.viewpagerindicator.TabPageIndicator;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.ui.fragment.search.SearchPicFragment;
import com.quariria.show.ui.fragment.search.SearchUserFragment;
import com.quariria.show.util.StringUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索页面
 * 
 */
@SuppressLint("DefaultLocale")
public class SearchActivity extends BaseActivity {

    /**
     * Tab titles, users first and works second. Its length is the page count and the modulus that
     * maps pages to the two fragments.
     */
    private static final String[] CONTENT = new String[] { "用户", "作品" };

    public static final String filter_gile = "g";// 女性用户

    public static final String filter_man = "m";// 男性用户

    public static final String filter_all = null;// 所有用户


    private ImageView ivDeleteText;
    private EditText etSearch;
    private TextView btn_search;
    private RelativeLayout ivNoResult;

    private SearchUserFragment fragmentList_user;
    private SearchPicFragment fragmentList_work;

    private MyViewPagerAdapter m_myViewPager;

    public ViewPager m_vp;

    /**
     * Null until the follow request succeeds, and not refreshed after that.
     */
    ArrayList<User> myFollows;

    TabPageIndicator indicator;
    RelativeLayout rlIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        m_vp = (ViewPager) findViewById(R.id.viewpager);

        fragmentList_user = SearchUserFragment.newInstance(CONTENT[0]);
        // Work cells carry their WorkEntity in the view tag. A tap on a view without one is
        // ignored, and without login only a toast appears.
        fragmentList_work = SearchPicFragment.newInstance(CONTENT[1], new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 作品成组点击事件
                WorkEntity workEntity = (WorkEntity) v.getTag();

                if (workEntity != null) {
                    if (!checkLogin()) {
                        ToastUtil.showLongToast(mContext, "请登录");
                    } else {
                        new WorksContrller().reqWorksGroup(workEntity, mContext);
                    }
                }
            }
        });
        // Both fragments are created once here, and the adapter returns these same instances
        // rather than building new ones per page; after recreation it keeps the restored ones.
        m_myViewPager = new MyViewPagerAdapter(getSupportFragmentManager());

        m_vp.setAdapter(m_myViewPager);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator builds its tabs from the pager's adapter, whose titles come from
        // getPageTitle.
        indicator.setViewPager(m_vp);
        rlIndicator = (RelativeLayout) findViewById(R.id.rl_indicator);
        
        initTopBarForBoth("搜索", "返回", null, null, null);

        initSearchUi();
        // Runs once per creation and does not depend on any search.
        getFollows();

    }

    private void getFollows() {
        // The numeric user id becomes a string by concatenation. A null reply or a non-success
        // status leaves the users fragment without a follow list.
        UserController.getInstance().getfollowyou(ConfigDao.getInstance().getUserId() + "",
                new SimpleCallback() {

                    @Override
                    public void onCallback(Object data) {
                        @SuppressWarnings("unchecked")
                        CommResEntity<User> entity = (CommResEntity<User>) data;
                        if (entity != null && "success".equals(entity.status)) {
                            myFollows = entity.rows;
                            // Goes to whichever users fragment the field holds when the reply
                            // arrives, which instantiateItem may have replaced with a restored
                            // one.
                            fragmentList_user.setFollow(myFollows);
                        }
                    }
                });
    }

    private void initSearchUi() {
        ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
        etSearch = (EditText) findViewById(R.id.etSearch);
        btn_search = (TextView) findViewById(R.id.btnSearch);
        ivNoResult = (RelativeLayout) findViewById(R.id.ivNoResult);

        ivDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon is visible exactly when the box has text, so clearing it through
                // the icon hides the icon again.
                if (s.length() == 0) {
                    ivDeleteText.setVisibility(View.GONE);
                } else {
                    ivDeleteText.setVisibility(View.VISIBLE);
                }
            }
        });

        this.btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String searchStr = etSearch.getText().toString();
                // An empty query sends nothing and keeps the previous results on screen.
                if (StringUtil.isEmpty(searchStr)) {
                    return;
                }
                // One request returns both result kinds: works in array and users in rows. The viewer
                // goes along for the works' isbuy.
                long uid = ConfigDao.getInstance().getUserId();
                // A user id of 0 or less sends null instead, so a logged-out search carries no
                // viewer.
                SearchController.getInstance().getSearch(searchStr, uid > 0 ? String.valueOf(uid) : null, new SimpleCallback() {

                    @Override
                    public void onCallback(Object data) {
                        SearchEntity searchEntity = (SearchEntity) data;
                        if (searchEntity != null && "success".equals(searchEntity.status)) {
                            ArrayList<WorkEntity> works = searchEntity.array;
                            // Missing lists become empty ones, so each fragment is still refreshed
                            // and the size checks below cannot hit null.
                            if (works == null) {
                                works = new ArrayList<WorkEntity>();
                            }
                            fragmentList_work.reflashWorklist(works);
                            ArrayList<User> peoples = searchEntity.rows;
                            if (peoples == null) {
                                peoples = new ArrayList<User>();
                            }
                            fragmentList_user.reflashListDate(peoples);

                            // When both lists are empty, only the no-result view shows. Otherwise
                            // the pager stays on its current tab unless one side is empty: no
                            // works switches to users (tab 0), no users switches to works (tab 1).
                            // For example, 0 works and 4 users selects the users tab.
                            if (works.size() == 0 && peoples.size() == 0) {
                                ivNoResult.setVisibility(View.VISIBLE);
                                m_vp.setVisibility(View.INVISIBLE);
                                rlIndicator.setVisibility(View.INVISIBLE);
                            } else {
                                ivNoResult.setVisibility(View.GONE);
                                m_vp.setVisibility(View.VISIBLE);
                                rlIndicator.setVisibility(View.VISIBLE);
                                if(works.size() == 0){
                                    m_vp.setCurrentItem(0);
                                }else if(peoples.size() == 0){
                                    m_vp.setCurrentItem(1);
                                }
                            }
                        } else {
                        	// A failed request or an error status hides the tabs behind the
                        	// no-result view but leaves the fragments' previous lists unchanged.
                        	ivNoResult.setVisibility(View.VISIBLE);
                            m_vp.setVisibility(View.INVISIBLE);
                            rlIndicator.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });

    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> item = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);
            setTitle((String) item.get("ItemText"));
        }
    }

    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int arg0) {
            BaseFragment fragment;
            // Page 0 returns the users fragment and page 1 the works fragment; with two pages the
            // default branch is not reached.
            switch (arg0 % CONTENT.length) {
                case 0:
                    fragment = fragmentList_user;                           

                    break;
                case 1:
                    fragment = fragmentList_work;
                    break;
                default:
                    fragment = fragmentList_work;
                    break;
            }
            return fragment;
        }

        // After recreation the manager hands back its restored fragments instead of calling
        // getItem, so the fields are pointed at the fragments actually shown.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // Even positions are the users page and odd ones the works page, matching the modulo
            // mapping in getItem.
            if (position % CONTENT.length == 0) {
                fragmentList_user = (SearchUserFragment) fragment;
            } else {
                fragmentList_work = (SearchPicFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages, one for each title in CONTENT.
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is upper-cased with the default locale, which is the case the class-level
            // DefaultLocale lint suppression covers.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }
    }

}
