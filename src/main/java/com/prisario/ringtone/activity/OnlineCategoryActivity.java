/*
 * Shows one downloadable ringtone category: a collapsing header with its cover, title and count, a
 * list of its audios, and a button that unlocks a whole-category download after a rewarded ad. The
 * category arrives as an Intent extra written by start and is read once in initViews.
 * prepareAudioList fixes up each audio's URL, local path and duration, and onDataLoaded hands that
 * list to the adapter. Two players (PlayerManager and AudioPlayer) and the DownloadQueue report
 * back through the listener methods, which keep the adapter rows and the download button in step.
 * Download state is also written to AppPreferences under the category name.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.adv.AdManager;
import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.download.Category;
import com.prisario.ringtone.download.DownloadProgressView;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.recycle.CatchLinearManager;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;

import app.adapter.AudioListAdapter;
import app.ads.RewardAdRequest;
import app.alertfactory.RingtoneHelper;
import app.download.AudioInfoUtils;
import app.download.AudioPlayer;
import app.download.PlayerListener;
import app.downloader.DownloadListener;
import app.downloader.DownloadQueue;
import app.editor.EventBus;
import app.editor.PlayerManager;
import app.event.CategoryChangedEvent2;
import app.event.DownloadFailedEvent;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.ringtone.util.AppPreferences;
import app.ringtone.util.RingtoneUtils;
import app.ui.AudioPlaybackListener;
import app.util.MediaUtils;
import app.util.ToastUtil;
import app.util.WindowUtils2;

import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

public class OnlineCategoryActivity extends BaseActivity
        implements AppBarLayout.OnOffsetChangedListener, AudioPlaybackListener, View.OnClickListener, DownloadListener, PlayerListener {
    /**
     * Read from the "category" extra that start puts in the Intent; every later method
     * dereferences it.
     */
    Category category;
    FrameLayout downloadCategoryLayout;
    private View topContainer;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private MusicRecyclerView recyclerView;
    private AudioListAdapter adapter;
    private String categoryTitle;
    private ProgressBar progressBar;
    private DownloadProgressView downloadProgress;
    private TextView downloadText;
    private boolean keepPlaying = false;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_online_category;
    }

    @Override
    protected final void initViews(View root, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            category = intent.getParcelableExtra("category");
        }
        if (category == null) {
            finish();
        }
        WindowUtils2.adjustHeightToStatusBar(root.findViewById(R.id.status_bar_space));
        this.toolbar = root.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        this.toolbar.setNavigationOnClickListener(new BackPressClickListener(this, 1));
        this.topContainer = root.findViewById(R.id.top_container);
        TextView categoryNameText = root.findViewById(R.id.category_name);
        TextView categoryCountText = root.findViewById(R.id.category_count);
        // getIdentifier returns 0 when no string resource has that name, so a category whose name
        // key is missing or unknown falls back to its plain name.
        int resId = category.getNameKey() == null ? 0 : getResources().getIdentifier(category.getNameKey(), "string", getPackageName());
        categoryTitle = resId == 0 ? category.getName() : getString(resId);
        categoryNameText.setText(categoryTitle);
        // Picks singular only for exactly one item: 1 gives "1" plus the ringtone string, while 0
        // or 5 use the plural string.
        categoryCountText.setText(
                category.getAudios().size() + " " + getString(category.getAudios().size() == 1 ? R.string.ringtone : R.string.ringtones));
        ImageView categoryImage = root.findViewById(R.id.category_image);

        final String imagePath = "file:///android_asset/cover/" + category.getCoverName() + ".webp";
        int borderRadius = androidx.core.view.f0_2.d(this, 12.0f);
        // Glide.with throws on a destroyed activity, so the cover load is skipped once the
        // context's activity is gone; the icon_music drawable is shown if the asset fails to load.
        if (!RingtoneHelper.isActivityDestroyed(categoryImage.getContext())) {
            Drawable drawable = categoryImage.getContext().getResources().getDrawable(R.drawable.icon_music);
            com.bumptech.glide.Glide.with(categoryImage.getContext())
                    .load(imagePath)
                    .error(drawable)
                    .set(com.bumptech.glide.load.resource.bitmap.Downsampler.DECODE_FORMAT, com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                    .set(com.bumptech.glide.load.resource.gif.GifOptions.DECODE_FORMAT, com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                    .transform(new RoundedCorners(borderRadius))
                    .set(com.bumptech.glide.load.resource.gif.GifOptions.DISABLE_ANIMATION, true)
                    .into(categoryImage);
        }

        downloadProgress = root.findViewById(R.id.download_progress);
        downloadText = root.findViewById(R.id.download_text);
        progressBar = root.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        downloadCategoryLayout = root.findViewById(R.id.download_category_layout);
        downloadCategoryLayout.setOnClickListener(this);
        this.collapsingToolbar = root.findViewById(R.id.collapsing_toolbar);
        this.collapsingToolbar.setContentScrimColor(0);
        this.collapsingToolbar.setStatusBarScrimColor(0);
        AppBarLayout appbarLayout = root.findViewById(R.id.appbar_layout);
        appbarLayout.addOnOffsetChangedListener(this);
        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new CatchLinearManager(this));
        // The "Most Download" category gets an adapter built with its name; all others use the
        // boolean constructor.
        adapter = category.getName().equals("Most Download") ? new AudioListAdapter(this, category.getName()) : new AudioListAdapter(this, false);
        recyclerView.setAdapter(adapter);
        loadData();
        EventBus.getInstance().register(this);
        PlayerManager.getInstance().addListener(this);
        AudioPlayer.getInstance().addListener(this);
        // Registers under the category name, which is the taskId that onDownloadResult and
        // onDownloadProgress compare against.
        DownloadQueue.register(this, category.getName());
        // Status 3 is the value this class treats as fully downloaded (refreshDownloadState uses
        // the same value per audio): the button is hidden and the preference set to true, and the
        // early return skips the false write below.
        if (getDownloadStatus() == 3) {
            downloadCategoryLayout.setVisibility(View.GONE);
            AppPreferences.getInstance().setCategoryDownloaded(category.getName(), true);
            return;
        }
        AppPreferences.getInstance().setCategoryDownloaded(category.getName(), false);
    }

    @Override
    protected final Object prepareAudioList(Object loadExtra) {
        // Shallow copy: the list is new but the Audio objects are the category's own, so the URL,
        // path and duration set below change the category's audios too.
        ArrayList<Audio> categoryAudios = new ArrayList<>(category.getAudios());
        ArrayList cachedAudios = AudioInfoUtils.audios;
        if (categoryAudios.size() != 0) {
            for (Audio audio : categoryAudios) {
                // Adds the fixed URL prefix only once, so running this again on already-prefixed
                // audios leaves them unchanged; fullUrl applies the same rule.
                if (!audio.getUrl().startsWith("https://audio-assets.example")) {
                    audio.setUrl("https://audio-assets.example" + audio.getUrl());
                }
                // The local path is derived from the full URL, so it has to be set after the
                // prefix is added.
                audio.setPath(android.support.v4.media.session.AppHelpers.downloadFilePath(audio.getUrl()));
                audio.setDuration((int) RingtoneUtils.getAudioDuration(audio));
            }
        }
        return categoryAudios;
    }

    @Override
    protected final void onDataLoaded(Object loadExtra, Object data) {
        progressBar.setVisibility(View.GONE);
        adapter.setAudios((List) data);
        // Re-selects whatever PlayerManager is already playing, so the highlighted row survives a
        // reload.
        onAudioChanged2(PlayerManager.getInstance().getCurrentAudio());
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // AppBarLayout reports 0 when fully expanded and down to minus the total scroll range when
        // collapsed, so the absolute value measures how far the header has collapsed.
        int alpha = Math.abs(verticalOffset);
        float scrollRange = appBarLayout.getTotalScrollRange();
        // A zero scroll range would divide by zero, so it is treated as fully expanded.
        float ratio = scrollRange > 0 ? Math.abs(alpha) / scrollRange : 0;
        // Example with a range of 400: an offset of -100 gives 0.25, keeping the header opaque
        // with no title; -300 gives 0.75 and an alpha of 0.5; -400 gives 1, alpha 0, and the
        // category title appears. At exactly 0.5 both branches give alpha 1, so the fade has no
        // jump.
        if (ratio < 0.5) {
            this.topContainer.setAlpha(1);
            this.collapsingToolbar.setTitle("");

        } else {
            this.topContainer.setAlpha((1 - ratio) * 2);
            this.collapsingToolbar.setTitle(ratio == 1 ? categoryTitle : "");
        }
    }

    @Override
    public final void onAudioChanged(Audio audio) {
        if (adapter != null) {
            // refreshAudio redraws the row for this audio; onAudioChanged2 instead moves the
            // selection through selectAudio.
            adapter.refreshAudio(audio);
        }
    }

    @Override
    public final void onAudioChanged2(Audio audio) {
        if (adapter != null) {
            adapter.selectAudio(audio);
        }
    }

    @Override
    public final void onPlayingChanged(boolean playing) {
        PlayerManager player = PlayerManager.getInstance();
        // Uses PlayerManager's current audio and its stopped flag so the adapter updates the row
        // that player owns.
        adapter.updateAudioState(player.getCurrentAudio(), player.isStopped(), playing);
    }

    @Override
    public final void onPositionChanged(int duration, int curPosition) {
        PlayerManager player = PlayerManager.getInstance();
        adapter.updateAudioProgress(player.getCurrentAudio(), curPosition);
    }

    @Override
    public final void onPlayStarted() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onProgress(int progress) {
        if (adapter != null) {
            // Progress from AudioPlayer is applied to AudioPlayer's current audio, while
            // onPositionChanged feeds PlayerManager's current audio.
            adapter.updateAudioProgress(AudioPlayer.getInstance().getCurrentAudio(), progress);
        }
    }


    @Override
    public final void onDownloadResult(int result, String taskId) {
        // Only results for this category's task change the screen; results for other categories
        // are ignored here.
        if (MediaUtils.equalsNullable(taskId, category.getName())) {
            // Runs before the result branches so the stored downloaded flag is current when other
            // screens get CategoryChangedEvent2.
            refreshDownloadState();
            EventBus.getInstance().post(new CategoryChangedEvent2());
            // Result 0 hides the button and reloads the list so paths and durations are rebuilt
            // from the new files; result 1 restores the download label and shows a network toast;
            // any other value shows the generic download error.
            if (result == 0) {
                downloadCategoryLayout.setVisibility(View.GONE);
                loadData();
            } else if (result == 1) {
                downloadProgress.setVisibility(View.GONE);
                downloadText.setVisibility(View.VISIBLE);
                ToastUtil.showToast(this, R.string.network_request_exception);
                if ("Most Download".equals(category.getName())) {
                    EventBus.getInstance().post(new DownloadFailedEvent());
                }
            } else {
                RingtoneUtils.showDownloadError(this);
            }
        }
        // Reattached whatever the taskId is, so the button can be tapped again after any download
        // ends.
        downloadCategoryLayout.setOnClickListener(this);
    }

    @Override
    public final void onDownloadProgress(String taskId, long progress, long total) {
        if (MediaUtils.equalsNullable(taskId, category.getName())) {
            downloadText.setVisibility(View.GONE);
            downloadProgress.showProgress();
            // Progress is the fraction of bytes received, e.g. 512 of 2048 gives 0.25.
            downloadProgress.setProgress(((float) progress) / total);
        }
    }

    @Override
    public final void onDownloadStart(String taskId) {
        downloadText.setVisibility(View.GONE);
        downloadProgress.showProgress();
        downloadProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Three gates in order: no network shows a toast; no loaded reward ad shows a tip and
        // requests one so a later tap can find it ready; otherwise both players are stopped and
        // the rewarded ad is shown with OnlineCategoryCallback as its listener.
        if (v.getId() == R.id.download_category_layout) {
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            if (!WindowUtils2.isNetworkConnected(this)) {
                ToastUtil.showShortToast(this, R.string.network_request_exception);

            } else if (!AdManager.getInstance().isAdLoaded("ADMOB_VIDEO_REWARD")) {
                ToastUtil.showShortToast(this, R.string.no_ad_tip);
                AdManager.getInstance().loadAd("ADMOB_VIDEO_REWARD");
            } else {
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.GONE);
                if (PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().stop();
                }
                AudioPlayer.getInstance().stop();
                OnlineCategoryCallback onlineCategoryCallback = new OnlineCategoryCallback(this);
                AdManager adManager = AdManager.getInstance();
                RewardAdRequest adRequestParams = new RewardAdRequest(this);
                adRequestParams.setListener(onlineCategoryCallback);
                adManager.showAd(adRequestParams);

            }
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // PlayerManager is always paused when leaving the screen; AudioPlayer is left alone only
        // when setKeepPlaying(true) was called.
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }
        if (!keepPlaying) {
            // An AudioPlayer that is playing or still preparing is paused rather than stopped.
            if (AudioPlayer.getInstance().isPlaying() || AudioPlayer.getInstance().isPreparing()) {
                AudioPlayer.getInstance().pause();
            } else {
                AudioPlayer.getInstance().stop();
            }
        }
    }


    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus and player listener registrations from initViews, then stops both
        // players.
        EventBus.getInstance().unregister(this);
        PlayerManager.getInstance().removeListener(this);
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().stop();
        }
        AudioPlayer.getInstance().removeListener(this);
        AudioPlayer.getInstance().stop();
    }

    /**
     * Puts the category in the "category" extra that initViews reads back with getParcelableExtra.
     */
    public static void start(BActivity activity, Category category) {
        Intent intent = new Intent(activity, OnlineCategoryActivity.class);
        intent.putExtra("category", category);
        activity.startActivity(intent);
    }


    /**
     * The prefix must match the one prepareAudioList adds to each URL; a URL that already has it
     * is kept as it is.
     */
    public final int getDownloadStatus() {
        // Pre-sized to the audio count, since one URL is added per audio.
        ArrayList<String> downloadUrls = new ArrayList<>(category.getAudios().size());
        for (Audio item : category.getAudios()) {
            downloadUrls.add(fullUrl(item.getUrl()));
        }
        return android.support.v4.media.session.AppHelpers.categoryState(category.getName(), downloadUrls);
    }

    /** The audio's URL with the prefix that prepareAudioList adds, which it may already carry. */
    private static String fullUrl(String url) {
        return url.startsWith("https://audio-assets.example") ? url : "https://audio-assets.example" + url;
    }

    /**
     * Unlike getDownloadStatus, this checks each audio's own download state and counts the
     * category as downloaded only when all of them report 3.
     */
    public final void refreshDownloadState() {
        if (category != null) {
            Category category = this.category;
            boolean categoryDownloaded = true;
            // Stops at the first audio not in state 3; an empty audio list leaves the flag true,
            // so the button is hidden and the category marked downloaded.
            for (Audio item : category.getAudios()) {
                if (android.support.v4.media.session.AppHelpers.downloadState(fullUrl(item.getUrl())) != 3) {
                    categoryDownloaded = false;
                    break;
                }
            }
            if (categoryDownloaded) {

                AppPreferences.getInstance().setCategoryDownloaded(this.category.getName(), true);
                downloadCategoryLayout.setVisibility(View.GONE);

            } else {
                AppPreferences.getInstance().setCategoryDownloaded(this.category.getName(), false);
            }
        }
    }

    @Override
    public final boolean styleDownloadButton(View view, androidx.privacysandbox.ads.adservices.topics.e_2 playable, Object extra) {
        // Only views tagged "downloadBtn" get the theme-coloured selector background; the method
        // returns false in every case.
        if (view.getTag().equals("downloadBtn")) {
            view.setBackground(ToastUtil.createSelectorDrawable(getResources().getColor(R.color.theme_color),
                    androidx.core.view.f0_2.d(this, 3.0f), -1711276033));
        }
        return false;
    }

    /**
     * Read by onPause to decide whether AudioPlayer is paused or stopped there.
     */
    public final void setKeepPlaying(boolean keepPlaying) {
        this.keepPlaying = keepPlaying;
    }


}
