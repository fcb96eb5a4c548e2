/*
 * Hosts four output lists (cutter, merger, mixer and record pages) as fragments in a swipeable
 * pager with a tab strip, plus a toolbar that switches between browsing and a multi-select mode
 * for deleting or sharing files. The normalMode flag is the shared state: the back button,
 * onBackPressed and setNormalMode all go through exitOrReset, which either tears everything down
 * and finishes, or returns the current page from selection mode. Page changes pause the shared
 * AudioPlayer, save its position into the global playing info, and recompute the operation button
 * from each output store's count. The activity registers itself with AudioPlayController so tab
 * switch events reach showTab.
 */
package com.prisario.ringtonemaker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.adv.request.AdRequestHelper;
import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.activity.fragment.BaseOutputFragment;
import com.prisario.ringtonemaker.activity.fragment.CutterOutputFragment;
import com.prisario.ringtonemaker.activity.fragment.MergerOutputFragment;
import com.prisario.ringtonemaker.activity.fragment.MixerOutputFragment;
import com.prisario.ringtonemaker.activity.fragment.RecordOutputFragment;
import com.prisario.ringtonemaker.entity.PlayingInfo;
import com.prisario.ringtonemaker.entity.TabSwitchEvent;
import com.prisario.ringtonemaker.view.AudioMixerViewPager;
import com.lb.library.AndroidUtil;
import com.lb.library.TimeUtil;
import com.lb.library.UiUtil;

import java.util.ArrayList;
import java.util.List;

import app.base.ringtone.manager.AudioPlayer;
import app.base.ringtone.manager.CutterOutputStore;
import app.base.ringtone.manager.MergerOutputStore;
import app.base.ringtone.manager.MixerOutputStore;
import app.base.ringtone.manager.NotifyOutputManager;
import app.base.ringtone.manager.RecordOutputStore;
import app.base.ringtone.util.AppStatus;
import app.base.ringtone.util.AudioPlayController;
import app.base.ringtone.util.BackgroundTaskManager;
import app.base.ringtone.util.OnTabSwitchListener;
import app.base.ringtone.util.StartupPromptHelper;
import app.base.ringtone.util.StatusBarHelper;
import tool.music.ringtonemaker.R;

/**
 * 输出文件夹 主页面
 */
public class OutFolderActivity extends BaseActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener, OnTabSwitchListener {
    private CutterOutputFragment cutterFragment;
    private MergerOutputFragment mergerFragment;
    private MixerOutputFragment mixerFragment;
    private RecordOutputFragment recordFragment;
    /**
     * True while browsing; false while the current page is in multi-select mode, during which
     * paging is locked and the delete and share buttons replace the operation button.
     */
    boolean normalMode = true;
    private AudioMixerViewPager viewPager;
    private String durationText;
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView operationButton;
    private ImageView deleteButton;
    /**
     * Scratch values written only by onPageSelected before being copied into the global
     * PlayingInfo.
     */
    private long currentPosition;
    private OutFolderPagerAdapter pagerAdapter;
    private TextView titleView;


    //顶部Tab
    private TabLayout tabLayout;

