/*
 * Builds the app's home screen: a search bar, a banner slider and a scrolling notice line, both
 * filled from two network requests, and a grid of nine colored menu tiles that each open an
 * activity. Views are looked up in onActivityCreated rather than onCreateView, and the notice and
 * banner requests are started from there. The notice request stores its first result in mNotice,
 * which the notice click handler later reads. GridMenuAdapter draws the MenuItem list, and the
 * grid's click handler decides per tile how the target activity is started.
 */
package jack.wang.yaotong.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.AccountData;
import jack.wang.yaotong.data.DBHelper;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.Banner;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Notice;
import jack.wang.yaotong.ui.activity.AddCityActivity;
import jack.wang.yaotong.ui.activity.CenterManagementActivity;
import jack.wang.yaotong.ui.activity.EnvironmentActivity;
import jack.wang.yaotong.ui.activity.FeedbackActivity;
import jack.wang.yaotong.ui.activity.FragmentSharedActvity;
import jack.wang.yaotong.ui.activity.MicMallWebViewActivity;
import jack.wang.yaotong.ui.activity.NoticeContentActivity;
import jack.wang.yaotong.ui.activity.SearchActivity;
import jack.wang.yaotong.ui.activity.SettingActivity;
import jack.wang.yaotong.ui.activity.WeChatShareActivity;
import jack.wang.yaotong.ui.activity.YaoTongSunActivity;
import jack.wang.yaotong.ui.activity.wifi.YaoTongAirController;
import jack.wang.yaotong.ui.view.GridViewForScrollView;
import jack.wang.yaotong.ui.view.LabelLayout;
import jack.wang.yaotong.util.SimpleIon;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Assumes an activity host throughout: every handler calls getActivity() without a null check.
 */
