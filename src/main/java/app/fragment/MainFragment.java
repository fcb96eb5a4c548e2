/*
 * Home screen whose tiles open the cutter, mixer, merger, contacts, output folder, recorder,
 * online music, converter and video-to-MP3 screens, plus a badge with the size of the repository's
 * audio list. loadData supplies that count and onDataLoaded renders it, capped at 99. While
 * AudioEditor is busy the badge shows a placeholder instead. AudioEditor task events and PlayTask
 * payloads re-run updateOutputCountText while the fragment is resumed. Resuming or unhiding also
 * shows any pending interstitial ad.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ringtone.util.AdManager;
import data.AudioRepository2;
import ringtone.audio.AudioEditor;
import ringtone.audio.AudioTaskListener;
import task.PlayTask;
import theme.ToolbarHelper;
import app.ui.ThemeAwareFragment;
import app.util.WindowUtils2;

import com.prisario.ringtone.activity.AudioOutputActivity;
import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.activity.ContactsActivity;
import com.prisario.ringtone.activity.OnlineMusicActivity;
import com.prisario.ringtone.activity.RecordActivity;
import com.prisario.ringtone.activity.SelectVideoActivity;
import com.prisario.ringtone.entity.Audio;
import com.lb.library.AndroidUtil;

import tool.music.ringtonemaker.R;

public class MainFragment extends ThemeAwareFragment implements View.OnClickListener, AudioTaskListener {

    /**
     * Set when the output folder screen is opened so the next onResume skips one count refresh.
     */
    private boolean skipNextResume = false;
    private TextView outputCountView;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_main;
    }

    /**
     * The badge count: the size of AudioRepository2's audio list at load time.
     */
    @Override
    protected Object loadData(Object payload) {
        return AudioRepository2.getInstance().getAudioList().size();
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        WindowUtils2.adjustHeightToStatusBar(view.findViewById(R.id.status_bar_space));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.apply(toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_main_menu);
        toolbar.setTitle(R.string.main_title_name_library);
        // NavClickListener casts the host to MainActivity, so this fragment expects that host.
        toolbar.setNavigationOnClickListener(new NavClickListener(this));
        toolbar.inflateMenu(R.menu.menu_fragment_main);
        toolbar.setOnMenuItemClickListener(new MenuClickListener(this));

        view.findViewById(R.id.cutter_view).setOnClickListener(this);
        view.findViewById(R.id.mixer_view).setOnClickListener(this);
        view.findViewById(R.id.merger_view).setOnClickListener(this);
        view.findViewById(R.id.contact_view).setOnClickListener(this);
        view.findViewById(R.id.output_folder_view).setOnClickListener(this);
        view.findViewById(R.id.record_view).setOnClickListener(this);
        view.findViewById(R.id.online_music_view).setOnClickListener(this);
        view.findViewById(R.id.audio_convert_view).setOnClickListener(this);
        view.findViewById(R.id.video_to_mp3_view).setOnClickListener(this);

        outputCountView = view.findViewById(R.id.output_folder_count);
        // Registered here and removed in onDestroyView, since the callbacks write to
        // outputCountView.
        AudioEditor.getInstance().addListener(this);
    }

    /**
     * Each tile id maps to one screen; the output folder entry also sets skipNextResume before
     * starting its screen.
     */
    public void onClick(View v) {
        // Every entry acts only when CommonHelpers.allowClick() returns true.
        switch (v.getId()) {
            case R.id.contact_view:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) AndroidUtil.start(activity, ContactsActivity.class);
                break;
            case R.id.cutter_view:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) AudioSelectActivity.startSelectDefault(activity);
                break;
            case R.id.merger_view:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) AudioSelectActivity.startMergeSelect(activity);
                break;
            case R.id.mixer_view:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) AudioSelectActivity.startMixSelect(activity);
                break;
            case R.id.output_folder_view:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    skipNextResume = true;
                    AndroidUtil.start(activity, AudioOutputActivity.class);
                }
                break;
            case R.id.record_view:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) AndroidUtil.start(activity, RecordActivity.class);
                break;
            case R.id.video_to_mp3_view:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) {
                    Intent intent = new Intent(activity, SelectVideoActivity.class);
                    intent.putExtra("OperationType", "video_to_mp3");
                    activity.startActivity(intent);
                }
                break;
            case R.id.online_music_view:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) AndroidUtil.start(activity, OnlineMusicActivity.class);
                break;
            case R.id.audio_convert_view:
                if (com.airbnb.lottie.CommonHelpers.allowClick()) AudioSelectActivity.startConvertSelect(activity);
                break;
        }
    }

    /**
     * Example: 0 hides the badge, 42 shows "42", and 150 shows "99".
     */
    @Override
    protected void onDataLoaded(Object payload, Object result) {
        int count = (Integer) result;
        if (count == 0) {
            outputCountView.setVisibility(View.GONE);
        } else {
            outputCountView.setVisibility(View.VISIBLE);
            if (count > 99) {
                outputCountView.setText(String.valueOf(99));
            } else {
                outputCountView.setText(String.valueOf(count));
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Both checks are needed: onHiddenChanged can fire while the fragment is paused, and
        // onResume can fire while it is hidden.
        if (!isHidden() && isResumed()) {
            AdManager.showPendingInterstitial(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // one refresh is skipped after returning from the output folder
        if (!skipNextResume) {
            updateOutputCountText();
        }
        // Cleared after each resume, so one click skips at most one refresh.
        skipNextResume = false;
        if (!isHidden() && isResumed()) {
            AdManager.showPendingInterstitial(activity);
        }
    }

    /**
     * While AudioEditor is busy, "···" replaces the number and no reload is started; once it is
     * idle, refreshView() is called.
     */
    private void updateOutputCountText() {
        if (AudioEditor.getInstance().isBusy()) {
            outputCountView.setVisibility(View.VISIBLE);
            outputCountView.setText("···");
        } else {
            refreshView();
        }
    }

    /**
     * Only PlayTask payloads refresh the badge; other payloads are ignored.
     */
    @Override
    public void onPayload(Object payload) {
        if (payload instanceof PlayTask) {
            updateOutputCountText();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AudioEditor.getInstance().removeListener(this);
    }

    /**
     * Task events refresh only while resumed; on return, onResume refreshes anyway unless
     * skipNextResume is set.
     */
    @Override
    public void onPrepare(Audio audio) {
        if (isResumed()) updateOutputCountText();
    }

    @Override
    public void onComplete(Audio audio) {
        if (isResumed()) updateOutputCountText();
    }

    /**
     * Progress and per-audio cancellation leave the badge unchanged.
     */
    @Override
    public void onProgress(Audio audio, int percent) {}

    @Override
    public void onCancelled(Audio audio) {}

    @Override
    public void onCancel() {
        if (isResumed()) updateOutputCountText();
    }
}