    /**
     * Maps an external tab request to a pager page, but only while NotifyOutputManager reports a
     * non-zero count; otherwise any request other than -1 lands on page 0. Request 2 opens page 1
     * and request 1 opens page 2, the reverse of the page order, so showTab(1) with a count of 3
     * selects the mixer page. A request of -1 changes nothing, not even the pending tab.
     */
    public void showTab(int i) {
        if (i == -1) {
            return;
        }
        // The pending tab is reset to 0 before switching, the same reset onResume performs.
        AppStatus.setPendingTab(0);
        if (NotifyOutputManager.getInstance().getCount() > 0 && i == 2) {
            BaseOutputFragment fragment = mergerFragment;
            // The target page's play listener is handed to the controller before the switch so
            // player callbacks reach the page about to be shown; skipped while the fragment or its
            // listener is still null.
            if (!(fragment == null || fragment.playListener == null)) {
                AudioPlayController.getInstance().setPlayListener(fragment.playListener);
            }
            viewPager.setCurrentItem(1, true);
            // The operation button appears only when the matching output store holds at least one
            // item.
            operationButton.setVisibility(MergerOutputStore.getInstance().getCount() > 0 ? View.VISIBLE : View.GONE);
        } else if (NotifyOutputManager.getInstance().getCount() <= 0 || i != 1) {
            viewPager.setCurrentItem(0, true);
        } else {
            BaseOutputFragment fragment = mixerFragment;
            if (!(fragment == null || fragment.playListener == null)) {
                AudioPlayController.getInstance().setPlayListener(fragment.playListener);
            }
            viewPager.setCurrentItem(2, true);
            operationButton.setVisibility(MixerOutputStore.getInstance().getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The auto-show flag is cleared here and again inside exitOrReset when ads are not
        // skipped.
        if (normalMode && !AppStatus.isAdSkipped()) {
            AdRequestHelper.setAutoShow(false);
        }
        exitOrReset();
    }

    /**
     * Two paths keyed on normalMode: while browsing it unhooks the tab listener, clears global
     * playing state, releases all four fragments and the shared player, and finishes; in selection
     * mode it restores the browsing toolbar and clears the selection of the current page only.
     */
    public void exitOrReset() {
        if (!AppStatus.isAdSkipped()) {
            AdRequestHelper.setAutoShow(false);
        }
        // Runs on both paths, before the mode is checked.
        AudioPlayController.getInstance().notifyExit(true);
        if (normalMode) {
            AudioPlayController.getInstance().setTabSwitchListener(null);
            AppStatus.setPendingTab(0);
            AppStatus.setPlayingInfo(null);
            if (cutterFragment != null) {
                cutterFragment.release();
            }
            if (mixerFragment != null) {
                mixerFragment.release();
            }
            if (mergerFragment != null) {
                mergerFragment.release();
            }
            if (recordFragment != null) {
                recordFragment.release();
            }
            // When opened with the "notify_action" intent action, MainActivity is started before
            // this activity ends and the opened-from-notification flag is cleared.
            if (getIntent().getAction() != null && getIntent().getAction().equals("notify_action")) {
                AndroidUtil.start(this, MainActivity.class);
                AppStatus.setOpenedFromNotification(false);
            }
            AudioPlayer.getInstance().release();
            AndroidUtil.end(this);
        } else {
            operationButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            backButton.setImageResource(R.drawable.vector_menu_back);
            normalMode = true;
            viewPager.setScrollEnabled(true);
            // Tab touch listeners are re-bound on every mode change, here and when entering
            // selection mode.
            bindTabTouchListeners();
            // Pages 0 to 2 are checked explicitly; any other index falls through to the record
            // page.
            if (viewPager.getCurrentItem() == 0) {
                cutterFragment.setSelectMode(false);
                cutterFragment.updateSelection(0, 0L);
                cutterFragment.refreshList();
            } else if (viewPager.getCurrentItem() == 1) {
                mergerFragment.setSelectMode(false);
                mergerFragment.updateSelection(0, 0L);
                mergerFragment.refreshList();
            } else if (viewPager.getCurrentItem() == 2) {
                mixerFragment.setSelectMode(false);
                mixerFragment.updateSelection(0, 0L);
                mixerFragment.refreshList();
            } else {
                recordFragment.setSelectMode(false);
                recordFragment.updateSelection(0, 0L);
                recordFragment.refreshList();
            }
            // With the selection cleared there is nothing to delete or share, so both buttons are
            // disabled and the title returns to the folder name.
            deleteButton.setEnabled(false);
            shareButton.setEnabled(false);
            titleView.setText(R.string.main_tab_outputfolder);
        }
    }

    /**
     * Attaches a new TabTouchListener bound to this activity to every tab view currently in the
     * strip.
     */
    public void bindTabTouchListeners() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).view.setOnTouchListener(new TabTouchListener(this));
        }
    }

    @Override
    public void onTabSwitch(TabSwitchEvent event) {
        showTab(event.tab);
    }

    /**
     * Acts only when type matches the page on screen: page 0 with type 0, page 1 with type 2, page
     * 2 with type 1, page 3 with type 5; other calls are ignored. Visibility values 0 and 8 are
     * View.VISIBLE and View.GONE, so a visible button asked to show and a gone button asked to
     * hide are both left as they are.
     */
    public void updateVisibility(boolean visible, int type) {
        if (viewPager.getCurrentItem() == 0 && type == 0 || (viewPager.getCurrentItem() == 1 && type == 2) || ((viewPager.getCurrentItem() == 2 && type == 1) || (viewPager.getCurrentItem() == 3 && type == 5))) {
            if (operationButton.getVisibility() == 0 && visible) {
                return;
            }
            if (operationButton.getVisibility() != 8 || visible) {
                operationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sets the flag then delegates to exitOrReset: passing true finishes the activity, while
     * passing false runs the selection-exit path, which sets normalMode back to true.
     */
    public void setNormalMode(boolean z) {
        normalMode = z;
        exitOrReset();
    }

    /**
     * For example, a count of 3 enables share and delete and shows "3 " followed by the selected
     * label; a count of 0 disables both.
     */
    public void updateSelectedCount(int i) {
        shareButton.setEnabled(i > 0);
        deleteButton.setEnabled(i > 0);
        titleView.setText(i + " " + getString(R.string.selectd));
    }

    @Override
    public void onClick(View view) {
        // Delete and share are routed by the current page index, with any index above 2 going to
        // the record page.
        switch (view.getId()) {
            case R.id.main_mix_delete:
                if (viewPager.getCurrentItem() == 0) {
                    cutterFragment.deleteSelected();
                    return;
                } else if (viewPager.getCurrentItem() == 1) {
                    mergerFragment.deleteSelectedFiles();
                    return;
                } else if (viewPager.getCurrentItem() == 2) {
                    mixerFragment.deleteSelectedFiles();
                    return;
                } else {
                    recordFragment.deleteSelected();
                    return;
                }
            // Enters selection mode: the title starts at a zero count and paging is disabled so
            // the page holding the selection stays on screen.
            case R.id.main_mix_operation:
                titleView.setText("0 " + getString(R.string.selectd));
                operationButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                backButton.setImageResource(R.drawable.vector_search_clear);
                normalMode = false;
                viewPager.setScrollEnabled(false);
                bindTabTouchListeners();

                // Picks the fragment for the current page with the same fallback to the record
                // page.
                BaseOutputFragment fragment = viewPager.getCurrentItem() == 0 ? cutterFragment : viewPager.getCurrentItem() == 1 ? mergerFragment : viewPager.getCurrentItem() == 2 ? mixerFragment : recordFragment;
                fragment.setSelectMode(true);

                break;
            case R.id.main_mix_share:
                if (viewPager.getCurrentItem() == 0) {
                    cutterFragment.shareSelected();
                    return;
                } else if (viewPager.getCurrentItem() == 1) {
                    mergerFragment.shareSelected();
                    return;
                } else if (viewPager.getCurrentItem() == 2) {
                    mixerFragment.shareSelected();
                    return;
                } else {
                    recordFragment.shareSelected();
                    return;
                }
            case R.id.outfolder_back:
                exitOrReset();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate keeps the support fragment
        // manager from restoring earlier fragment instances, so the fields below refer to the
        // fragments the pager actually shows.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outfolder_main_layout);
        // The add_ad extra can only set the flag to true; it is never cleared here.
        if (getIntent() != null && getIntent().getBooleanExtra("add_ad", false)) {
            AppStatus.setAddAd(true);
        }

        StatusBarHelper.getInstance().applyStyle(this, 0);


        tabLayout = (TabLayout) findViewById(R.id.main_tab_layout);
        backButton = (ImageView) findViewById(R.id.outfolder_back);
        backButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.main_mix_share);
        shareButton.setOnClickListener(this);
        operationButton = (ImageView) findViewById(R.id.main_mix_operation);
        operationButton.setOnClickListener(this);
        deleteButton = (ImageView) findViewById(R.id.main_mix_delete);
        deleteButton.setOnClickListener(this);


        viewPager = (AudioMixerViewPager) findViewById(R.id.main_outfolder_pager);
        titleView = (TextView) findViewById(R.id.main_title);


        //Tab
        List<String> tabList = new ArrayList();
        tabList.add(getResources().getString(R.string.main_tab_mp3cutter));
        tabList.add(getResources().getString(R.string.main_tab_audiomerger));
        tabList.add(getResources().getString(R.string.audio_mixer));
        tabList.add(getResources().getString(R.string.record));


        //创建4个Fragments
        mergerFragment = new MergerOutputFragment();
        cutterFragment = new CutterOutputFragment();
        mixerFragment = new MixerOutputFragment();
        recordFragment = new RecordOutputFragment();


        List fragmentList = new ArrayList();
        fragmentList.add(cutterFragment);
        fragmentList.add(mergerFragment);
        fragmentList.add(mixerFragment);
        fragmentList.add(recordFragment);
        // The list order here (cutter, merger, mixer, record) defines the page indices 0 to 3 that
        // every switch in this class relies on, even though the merger fragment was created first.
        pagerAdapter = new OutFolderPagerAdapter(this, getSupportFragmentManager(), fragmentList, tabList);
        viewPager.setAdapter(pagerAdapter);

        ViewCompat.setElevation(tabLayout, 10.0f);

        // Linked after the adapter is set so the tab strip is built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        AudioPlayController.getInstance().setTabSwitchListener(this);
        // showTab sets the operation button itself for pages 1 and 2; the check below covers page
        // 0, the only other page it can select.
        showTab(NotifyOutputManager.getInstance().getTargetTab());
        shareButton.setEnabled(false);
        deleteButton.setEnabled(false);
        if (viewPager.getCurrentItem() == 0) {
            operationButton.setVisibility(CutterOutputStore.getInstance().getCount() > 0 ? View.VISIBLE : View.GONE);
        }
        // The startup prompt is shown only on a fresh launch that did not come from the
        // notification action.
        if ((getIntent().getAction() == null || !getIntent().getAction().equals("notify_action")) && savedInstanceState == null) {
            StartupPromptHelper.show(this, false);
        }
        tabLayout.setMinimumWidth(UiUtil.getScreenWidth(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!AppStatus.isExitHandled()) {
            AppStatus.setExitHandled(true);
        }
        // Pending background tasks are cancelled after the activity's own teardown.
        BackgroundTaskManager.getInstance().cancelAll();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any playback is paused on every page change, and the current position and time text are
        // stored into the global PlayingInfo so it can be shown later.
        AudioPlayer.getInstance().pause();
        PlayingInfo info = AppStatus.getPlayingInfo();
        if (info != null) {
            long playPosition = AudioPlayer.getInstance().getCurrentPosition();
            currentPosition = playPosition;
            // With a duration of 0 the text is empty; otherwise it is the formatted position and
            // formatted duration joined by "/".
            durationText = AudioPlayer.getInstance().getDuration() == 0 ? "" : TimeUtil.formatTime(playPosition) + "/" + TimeUtil.formatTime(AudioPlayer.getInstance().getDuration());
            info.timeText = durationText;
            info.position = currentPosition;
            AppStatus.setPlayingInfo(info);
        }
        // Each page refreshes its fragment and shows the operation button only when its own output
        // store is non-empty.
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position == 3) {
                        recordFragment.onPageShown();
                        operationButton.setVisibility(RecordOutputStore.getInstance().getCount() > 0 ? View.VISIBLE : View.GONE);
                    }
                } else {
                    mixerFragment.onPageShown();
                    operationButton.setVisibility(MixerOutputStore.getInstance().getCount() > 0 ? View.VISIBLE : View.GONE);
                }
            } else {
                mergerFragment.onPageShown();
                operationButton.setVisibility(MergerOutputStore.getInstance().getCount() > 0 ? View.VISIBLE : View.GONE);
            }
        } else {
            cutterFragment.onPageShown();
            operationButton.setVisibility(CutterOutputStore.getInstance().getCount() > 0 ? View.VISIBLE : View.GONE);
        }
        // Share and delete always start disabled on a newly selected page.
        shareButton.setEnabled(false);
        deleteButton.setEnabled(false);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Opening from the notification action clears the notify manager's pending outputs when
        // the activity restarts.
        if (getIntent().getAction() != null && getIntent().getAction().equals("notify_action")) {
            NotifyOutputManager.getInstance().clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppStatus.setPendingTab(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is paused when the activity leaves the screen, and the visible page's fragment
        // is told so it can update its own state.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().pause();
            BaseOutputFragment fragment = null;
            switch (viewPager.getCurrentItem()) {
                case 0:
                    fragment = cutterFragment;
                    break;
                case 1:
                    fragment = mergerFragment;
                    break;
                case 2:
                    fragment = mixerFragment;
                    break;
                case 3:
                    fragment = recordFragment;
                    break;
            }
            // The fragment stays null only for a page index outside 0 to 3.
            if (fragment != null) {
                fragment.onPlayerPaused();
            }
        }
    }
}