public class HomeFragment extends BaseFragment {
    LinearLayout searchLayout;
    SliderLayout mSliderLayout;
    TextView mNoticeTev;
    GridViewForScrollView gridView;
    GridMenuAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        searchLayout = (LinearLayout) view.findViewById(R.id.search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        // The smallest width in dp is only printed to standard output and does not affect the
        // layout.
        Configuration conf = getResources().getConfiguration();
        int smallestScreenWidth = conf.smallestScreenWidthDp;
        System.out.println("smallest width : " + smallestScreenWidth);
        return view;

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The search id is looked up in the activity's whole view tree, so this can also reach a
        // search view outside this fragment; the null check keeps layouts without one from
        // crashing.
        if (getActivity().findViewById(R.id.search) != null) {
            getActivity().findViewById(R.id.search).setVisibility(View.VISIBLE);
        }
        System.out.println("onActivityCreated--------->");
        mSliderLayout = (SliderLayout) getView().findViewById(R.id.slider);
        mNoticeTev = (TextView) getView().findViewById(R.id.notice);
        // Selecting the notice TextView is what lets a marquee-style ellipsize scroll, since
        // marquee only runs on a selected or focused view.
        mNoticeTev.setSelected(true);

        gridView = (GridViewForScrollView) getView().findViewById(R.id.gridView);

        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        // The first tile's target is chosen once here, when the list is built: EnvironmentActivity
        // when DBHelper.ExecData(...).find() returns true, otherwise AddCityActivity. The click
        // handler below repeats this check.
        menuItems.add(new MenuItem(getActivity().getString(R.string.environment), R.drawable.environment, "#20E216", new DBHelper.ExecData(getActivity()).find() ?
                EnvironmentActivity.class : AddCityActivity.class));
        menuItems.add(new MenuItem(getActivity().getString(R.string.yaotong_sun), R.drawable.icon_newly_air, "#20E2FD", YaoTongSunActivity.class));
        menuItems.add(new MenuItem(getActivity().getString(R.string.yaotong_air), R.drawable.icon_newly_air_2, "#37D3A5", YaoTongAirController.class));
        menuItems.add(new MenuItem(getActivity().getString(R.string.friend_share), R.drawable.btn_wx, "#24B8FD", WeChatShareActivity.class));
        menuItems.add(new MenuItem(getActivity().getString(R.string.micro_mall), R.drawable.icon_newly_micmall, "#9FDC48", MicMallWebViewActivity.class));
        menuItems.add(new MenuItem(getActivity().getString(R.string.weidian), R.drawable.icon_newly_weidian, "#FDB824", MicMallWebViewActivity.class));
        // The only tile built with the label flag, and it passes false; every other tile uses the
        // color constructor, which leaves isShowLable false, so no tile currently shows the label.
        menuItems.add(new MenuItem(getActivity().getString(R.string.customer_service), R.drawable.btn_kf, "#F19B75", false, FeedbackActivity.class));
        menuItems.add(new MenuItem(getActivity().getString(R.string.center_management), R.drawable.btn_jzgl, "#60D5D6", CenterManagementActivity.class));
        menuItems.add(new MenuItem(getActivity().getString(R.string.action_settings), R.drawable.icon_newly_setting, "#829DCB", SettingActivity.class));
        mAdapter = new GridMenuAdapter(getActivity(), menuItems);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = (MenuItem) gridView.getAdapter().getItem(position);
                Intent intent;
                // Position 0 re-runs find() at click time instead of using the class stored in the
                // MenuItem. After AddCityActivity has been used, the same tile therefore opens
                // EnvironmentActivity. The "activity" extra tells the target which screen launched
                // it.
                if (position == 0) {
                    intent = new Intent(getActivity(), new DBHelper.ExecData(getActivity()).find() ? EnvironmentActivity.class : AddCityActivity.class);
                    intent.putExtra("activity", "HomeFragment");
                } else {
                    intent = new Intent(getActivity(), item.activityClass);
                }
                // Tiles are matched by their displayed text, not by position, so renaming either
                // string resource changes which branch runs. The micro mall tile is started
                // through the hosting activity with request code 321, so its result reaches the
                // activity's onActivityResult, not this fragment.
                if(item.text.equals(getActivity().getString(R.string.micro_mall))){
                    getActivity().startActivityForResult(intent, 321);
                }else{
                    // The shop tile gets a "url" extra only when a user is logged in and has a
                    // non-empty UserId. That id is formatted into APIs.apiMyShops. Otherwise
                    // MicMallWebViewActivity is started with no url extra.
                    if(item.text.equals(getActivity().getString(R.string.weidian)) && AccountData.isLogin(getActivity()) && !TextUtils.isEmpty(AccountData.loadAccount(getActivity()).UserId)){
                        intent.putExtra("url", String.format(APIs.apiMyShops, AccountData.loadAccount(getActivity()).UserId));

                    }
                    startActivity(intent);
                }
            }
        });
        initNoticeData();
        initBanner();

        // mNotice stays null until the notice request succeeds, so taps before then, or after a
        // failed request, do nothing. A notice with empty CONTENT is not opened either.
        mNoticeTev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNotice != null && !TextUtils.isEmpty(mNotice.CONTENT)) {
                    Intent intent = new Intent(getActivity(), NoticeContentActivity.class);
                    intent.putExtra("notice", mNotice);
                    startActivity(intent);
                }
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("homeFragment---onResume--->");
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;  // 屏幕高度（像素）
        float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）
        int statusBarHeight = 0;
        try {
            // status bar height read through the internal dimension resource
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object instance = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(instance).toString());
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written only by the initNoticeData callback and read by the notice click handler.
     */
    Notice mNotice;

    /**
     * Requests one notice with the format arguments 1 and 0 and uses only the first entry of the
     * result list. A failed request, a null body or an empty list leaves the TextView on its
     * layout text. A notice whose TITLE is empty gets a fixed fallback message instead of the
     * title.
     */
    void initNoticeData() {
        Ion.with(this)
                .load(String.format(APIs.apiNotice, 1, 0))
                .as(new TypeToken<DataResult<Notice>>() {
                }).setCallback(new FutureCallback<DataResult<Notice>>() {
            @Override
            public void onCompleted(Exception e, DataResult<Notice> result) {
                if (e == null && result != null && result.result != null && result.result.size() != 0) {
                    mNotice = result.result.get(0);
                    if (mNotice != null) {
                        if (!TextUtils.isEmpty(mNotice.TITLE)) {
                            mNoticeTev.setText("最新公告：" + mNotice.TITLE);
                        } else {
                            mNoticeTev.setText("暂无相关公告信息");
                        }
                    }

                }
            }
        });
    }

    /**
     * Loads the banner list and builds the slider only when the request succeeded and returned at
     * least one banner. An empty list leaves the slider untouched.
     */
    void initBanner() {
        Ion.with(getActivity())
                .load(APIs.apiImageList)
                .as(new TypeToken<DataResult<Banner>>() {
                }).setCallback(new FutureCallback<DataResult<Banner>>() {
            @Override
            public void onCompleted(Exception e, DataResult<Banner> result) {
                if (e == null && result != null && result.result != null) {
                    List<Banner> list = result.result;
                    if (!list.isEmpty()) {
                        setupBanner(list);
                    }
                }
            }
        });
    }

    /**
     * Adds one TextSliderView per banner, in list order. The image URL is APIs.HOST followed
     * directly by picFolder and picUrl, with nothing inserted between them, so the server values
     * must already carry any separators.
     */
    void setupBanner(List<Banner> banners) {
        for (int i = 0; i < banners.size(); ++i) {
            Banner banner = banners.get(i);
            String imageUrl = APIs.HOST + banner.picFolder + banner.picUrl;
            TextSliderView textSliderView = new TextSliderView(getActivity());
            textSliderView
                    .description(banner.Title)
                    .image(imageUrl)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView baseSliderView) {

                            // The click listener reads the target from the clicked slide's own
                            // bundle rather than from the loop's banner. This works because the
                            // bundle is attached below, before any click can happen, and each
                            // slide keeps its own url and title.
                            String title = baseSliderView.getBundle().getString("title");
                            String url = baseSliderView.getBundle().getString("url");
                            Intent intent = new Intent(getActivity(), FragmentSharedActvity.class);
                            intent.putExtra("title", title);
                            // FragmentSharedActvity receives the fragment's class name as a
                            // string, so renaming or moving CommonWebViewFragment breaks this
                            // screen without a compile error.
                            intent.putExtra("fragment_name", "jack.wang.yaotong.ui.fragment.CommonWebViewFragment");

                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });


            textSliderView.bundle(new Bundle());
            // The link is built as APIs.HOST + GoUrl, with the same plain concatenation as the
            // image URL.
            textSliderView.getBundle().putString("url", APIs.HOST + banner.GoUrl);
            textSliderView.getBundle().putString("title", banner.Title);

            mSliderLayout.addSlider(textSliderView);
        }
        // The indicator and description animation are applied once, after all slides have been
        // added.
        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSliderLayout.setCustomAnimation(new DescriptionAnimation());
    }

    /**
     * Draws each MenuItem as a tile from item_grid_menu. The 0 resource passed to the superclass
     * is never inflated, because getView is overridden.
     */
    public class GridMenuAdapter extends ArrayAdapter<MenuItem> {
        Context mContext;
        int resourceId = R.layout.item_grid_menu;
        int textResId = R.id.text;
        int iconResId = R.id.icon;

        public GridMenuAdapter(Context context, List<MenuItem> objects) {
            super(context, 0, objects);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Recycled views are reused as they are, so every attribute that differs per item must
            // be set again below.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(resourceId, parent, false);
            } else {
                view = convertView;
            }
            TextView text = (TextView) view.findViewById(textResId);
            ImageView icon = (ImageView) view.findViewById(iconResId);
            LabelLayout labelLayout = (LabelLayout) view.findViewById(R.id.itemLayout);
            MenuItem item = getItem(position);
            text.setText(item.text);
            icon.setImageResource(item.iconRes);
            if (!TextUtils.isEmpty(item.bgcolor)) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // such as a missing '#'. The color strings above all use the #RRGGBB form.
                view.setBackgroundColor(Color.parseColor(item.bgcolor));
            }
            // The else branch removes the label explicitly, so a recycled view that showed a label
            // for an earlier item does not keep it.
            if (item.isShowLable == true) {
                labelLayout.setLabeText("•  •  •").
                        setLabeWidth(15).
                        setDistance(10).
                        setLabeGravity(LabelLayout.Gravity.RIGHT_TOP).
                        build();
            } else {
                labelLayout.removeLabe();
            }
            return view;
        }
    }

    /**
     * Fields left out by a constructor keep Java defaults: activityClass and bgcolor are null and
     * isShowLable is false. A null bgcolor skips the background color in getView.
     */
    public class MenuItem {
        public MenuItem(String text, int iconRes) {
            this.text = text;
            this.iconRes = iconRes;
        }

        public MenuItem(String text, int iconRes, Class<?> activityClass) {
            this.text = text;
            this.iconRes = iconRes;
            this.activityClass = activityClass;
        }

        public MenuItem(String text, int iconRes, boolean isShowLable) {
            this.text = text;
            this.iconRes = iconRes;
            this.isShowLable = isShowLable;
        }

        public MenuItem(String text, int iconRes, boolean isShowLable, Class<?> activityClass) {
            this.text = text;
            this.iconRes = iconRes;
            this.isShowLable = isShowLable;
            this.activityClass = activityClass;
        }

        public MenuItem(String text, int iconRes, String color, Class<?> activityClass) {
            this.text = text;
            this.iconRes = iconRes;
            this.bgcolor = color;
            this.activityClass = activityClass;
        }

        public MenuItem(String text, int iconRes, String color, boolean isShowLable, Class<?> activityClass) {
            this.text = text;
            this.iconRes = iconRes;
            this.bgcolor = color;
            this.isShowLable = isShowLable;
            this.activityClass = activityClass;
        }

        public Class<?> activityClass;
        public String text;
        public int iconRes;
        public String bgcolor;
        public boolean isShowLable;
    }

    void initFeedback(){
        String url = APIs.apiFeedbackNewMessage;
        SimpleIon.createRequestFuture(getActivity(), Ion.with(getActivity()).load(url)
                .asString(), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                String result = (String) object;
                Log.d("HomeFragment", "result="+result);
            }
        }, false);
    }


}
