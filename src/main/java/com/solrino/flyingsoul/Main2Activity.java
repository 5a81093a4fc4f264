/*
 * Hosts the main screen: a toolbar title, a navigation drawer and one content fragment in
 * frame_container, chosen by the nowPosition index (0 user info, 1 map, 2 appointments, 3 history,
 * 4 logout). onCreate loads cached account data into Config, fills the drawer header, registers a
 * push receiver and queues the JPush tag and alias, then shows the screen named by the launching
 * intent. Drawer items, the header and the title all lead to displayFragment, which builds the
 * fragment, shows or hides the search button and hands the fragment to doFragmentNow for the swap
 * and title update. Push broadcasts with some status values reload the history list while it is on
 * screen, and JPush timeouts are retried through mHandler.
 */
package com.solrino.flyingsoul;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mapapi.SDKInitializer;
import com.solrino.Utility.DialogHelper;
import com.solrino.fragment.AppointmentFragment;
import com.solrino.fragment.BaiduMapFragment;
import com.solrino.fragment.HistoryListFragment;
import com.solrino.fragment.UserinfoFragment;
import com.solrino.module.CacheHelper;
import com.solrino.module.Config;
import com.solrino.module.PushHelper;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Main2Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    //Drawer選單項位置
    public int nowPosition = 0;
    /**
     * Tab index passed to HistoryListFragment.newInstance whenever screen 3 is built; it comes
     * from the launching intent's tab_position extra and is reset to 0 when history is picked from
     * the drawer.
     */
    public int TabPosition = 0;
    //設置標題
    private TextView actionBarTitle;
    //設置工具列＆抽屜式選單
    private Toolbar toolbar;
    private DrawerLayout drawer;
    /**
     * Search button, visible only while the appointments screen (position 2) is displayed.
     */
    private FloatingActionButton fab;

    /**
     * Title strings from R.array.nav_drawer_items, indexed by nowPosition in onCreate and
     * changeTitle, so nowPosition must stay inside this array whenever a title is set.
     */
    private String[] navMenuTitles;

    /**
     * Fragment last added to frame_container by doFragmentNow; null until the first swap.
     */
    Fragment currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The Baidu map SDK is initialised with the application context before the layout is
        // inflated and before displayFragment can create a BaiduMapFragment.
        SDKInitializer.initialize(getApplicationContext());

        //init JPush
        JPushInterface.init(getApplicationContext());

        //存取Drawer的項目
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

        //Drawer遠單項位置
        nowPosition = 1;

        // nowPosition was set to 1 just above, so the title set below shows the map entry until
        // the screen from the intent is displayed at the end of onCreate.
        setContentView(R.layout.activity_main2);

        //get layout using findViewById
        View actionBarLayout = findViewById(R.id.toolbar);
        // Only a found toolbar becomes the support action bar; when it also has a TxtTitle child,
        // that view replaces the system title and opens the drawer when tapped.
        if(actionBarLayout != null)
        {
            // get ActionBar, get customView, get the title text view
            toolbar = (Toolbar)actionBarLayout;
            setSupportActionBar(toolbar);

            actionBarTitle = (TextView)actionBarLayout.findViewById(R.id.TxtTitle);
            //化ToolBar最上層的View更改可行
            toolbar.setBackgroundResource(R.drawable.bg_title_bar);

            // set the new title
            if(actionBarTitle != null)
            {
                //隱藏系統預設的Activity title
                getSupportActionBar().setDisplayShowTitleEnabled(false);

                actionBarTitle.setText(navMenuTitles[nowPosition]);
                // MainOnClickListener is a field initialised when the activity is constructed, so
                // it already exists here even though it is declared further down.
                actionBarTitle.setOnClickListener(MainOnClickListener);
            }
        }

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Opens SearchActivity; the button can only be tapped on the appointments screen, where
        // displayFragment makes it visible.
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(Main2Activity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        // Hidden at start; displayFragment shows or hides it again on every screen change.
        fab.setVisibility(View.GONE);

        //加入Dawer選擇的項目
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the DrawerLayout, and syncState makes the
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        //Navigation Header Content
        navigationView.setNavigationItemSelectedListener(this);

        // Must run before the header text is set and before initJPush, because both read Config
        // fields (UserFullname, UserEmail, UserID) that this call fills from the cache.
        initCacheInfo();

        // Header views are looked up only when the NavigationView has a header; its LinearLayout
        // shares MainOnClickListener with the title, so tapping it opens the user info screen.
        if (navigationView.getHeaderCount() > 0)
        {
            View header = navigationView.getHeaderView(0);
            LinearLayout lvHeaderView = (LinearLayout) header.findViewById(R.id.lvHeaderView);

            //Text view受用手機內文字屬性設定
            TextView tvName = (TextView) header.findViewById(R.id.tvName_main);
            TextView tvMail = (TextView) header.findViewById(R.id.tvMail_main);

            tvName.setText(Config.UserFullname);
            tvMail.setText(Config.UserEmail);

            //給header設定點整事件
            lvHeaderView.setOnClickListener(MainOnClickListener);
        }

        //init push setting
        initJPush();

        //首次建立時由intent取得畫面與分頁位置
        if(savedInstanceState == null)
        {
            // Only a fresh start reads the intent, e.g. view_position 3 and tab_position 2 open
            // history on tab 2. On re-creation the fields keep 1 and 0, so the map is shown and
            // doFragmentNow removes the fragment the fragment manager restored.
            Intent intent = getIntent();
            nowPosition = intent.getIntExtra("view_position", 1);
            TabPosition = intent.getIntExtra("tab_position", 0);
        }

        displayFragment(nowPosition);
    }

    //region for push Notification
    public static boolean isForeground = false;
    /**
     * Action that the receiver registered in initJPush listens for; KEY_MESSAGE and KEY_EXTRAS
     * name the string extras it reads from the broadcast.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.solrino.flyingsoul_test.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "push_title";
    public static final String KEY_MESSAGE = "push_message";
    public static final String KEY_EXTRAS = "push_extras";

    /**
     * Created and registered in initJPush during onCreate, and unregistered in onDestroy.
     */
    private MessageReceiver mMessageReceiver;

    private void initJPush()
    {
        //register broadcast
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority only changes the order in which receivers get ordered broadcasts.
        filter.setPriority(1000);

        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);

        //set Tag
        setTag("flyingsoul");
        setAlias(Config.UserID);
        Log.i("result", "flyingsoul " + Config.UserID);
    }

    /**
     * Inner, non-static class, so onReceive can read nowPosition and TabPosition and call
     * doFragmentNow on this activity.
     */
    public class MessageReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction()))
            {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                // The message and extras summary is only printed to standard output at the end.
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!PushHelper.isEmpty(extras))
                {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }

                // A reload needs both extras and this app's package being that of the top activity
                // in the most recent task.
                String topPackageName = getTopPackageName(context);
                System.out.println("topPackageName => " + topPackageName);

                if(extras != null && topPackageName.equals("com.solrino.flyingsoul"))
                {
                    try
                    {
                        // Expected shape: the extras text is an object whose "extras" value is
                        // JSON text with "status" and "data", and "data" is JSON text holding
                        // demand_id and/or appointment_id. A missing "extras" or "status" throws
                        // JSONException, caught below, so nothing is reloaded.
                        JSONObject pushExtras = new JSONObject(extras);
                        JSONObject extrasObject = new JSONObject(pushExtras.getString("extras"));
                        String status = extrasObject.getString("status");

                        // -1 marks an id that data lacks; each id is parsed in its own try, so one
                        // missing id does not stop the other. Both ids are only logged.
                        int demand_id = -1;
                        int appiont_id = -1;

                        try
                        {
                            JSONObject dataObject = new JSONObject(extrasObject.getString("data"));
                            demand_id = dataObject.getInt("demand_id");
                            Log.i("demand_id", demand_id + "");
                        }catch(Exception e)
                        {
                            Log.i("demand_id", "無此demand_id");
                        }

                        try
                        {
                            JSONObject dataObject = new JSONObject(extrasObject.getString("data"));
                            appiont_id = dataObject.getInt("appointment_id");
                            Log.i("appiont_id", appiont_id + "");
                        }catch(Exception e)
                        {
                            Log.i("appiont_id", "無此appiont_id");
                        }

                        Log.i("PushMessageReceiverJSON", pushExtras.toString());

                        //狀態改變且目前在歷史頁時重新載入列表
                        if(status.equals("OnlineProccessing") || status.equals("OfflineProccessing") || status.equals("Evaluation") || status.equals("Finish"))
                        {
                            if(nowPosition == 3)
                            {
                                HistoryListFragment fragment = HistoryListFragment.newInstance(TabPosition);
                                doFragmentNow(fragment);
                            }
                        }
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                System.out.println("MessageReceiver => " + showMsg.toString());
            }
        }
    }

    /**
     * getRunningTasks(1) asks ActivityManager for at most one task, the most recent, and get(0)
     * takes its top activity's package name.
     */
    private String getTopPackageName(Context ctx)
    {
        ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        String topPackageName = componentInfo.getPackageName();

        return topPackageName;
    }

    /**
     * Alias result handler: code 0 logs success; 6002, a timeout, re-posts message 1001 with the
     * same alias to mHandler after 60 s (1000 * 60 ms) when PushHelper reports a connection; any
     * other code is only logged. Each retry names this callback again, so timeouts repeat once a
     * minute while connected.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback()
    {
        @Override
        public void gotResult(int code, String alias, Set<String> tags)
        {
            String logs = null;
            switch (code)
            {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("JPush_setAlias_result", logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("JPush_setAlias_result", logs);
                    if (PushHelper.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(1001, alias), 1000 * 60);
                    } else {
                        Log.i("JPush_setAlias_result", "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.i("JPush_setAlias_result", logs);
            }
        }
    };

    /**
     * Same scheme as mAliasCallback for tags: a 6002 timeout re-posts message 1002 with the tag
     * set handed to this callback, and any other failure is logged at error level.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback()
    {
        @Override
        public void gotResult(int code, String alias, Set<String> tags)
        {
            String logs = null;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("JPush_setTag_result", logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("JPush_setTag_result", logs);
                    if (PushHelper.isConnected(getApplicationContext()))
                    {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(1002, tags), 1000 * 60);
                    }else
                    {
                        Log.i("JPush_setTag_result", "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("JPush_setTag_result", logs);
            }
        }
    };

    /**
     * Built with the no-argument constructor while the activity is constructed, so it handles
     * messages on the main thread's looper. Message 1001 carries an alias String and 1002 a
     * Set<String> of tags; each call passes null for the other part and names the matching
     * callback, so timeouts come back here.
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case 1001:
                    Log.d("JPushMain", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                case 1002:
                    Log.d("JPushMain", "Set tags in handler.");
                    // Unchecked cast: in this class message 1002 is sent only by setTag, with a
                    // LinkedHashSet, and by mTagsCallback, with the set it received.
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
                default:
                    Log.i("JPushMain", "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Splits a comma-separated list into an ordered set without duplicates: "a,b,a" becomes [a,
     * b], and empty middle items stay ("a,,b" gives a, "" and b). A null or empty argument sends
     * nothing.
     */
    private void setTag(String tag)
    {
        if (TextUtils.isEmpty(tag))
        {
            return;
        }
        Log.d("JPush_tag", tag);

        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray)
        {
            tagSet.add(sTagItme);
        }

        //調用 JPush 接口來設置標籤。
        mHandler.sendMessage(mHandler.obtainMessage(1002, tagSet));
    }

    /**
     * Unlike setTag there is no empty check: every alias, including the "0" sent at logout, is
     * queued as message 1001.
     */
    private void setAlias(String alias)
    {
        Log.d("JPush_alias", alias);

        //调用 JPush 接口来设置别名。
        mHandler.sendMessage(mHandler.obtainMessage(1001, alias));

    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registerReceiver call made from onCreate.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        // isForeground is a static flag set true here and false in onPause;
        // JPushInterface.onResume and onPause follow the same lifecycle calls.
        isForeground = true;
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause()
    {
        isForeground = false;
        super.onPause();
        JPushInterface.onPause(this);
    }
    //endregion

    private void initCacheInfo()
    {
        // Each UploadCache call is followed by reads from Config.CacheInfo, so each group's fields
        // come from that map as it stands after its call: account credentials first, then the
        // profile and LoginToken. A key the map lacks gives a null field.
        CacheHelper.UploadCache(this, "AccountInfo");
        Config.UserAccount = (String)Config.CacheInfo.get("UserAccount");
        Config.UserPassword = (String)Config.CacheInfo.get("UserPassword");

        CacheHelper.UploadCache(this, "UserInfo");
        Config.UserID = (String)Config.CacheInfo.get("UserID");
        Config.UserFullname = (String)Config.CacheInfo.get("UserFullname");
        Config.UserGender = (String)Config.CacheInfo.get("UserGender");
        Config.UserMobile = (String)Config.CacheInfo.get("UserMobile");
        Config.UserEmail = (String)Config.CacheInfo.get("UserEmail");
        Config.LoginToken = (String)Config.CacheInfo.get("LoginToken");

        //只輸出快取的key，避免密碼與token出現在日誌中
        Iterator entries = Config.CacheInfo.entrySet().iterator();
        // Prints the keys of whatever CacheInfo holds after the second load.
        while (entries.hasNext())
        {
            Map.Entry entry = (Map.Entry) entries.next();
            System.out.println("The key is: " + entry.getKey());
        }
    }

    @Override
    public void onBackPressed()
    {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does it go to
        // DialogHelper.ConfirmExit.
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            //Drawer，上下左右滑動時會出現選單
            drawer.closeDrawer(GravityCompat.START);
        } else
        {
            DialogHelper.ConfirmExit(this);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Maps each drawer item to a screen index; an item not listed leaves nowPosition as it
        // was, so the current screen is rebuilt.
        switch (id)
        {
            case R.id.ic_map:
                nowPosition = 1;
                break;
            case R.id.ic_appointment:
                nowPosition = 2;
                break;
            case R.id.ic_money:
                nowPosition = 3;
                // Picking history from the drawer opens its first tab, reset both in
                // Config.MAIN_TABPOINT and in TabPosition.
                Config.MAIN_TABPOINT = 0;
                TabPosition = Config.MAIN_TABPOINT;
                break;
            case R.id.ic_logout:
                // Logout clears the cached user info, queues alias "0" on mHandler, starts
                // LoginActivity and finishes this activity; 4 has no fragment, so displayFragment
                // is skipped below.
                nowPosition = 4;
                CacheHelper.ClearCacheMap(this, "UserInfo");
                setAlias("0");
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }

        if (nowPosition != 4)
        {
            displayFragment(nowPosition);
        }

        // The drawer is closed after every selection, logout included.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //flag fragment
    private void displayFragment(int nowPosition)
    {
        // The parameter shadows the field, but the title set in doFragmentNow reads the field;
        // every caller here passes the field itself, so both agree.
        Fragment fragment = null;
        switch (nowPosition)
        {
            case 0:
                fragment = new UserinfoFragment();
                break;
            case 1:
                fragment = new BaiduMapFragment();
                break;
            case 2:
                fragment = new AppointmentFragment();
                break;
            case 3:
                fragment = HistoryListFragment.newInstance(TabPosition);
                break;
            // An index outside 0 to 3 leaves fragment null.
            default:
                break;
        }

        // Only the appointments screen shows the search button.
        if (nowPosition != 2)
        {
            fab.setVisibility(View.GONE);
        } else
        {
            fab.setVisibility(View.VISIBLE);
        }

        doFragmentNow(fragment);
    }

    /**
     * Swaps fragments by removing the tracked one and adding the new one. currentFragment must
     * always be the fragment now in frame_container; on re-creation that is the one the fragment
     * manager restored. The title comes from nowPosition, so callers set nowPosition first. A push
     * may swap the history while another screen covers this one, after its state was saved.
     */
    public void doFragmentNow(Fragment fragment)
    {
        //由fragment物件執行介面上的功能
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction FT = fragmentManager.beginTransaction();

        //每次替換fragment 的狀態
        if (currentFragment == null)
        {
            // On the first swap after re-creation this finds the fragment restored into the
            // container, so it is removed rather than left under the new one.
            currentFragment = fragmentManager.findFragmentById(R.id.frame_container);
        }
        if (currentFragment != null)
        {
            FT.remove(currentFragment);
        }
        currentFragment = fragment;
        FT.add(R.id.frame_container, currentFragment);
        FT.commitAllowingStateLoss();
        // The commit is queued, not run at once, so the title changes before the new fragment is
        // actually attached.
        changeTitle();
    }

    private void changeTitle()
    {
        //update title
        actionBarTitle.setText(navMenuTitles[nowPosition]);
    }

    /**
     * Shared by the toolbar title and the drawer header, told apart by view id: the title opens
     * the drawer if it is closed, and the header shows user info (position 0) and closes the
     * drawer.
     */
    public View.OnClickListener MainOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.TxtTitle:
                    //設定hamburger按鈕 =＞ 抽屜式選單
                    if(!drawer.isDrawerOpen(GravityCompat.START))
                    {
                        drawer.openDrawer(GravityCompat.START);
                    }
                    break;
                //header open user info Fragment
                case R.id.lvHeaderView:
                    nowPosition = 0;
                    displayFragment(nowPosition);
                    drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    break;
            }
        }
    };
}
