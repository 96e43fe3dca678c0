/*
 * Builds a tab bar of radio buttons above a ViewPager of photo list pages for the current record,
 * with one tab and one PhotoListFragment per title. The titles are "全部" followed by each photo
 * item name that PhotoDao finds. onCreateView loads the titles before it builds the tabs, because
 * the tabs are made from them. A tab click moves the pager. Each page selection checks the
 * matching radio button (button ids equal their indices), stores the title in NxtApp's
 * photoItemName and photoTab, and posts a PhotoGetEvent carrying the index.
 */
package com.garnofen.ecj.collect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garnofen.ecj.R;
import com.garnofen.ecj.anim.PhotoPageTransformer;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.PhotoDao;
import com.garnofen.ecj.db.entity.Photo;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.event.PhotoGetEvent;
import com.garnofen.ecj.model.CommonEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the tab and page lists for one view. tabTitles and pages are fields, so they outlive a
 * view; each is cleared before its rebuild.
 */
public class PhotoPagerFragment extends Fragment {

    // 标签容器
    private RadioGroup tabGroup;
    // 内容
    private ViewPager viewPager;
    // page
    private ArrayList<Fragment> pages = new ArrayList<Fragment>();
    private int currentIndex = -1;

    private int baseOffset = 0;
    private int offsetTwo = 0;
    private int offsetThree = 0;
    private int offsetFour = 0;

    private Resources resources;

    // 标签文字
    private List<String> tabTitles = new ArrayList<>();

    private boolean loadPending = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        tabGroup = (RadioGroup) view.findViewById(R.id.rg_status_insure);

        // Titles must be loaded first, because setupTabs makes one tab and one page for each entry
        // of tabTitles.
        this.loadTabTitles();
        this.setupScreenMetrics();
        this.setupTabs(view);

        return view;
    }

    private void loadTabTitles() {
        // "全部" is always tab 0, with one tab after it for each photo item of the current record;
        // a view made again starts from no titles.
        tabTitles.clear();
        tabTitles.add("全部");
        PhotoDao pd = new PhotoDao(
                getActivity());
        // With productName "Insure" the photo items come from the plyEntity record, otherwise from
        // srvyEntity. Both branches add each photo name in the order findByBizId returns them.
        if (NxtApp.instance.productName.equals("Insure")) {
            List<Photo> list_pho = pd.findByBizId(CommonEntity.plyEntity.getId());
            // A null or empty result adds no tab, which leaves "全部" as the only one.
            if (null != list_pho && list_pho.size() > 0) {
                for (Photo p : list_pho) {
                    tabTitles.add(p.getPhotoName());
                }
            }
        } else {
            List<Photo> list_pho = pd.findByBizId(CommonEntity.srvyEntity.getId());
            if (null != list_pho && list_pho.size() > 0) {
                for (Photo p : list_pho) {
                    tabTitles.add(p.getPhotoName());
                }
            }
        }
        // Tab 0 starts out checked, so the shared photoItemName and photoTab are set to its title,
        // "全部", before any page change fires.
        if (tabTitles.size() > 0) {
            NxtApp.instance.photoItemName = tabTitles
                    .get(0);
            NxtApp.instance.photoTab = tabTitles
                    .get(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from unregistering is swallowed, so tearing down the view goes on.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    private void setupTabs(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.myviewpager);

        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int width = wm.getDefaultDisplay().getWidth();
        int count = tabTitles.size();
        // pages is a field, so it is emptied here; otherwise a recreated view would append a
        // second set of pages after the first.
        pages.clear();
        RadioButton tabButton;
        for (int i = 0; i < count; i++) {
            // Inflated with no parent, so layout_ attributes on the item's root are not applied;
            // addView gives the button the group's default parameters.
            tabButton = (RadioButton) getActivity().getLayoutInflater().inflate(
                    R.layout.item, null);
            // The button id is its index. tabGroup.check(i) in onPageSelected and the check below
            // rely on this to find the tab for a page.
            tabButton.setId(i);

            tabButton.setText(tabTitles.get(i));
            tabButton.setOnClickListener(new TabClickListener(i));
            tabGroup.addView(tabButton);

            // A divider 1 dp wide and 30 dp tall follows every button, including the last one.
            View divider = new View(getActivity());
            divider.setBackgroundColor(Color.parseColor("#f3f2f2"));
            divider.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(getActivity(), 1),
                    dpToPx(getActivity(), 30)));
            tabGroup.addView(divider);
            tabGroup.setGravity(Gravity.CENTER);
            // Each title gets its own new PhotoListFragment with no arguments, so the page at
            // index i pairs with the tab at index i.
            pages.add(new PhotoListFragment());
            // Only the first tab is checked, to match the pager's first page.
            if (i == 0) {
                tabGroup.check(tabButton.getId());
            }
        }

        // The adapter uses this fragment's child manager, so its pages are owned by this fragment
        // and go with its view.
        viewPager.setAdapter(new PhotoPagerAdapter(getChildFragmentManager(),
                pages));

        viewPager.setPageTransformer(true, new PhotoPageTransformer());

        // The page-change listener is attached after this call, so the first page posts no
        // PhotoGetEvent; loadTabTitles has already set the globals for it.
        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void setupScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;

        resources = getResources();
        offsetTwo = baseOffset * 2;
        offsetThree = baseOffset * 3;
    }

    /**
     * Clicking tab i only moves the pager. The page-change listener then checks the tab, updates
     * the globals and posts the event.
     */
    class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int position) {
            this.tabIndex = position;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    /**
     * Keeps the tab bar, NxtApp's photoItemName and photoTab, and the subscribers to PhotoGetEvent
     * in step with the page shown.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        // 当新的页面被选中时调用，参数i为新选中页面的位置
        @Override
        public void onPageSelected(int i) {
            // For an index with no title, the guard skips the global update, but the tab is still
            // checked and the event is still posted.
            if (tabTitles.size() > i) {
                NxtApp.instance.photoItemName = tabTitles
                        .get(i);
                NxtApp.instance.photoTab = tabTitles
                        .get(i);
            }
            tabGroup.check(i);
            // Subscribers receive a newly constructed PhotoFile together with the selected index
            // i.
            EventBus.getDefault().post(new PhotoGetEvent(new PhotoFile(), i));
        }

        /*
         * 当页面正在因为拖动和点击标签切换页面时而滚动时被调用，参数i为当前页面的位置，参数f是当前页面相对于它距离左侧页面的相对位移。整个的比例
		 * 是0～1，参数i2是像素位移。
		 */
        @Override
        public void onPageScrolled(int i, float f, int i2) {
        }

        /*
         * 当滚动状态改变时被调用，state可能是SCROLL_STATE_IDLE(静止)，
         * SCROLL_STATE_DRAGGING(拖动)和SCROLL_STATE_SETTLING(设置)
         */
        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    // dp2px
    public static int dpToPx(Context context, float dpValue) {
        // density is pixels per dp. Adding 0.5 before the int cast rounds positive values to the
        // nearest pixel: 1 dp at density 2.75 gives 3.25, which casts to 3, and 30 dp at 1.5 gives
        // 45.5, which casts to 45.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
