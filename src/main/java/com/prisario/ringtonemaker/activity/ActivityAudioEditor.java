/*
 * Loads one audio file, draws its waveform with a start and an end marker, and lets the user play,
 * trim, fade, cut, copy, paste and save the selected span. The selection and scroll state live in
 * waveform pixels (startPosition, endPosition, maxPosition, scrollOffset) and are converted to
 * milliseconds through the waveform view whenever they reach the player or the time fields. Every
 * touch, marker, key, button and time-field callback edits those fields and then calls
 * refreshLayout, which advances scrolling or a fling by one step, pushes the selection to the
 * waveform and places the markers; onWaveformDraw calls it again while motion or playback
 * continues. Loading needs the storage permissions, then loadAudioFromIntent builds a fresh
 * AudioPlayer and starts LoadAudioTask; clipboard edits run EditAudioTask on the same executor.
 */
package com.prisario.ringtonemaker.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import app.core.common.AppHelper;
import app.core.ringtone.dialog.FadeDialog;
import app.core.ringtone.dialog.SaveDialog;
import app.core.ringtone.dialog.SavingDialog;
import app.core.ringtone.listener.WaveLoadListener;
import app.core.ringtone.media.MediaHelper;
import app.core.ringtone.util.ActivityTracker;
import app.core.ringtone.util.AudioPlayer;
import app.core.ringtone.util.EditorUtils;
import app.core.ringtone.util.FastForwardListener;
import app.core.ringtone.util.FastForwardTouchListener;
import app.core.ringtone.util.LaunchHelper;
import app.core.ringtone.util.LayoutWatcher;
import app.core.ringtone.util.PlayerListener;

import com.prisario.adv.AdManager;
import com.prisario.adv.BannerAdsContainer;
import com.prisario.adv.request.AdRequestSettings;
import com.prisario.audio.AudioFadeProcessor;
import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.entity.AudioEntity;
import com.prisario.ringtonemaker.mode.soundclip.AudioClipboard;
import com.prisario.ringtonemaker.mode.soundclip.AudioWaveView;
import com.prisario.ringtonemaker.mode.soundclip.SoundFile;
import com.prisario.ringtonemaker.mode.soundclip.TimeEditListener;
import com.prisario.ringtonemaker.mode.soundclip.TimeEditText;
import com.prisario.ringtonemaker.mode.soundclip.WaveformListener;
import com.prisario.ringtonemaker.view.MarkerListener;
import com.prisario.ringtonemaker.view.MarkerView;
import com.prisario.ringtonemaker.view.TipPopup;
import com.lb.library.AndroidUtil;
import com.lb.library.DrawableUtil;
import com.lb.library.FileUtil;
import com.lb.library.LogUtil;
import com.lb.library.ThreadPool;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.DialogParams;
import com.lb.library.permission.PermissionRequestBuilder;
import com.lb.library.permission.PermissionUtil;
import com.lb.library.permission.SettingsDialogBuilder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import tool.music.ringtonemaker.R;

/**
 * The activity is its own listener for the player, clicks, fast-forward presses, markers, waveform
 * gestures, waveform loading, the time fields and the popup menu, so all these callbacks share the
 * fields below without extra synchronisation beyond the synchronized refresh and seek methods.
 */
public class ActivityAudioEditor extends BaseActivity implements PlayerListener, View.OnClickListener, FastForwardListener,
        MarkerListener, WaveformListener, WaveLoadListener, TimeEditListener, PopupMenu.OnMenuItemClickListener {
    static final String TAG = "dev_" + ActivityAudioEditor.class.getSimpleName();
    /**
     * Both storage permissions must be held before any audio is loaded; the same array is checked
     * in onCreate and again in onPermissionsGranted.
     */
    private static final String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private Toolbar toolbar;
    private ImageView menuAnchor;
    AudioWaveView waveformView;
    MarkerView startMarker;
    MarkerView endMarker;
    LinearLayout trimModeLayout;
    private LinearLayout middleModeLayout;
    private LinearLayout pasteModeLayout;
    private ImageView startButton;
    private ImageView seekBackwardButton;
    private ImageView playButton;
    private ImageView seekForwardButton;
    private ImageView endButton;
    private ImageView selectButton;
    private ImageView fadeButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    ProgressBar loadingBar;
    TextView infoText;
    AudioPlayer audioPlayer;
    /**
     * Edit mode as highlighted by setEditMode: 0 trim, 1 middle, 2 paste; the same number is
     * passed to AudioPlayer.setMode.
     */
    int editMode;
    /**
     * Fling speed in pixels, negated from the gesture velocity; refreshLayout scrolls by a
     * thirtieth of it per call and cuts it by 80 each time until it reaches zero.
     */
    int flingVelocity;
    /**
     * Offset that refreshLayout eases scrollOffset towards; the two are set equal whenever a jump
     * should not animate.
     */
    int scrollTarget;
    /**
     * Horizontal scroll of the waveform in pixels: the pixel shown at the left edge of the view.
     */
    int scrollOffset;
    float density;
    /**
     * Last valid waveform pixel at the current zoom; positions and scroll targets are clamped
     * against it.
     */
    int maxPosition;
    /**
     * Selection start in waveform pixels at the current zoom level, refreshed from the waveform
     * view after each zoom.
     */
    int startPosition;
    int endPosition;
    /**
     * Selection that restoreSelection copies back into startPosition and endPosition.
     */
    int savedStart;
    int savedEnd;
    int pendingStart;
    int pendingEnd;
    /**
     * Measured width of the waveform view, refreshed on every draw; half of it is used to centre a
     * marker or position in the view.
     */
    private int waveformWidth;
    /**
     * Holds a time in milliseconds, not a pixel: the point seekTo starts playback from.
     */
    private int playPixel;
    /**
     * Milliseconds added to the player's current position when refreshLayout places the playback
     * indicator.
     */
    private int playOffset;
    /**
     * Holds a time in milliseconds: the point where the current playback is expected to stop,
     * chosen by seekTo or updateCursorPosition from dragRegion.
     */
    private int cursorX;
    private long touchDownTime;
    AudioEntity audioEntity;
    TimeEditText startTimeEdit;
    TimeEditText endTimeEdit;
    TextView lengthText;
    private ImageView startPlusButton;
    private ImageView startMinusButton;
    private ImageView endPlusButton;
    private ImageView endMinusButton;
    Executor executor;
    boolean isPasting;
    boolean isReady;
    boolean isPreparing;
    private boolean openedFromExternal;
    /**
     * Stays true while the finger has moved less than 300 pixels from where it went down; a short
     * touch that is still a tap candidate starts playback at the touched point.
     */
    private boolean isTapCandidate;
    /**
     * Where the last tap landed relative to the selection: 1 at or before the start, 2 inside it,
     * 3 at or after the end; 0 until the first tap.
     */
    private int dragRegion;
    AudioFadeProcessor fadeProcessor;
    SavingDialog progressDialog;
    private FadeDialog fadeDialog;
    private SaveDialog saveDialog;
    /**
     * Tracks whether the start marker is currently drawn opaque, so refreshLayout only changes its
     * alpha when it crosses the left edge of the view.
     */
    boolean startMarkerShown;
    boolean endMarkerShown;
    /**
     * Horizontal offsets applied to the marker positions in refreshLayout so each marker's edge
     * lines up with the selection boundary.
     */
    int startMarkerPadding;
    int endMarkerPadding;
    /**
     * Vertical gaps of 20 dp that keep the start marker below the top and the end marker above the
     * bottom of the waveform.
     */
    private int topMargin;
    int bottomMargin;
    Handler handler;
    /**
     * True from the moment seekTo starts playback until stopPlayback or the player reports it
     * stopped; while set, refreshLayout moves the playback indicator.
     */
    boolean isPlaybackActive;
    /**
     * Set by the play button and cleared by a waveform tap, so onPlayStateChanged can tell
     * button-started playback from tap-started playback.
     */
    private boolean isPlayRequested;
    boolean isLoaded;
    /**
     * Finger x at touch-down, shared by waveform and marker drags; move events are measured
     * relative to it.
     */
    private float touchStartX;
    /**
     * Anchors captured at touch-down: the scroll offset for a waveform drag and both selection
     * ends for a marker drag.
     */
    private int dragStartScroll;
    /**
     * While true, refreshLayout neither eases nor flings and scrollToPosition ignores new targets,
     * so the finger alone controls the scroll.
     */
    boolean isDragging;
    private int dragStartStart;
    private int dragStartEnd;
    /**
     * Set while a marker is moved with keys; onWaveformDraw then stops re-refreshing just to ease
     * the scroll.
     */
    private boolean isMarkerMoving;
    /**
     * Fade settings in milliseconds and the fade level; they seed the fade dialog and the player
     * created in loadAudioFromIntent.
     */
    int fadeInDuration;
    int fadeOutDuration;
    float fadeLevel;
    Runnable updateRunnable;
    private View.OnClickListener zoomInListener;
    private View.OnClickListener zoomOutListener;

    /**
     * Every field needed before onCreate is set here; the Handler binds to the looper of the
     * thread that builds the activity, which is the main thread when the system creates it.
     */
    public ActivityAudioEditor() {
        this.editMode = 0;
        this.isTapCandidate = true;
        this.isLoaded = true;
        this.fadeInDuration = 0;
        this.fadeOutDuration = 0;
        this.fadeLevel = 1.0F;
        this.handler = new Handler();
        this.updateRunnable = new PlaybackRunnable(this);
        this.zoomInListener = new ZoomInClickListener(this);
        this.zoomOutListener = new ZoomOutClickListener(this);
    }

    // Helpers below are invoked by the editor's listener and task classes.
    static void resetToTrimMode(ActivityAudioEditor editor) {
        editor.resetSelection();
        // Only the mode field and highlighted layout change here; the player's mode is left as it
        // is.
        if (!editor.trimModeLayout.isSelected()) {
            editor.setEditMode(0);
        }
    }

    /**
     * Builds the entity from the saved file path, hands it to the save-later screen, and then
     * closes the progress dialog if it is still open.
     */
    static void openSaveLater(ActivityAudioEditor editor, String path) {
        Intent intent = new Intent(editor, RingtoneSaveLaterActivity.class);
        intent.putExtra("music", MediaHelper.getAudioEntity(editor, path));
        editor.startActivity(intent);
        Dialog dialog = editor.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            editor.progressDialog.dismiss();
        }
    }

    /**
     * Reads both time fields as milliseconds and never lets the end fall before the start; for
     * example start 5000 and end 3000 gives end 5000 and a length of 0.
     */
    static void applyEndTimeText(ActivityAudioEditor editor) {
        TextUtils.isEmpty(editor.endTimeEdit.getText().toString().trim());
        int startMs = EditorUtils.parseTime(editor.startTimeEdit.getText().toString());
        int endMs = EditorUtils.parseTime(editor.endTimeEdit.getText().toString());
        if (endMs <= startMs) {
            endMs = startMs;
        }
        // The player's end time is taken back from the pixel rather than from endMs, so playback
        // stops on the same pixel the marker is drawn at.
        int endPixel = editor.endPosition = editor.waveformView.millisToPixels((double) endMs);
        editor.audioPlayer.setEndTime(editor.waveformView.pixelsToMillis(endPixel));
        editor.endTimeEdit.setText(EditorUtils.formatTime(endMs));
        int length = endMs - startMs;
        int shownLength = length < 0 ? 0 : length;
        editor.lengthText.setText("" + EditorUtils.formatTime(shownLength));
        editor.scrollToEndMarker();
        editor.updateCursorPosition();
        editor.refreshLayout();
    }

    /**
     * Formats a waveform pixel as seconds with two decimals, or an empty string before the
     * waveform has loaded; 2.05 s gives hundredths 5 and the text "2.05".
     */
    static String formatSeconds(ActivityAudioEditor editor, int pixel) {
        AudioWaveView waveView = editor.waveformView;
        String text;
        if (waveView != null && waveView.isInitialized()) {
            double seconds = editor.waveformView.pixelsToSeconds(pixel);
            int wholeSeconds = (int) seconds;
            double whole = wholeSeconds;
            int hundredths = (int) ((seconds - whole) * 100.0 + 0.5);
            // Rounding can reach 100 hundredths; 3.996 s gives (0.996 * 100 + 0.5) = 100, which
            // carries to 4 seconds and 0 hundredths, printed as "4.00".
            if (hundredths >= 100) {
                wholeSeconds++;
                hundredths -= 100;
                if (hundredths < 10) {
                    hundredths *= 10;
                }
            }
            text = new StringBuilder().append(wholeSeconds).append(hundredths < 10 ? ".0" : ".").append(hundredths).toString();
        } else {
            text = "";
        }
        return text;
    }

    /**
     * Clears any pending values, drag and fling, jumps the scroll to the start, resets the
     * selection and keeps the end within the waveform.
     */
    static void resetScrollState(ActivityAudioEditor editor) {
        editor.pendingStart = -1;
        editor.pendingEnd = -1;
        editor.isDragging = false;
        editor.scrollOffset = 0;
        editor.scrollTarget = 0;
        editor.flingVelocity = 0;
        editor.resetSelection();
        if (editor.endPosition > editor.maxPosition) {
            editor.endPosition = editor.maxPosition;
        }
        editor.refreshLayout();
    }

    /**
     * Counterpart of applyEndTimeText for the start field: the start is clamped to at most the
     * end, then both ends are written back to the player, the fields and the pixel positions.
     */
    static void applyStartTimeText(ActivityAudioEditor editor) {
        TextUtils.isEmpty(editor.startTimeEdit.getText().toString().trim());
        int startMs = EditorUtils.parseTime(editor.startTimeEdit.getText().toString());
        int endMs = EditorUtils.parseTime(editor.endTimeEdit.getText().toString());
        if (startMs >= endMs) {
            startMs = endMs;
        }
        editor.startPosition = editor.waveformView.millisToPixels((double) startMs);
        editor.audioPlayer.setStartTime(startMs);
        editor.audioPlayer.setEndTime(endMs);
        editor.startTimeEdit.setText(EditorUtils.formatTime(startMs));
        editor.endTimeEdit.setText(EditorUtils.formatTime(endMs));
        editor.endPosition = editor.waveformView.millisToPixels((double) endMs);
        int length = endMs - startMs;
        int shownLength = length < 0 ? 0 : length;
        editor.lengthText.setText("" + EditorUtils.formatTime(shownLength));
        // Scrolls so the start sits at the left edge of the view rather than in its centre.
        editor.scrollToPosition(editor.startPosition);
        editor.refreshLayout();
        editor.updateCursorPosition();
        // While playing, playback restarts from the new start; force makes seekTo restart instead
        // of stopping.
        if (editor.isPlaybackActive) {
            editor.seekTo(editor.startPosition, true);
        }
        editor.refreshLayout();
    }

    /**
     * Shows "type,rateHz,bitratekbps,duration seconds" for the loaded file, or clears the text
     * when no sound file is loaded; a duration of 183500 ms shows as "183.5 seconds".
     */
    static void showAudioInfo(ActivityAudioEditor editor) {
        SoundFile soundFile = editor.waveformView.getSoundFile();
        TextView view;
        String text;
        if (soundFile != null) {
            String fileType = soundFile.getFileType() + ",";
            String sampleRate = soundFile.getSampleRate() + "Hz,";
            String bitrate = soundFile.getBitrate() + "kbps,";
            String duration = (float) editor.audioEntity.getDuration() / 1000L + " seconds";
            view = editor.infoText;
            text = String.valueOf(fileType + sampleRate + bitrate + duration);
        } else {
            view = editor.infoText;
            text = "";
        }
        view.setText(text);
    }

    /**
     * These two wrappers give other classes in the package access to the private load and enable
     * methods.
     */
    static void loadAudio(ActivityAudioEditor editor, Intent intent) {
        editor.loadAudioFromIntent(intent);
    }

    static void enableControls(ActivityAudioEditor editor, boolean enabled) {
        editor.setControlsEnabled(enabled);
    }

    /**
     * Centres the waveform on the marker that gained focus; clearing isMarkerMoving lets
     * onWaveformDraw keep easing the scroll, and the runnable is posted 100 ms later.
     */
    @Override
    public void onMarkerFocus(MarkerView marker) {
        this.isMarkerMoving = false;
        if (marker == this.startMarker) {
            this.scrollToPosition(this.startPosition - this.waveformWidth / 2);
        } else {
            this.scrollToPosition(this.endPosition - this.waveformWidth / 2);
        }
        this.handler.postDelayed(new MarkerFocusRunnable(this), 100L);
    }

    /**
     * The waveform recomputes pixel positions when the zoom changes, so start, end, maximum and
     * offset are copied back from it; scrollTarget equals the new offset so no easing animation
     * runs from the old zoom's target.
     */
    @Override
    public void onZoomReset() {
        this.waveformView.resetZoom();
        this.startPosition = this.waveformView.getStart();
        this.endPosition = this.waveformView.getEnd();
        this.maxPosition = this.waveformView.getMaxPosition();
        this.scrollOffset = this.waveformView.getOffset();
        this.scrollTarget = this.scrollOffset;
        this.updateControls(true);
        this.refreshLayout();
    }

    /**
     * Reports the failure, releases an empty clipboard and leaves the screen through
     * onLayoutReady.
     */
    @Override
    public void onError() {
        ToastUtil.show(this, 0, this.getResources().getString(R.string.audio_editor_error));
        if (AudioClipboard.getInstance().isEmpty()) {
            AudioClipboard.getInstance().release();
        }
        this.onLayoutReady();
    }

    @Override
    public void onClick(View view) {
        String message;
        switch (view.getId()) {
            // Sets the selection end to the current playback position; this needs playback in
            // progress and a position after the selection start, so with the start at 2000 ms a
            // position of 1500 ms only shows an error toast.
            case R.id.audio_editor_end: {
                if (!this.audioPlayer.isPlaying()) {
                    message = this.getResources().getString(R.string.audio_editor_no_playing);
                    break;
                }
                int position = this.audioPlayer.getCurrentPosition();
                if (position < 0) {
                    return;
                }
                if (position <= this.waveformView.pixelsToMillis(this.startPosition)) {
                    message = this.getResources().getString(R.string.audio_editor_end_error);
                    break;
                }
                this.endPosition = this.waveformView.millisToPixels((double) position);
                this.audioPlayer.setEndTime(position);
                this.endTimeEdit.setText(EditorUtils.formatTime(position));
                this.startTimeEdit.setMaxTime(this.waveformView.pixelsToMillis(this.waveformView.getMaxPosition()));
                // The length is measured in pixels and converted to milliseconds, and is shown as
                // zero if the end ever sits before the start.
                int selection = this.endPosition - this.startPosition;
                int length = selection > 0 ? selection : 0;
                this.lengthText.setText(EditorUtils.formatTime(this.waveformView.pixelsToMillis(length)));
                this.updateCursorPosition();
                this.refreshLayout();
                return;
            }
            case R.id.audio_editor_end_minus: {
                double newEnd = this.endPosition - 1;
                double start = this.startPosition;
                int comparison = newEnd < start ? -1 : newEnd == start ? 0 : 1;
                // Steps the end 10 ms earlier; adjustSelection does all bounds checks.
                this.adjustSelection(false, false);
                return;
            }
            case R.id.audio_editor_end_plus:
                if ((double) (this.endPosition + 1) >= this.waveformView.getMaxPosition()) {
                    this.waveformView.getMaxPosition();
                }
                // Steps the end 10 ms later; adjustSelection caps it at the waveform's last
                // position.
                this.adjustSelection(false, true);
                return;
            case R.id.audio_editor_fade:
                // The dialog is created once and reused; it is seeded with the current fade values
                // each time it opens and reports changes through FadeChangeListener.
                if (this.fadeDialog == null) {
                    this.fadeDialog = new FadeDialog(this);
                }
                if (!this.fadeDialog.isShowing()) {
                    this.fadeDialog.setup(this.fadeInDuration, this.fadeOutDuration, this.fadeLevel, new FadeChangeListener(this));
                    this.fadeDialog.show();
                }
                return;
            // Pauses and opens the file picker; its result comes back through onActivityResult
            // under the same request code used for permissions.
            case R.id.audio_editor_menu:
                if (this.audioPlayer.isPlaying()) {
                    this.audioPlayer.pause();
                }
                this.startActivityForResult(new Intent(this, RingtoneSelectActivity.class), 12306);
                return;
            case R.id.audio_editor_mode_middle:
                if (!this.middleModeLayout.isSelected()) {
                    this.audioPlayer.setMode(1);
                    this.setEditMode(1);
                    // After entering middle mode, a player sitting exactly at the selection start
                    // is sent back to the beginning of the file.
                    int position = this.audioPlayer.getCurrentPosition();
                    if (position == this.waveformView.pixelsToMillis(this.waveformView.getStart())) {
                        this.audioPlayer.seekTo(0);
                        return;
                    }
                }
                return;
            case R.id.audio_editor_mode_paste:
                // An empty clipboard only shows a tip; paste mode is still selected.
                if (AudioClipboard.getInstance().isEmpty()) {
                    new TipPopup(this).show(this.menuAnchor, 0);
                }
                if (!this.pasteModeLayout.isSelected()) {
                    this.audioPlayer.setMode(2);
                    this.setEditMode(2);
                }
                return;
            case R.id.audio_editor_mode_trim:
                if (!this.trimModeLayout.isSelected()) {
                    this.audioPlayer.setMode(0);
                    this.setEditMode(0);
                }
                return;
            case R.id.audio_editor_play: {
                if (!this.audioPlayer.isPlaying()) {
                    // AppHelper.prepare runs only when the press is about to start playback,
                    // before the pause-or-play decision.
                    AppHelper.prepare(this);
                }
                if (this.audioPlayer.isPlaying()) {
                    this.audioPlayer.pause();
                    return;
                }
                this.isPlayRequested = true;
                // Chooses the start pixel: in middle mode the first press after a tap inside the
                // selection plays from 0 and marks region 1, later presses resume from the
                // player's position; in the other modes the first press plays from the selection
                // start and marks region 2, later presses resume, falling back to the start at
                // position 0.
                int from;
                if (this.editMode == 1) {
                    if (this.dragRegion == 2) {
                        this.dragRegion = 1;
                        from = 0;
                    } else if (this.audioPlayer.getCurrentPosition() > 0) {
                        from = this.waveformView.millisToPixels((double) this.audioPlayer.getCurrentPosition());
                    } else {
                        from = 0;
                    }
                } else if (this.dragRegion != 2) {
                    this.dragRegion = 2;
                    from = this.startPosition;
                } else if (this.audioPlayer.getCurrentPosition() > 0) {
                    from = this.waveformView.millisToPixels((double) this.audioPlayer.getCurrentPosition());
                } else {
                    from = this.startPosition;
                }
                // Without force, seekTo stops rather than restarts if playback is still flagged
                // active.
                this.seekTo(from, false);
                return;
            }
            // Moves the whole selection so it begins at the playback position while keeping its
            // length, capped at the waveform end; a 200-pixel selection moved to pixel 900 with a
            // maximum of 1000 ends at 1000, not 1100.
            case R.id.audio_editor_start: {
                if (!this.audioPlayer.isPlaying()) {
                    message = this.getResources().getString(R.string.audio_editor_no_playing);
                    break;
                }
                int position = this.audioPlayer.getCurrentPosition();
                if (position < 0) {
                    return;
                }
                int selection = this.endPosition - this.startPosition;
                double positionMs = position;
                if (this.waveformView.millisToPixels(positionMs) + selection > this.waveformView.getMaxPosition()) {
                    this.endPosition = this.waveformView.getMaxPosition();
                } else {
                    this.endPosition = this.waveformView.millisToPixels(positionMs) + selection;
                }
                this.startPosition = this.waveformView.millisToPixels(positionMs);
                this.audioPlayer.setStartTime(position);
                this.audioPlayer.setEndTime(this.waveformView.pixelsToMillis(this.endPosition));
                this.startTimeEdit.setText(EditorUtils.formatTime(position));
                this.endTimeEdit.setText(EditorUtils.formatTime(this.waveformView.pixelsToMillis(this.endPosition)));
                this.endTimeEdit.setTimeValue(this.waveformView.pixelsToMillis(this.endPosition));
                int newSelection = this.endPosition - this.startPosition;
                int length = newSelection > 0 ? newSelection : 0;
                this.lengthText.setText(EditorUtils.formatTime(this.waveformView.pixelsToMillis(length)));
                this.updateCursorPosition();
                this.refreshLayout();
                return;
            }
            case R.id.audio_editor_start_minus: {
                double newStart = this.startPosition - 1;
                int comparison = newStart < 0.0 ? -1 : newStart == 0.0 ? 0 : 1;
                // Steps the start 10 ms earlier, clamped at zero inside adjustSelection.
                this.adjustSelection(true, false);
                return;
            }
            case R.id.audio_editor_start_plus: {
                double newStart = this.startPosition + 1;
                double end = this.endPosition;
                int comparison = newStart > end ? 1 : newStart == end ? 0 : -1;
                // Steps the start 10 ms later, never past the end.
                this.adjustSelection(true, true);
                return;
            }
            case R.id.menu_btn: {
                // The popup is inflated in a themed context so the menu picks up the popup style;
                // its clicks arrive in onMenuItemClick.
                ContextThemeWrapper themedContext = new ContextThemeWrapper(this, R.style.popupMenuStyle);
                PopupMenu popupMenu = new PopupMenu(themedContext, this.menuAnchor);
                popupMenu.getMenuInflater().inflate(R.menu.menu_activity_audio_editor, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
                return;
            }
            case R.id.menu_editor_save:
                if (this.audioPlayer.isPlaying()) {
                    this.audioPlayer.pause();
                }
                // The play button is enabled only after a successful load, so this doubles as a
                // check that there is something to save.
                if (this.playButton.isEnabled()) {
                    int messageId;
                    if (this.editMode == 2 && AudioClipboard.getInstance().isEmpty()) {
                        messageId = R.string.clipboard_null;
                    } else {
                        // The selection length is parsed back from the length text; a zero length
                        // asks the user to select a time instead of opening the dialog.
                        if (EditorUtils.parseTime(this.lengthText.getText().toString()) > 0) {
                            if (this.saveDialog == null) {
                                this.saveDialog = new SaveDialog(this);
                            }
                            if (!this.saveDialog.isShowing()) {
                                this.saveDialog.setAudio(this.audioEntity.getTitle(), this.audioEntity.getPath(), this.audioEntity.getFormat());
                                this.saveDialog.setListener(new SaveClickListener(this));
                                this.saveDialog.show();
                            }
                            return;
                        }
                        messageId = R.string.select_time;
                    }
                    ToastUtil.show(this, 1, this.getResources().getString(messageId));
                }
                return;
            default:
                return;
        }
        // Shared toast for the button cases above that break out with a message.
        ToastUtil.show(this, 0, message);
    }

    @Override
    @SuppressLint({"ResourceType"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_audio_editor);
        this.isPlaybackActive = false;
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;
        // 20 dp converted to pixels with the screen density, for example 40 pixels at density 2.0.
        this.bottomMargin = this.topMargin = (int) (this.density * 20.0F);
        AppHelper.prepare(this);
        this.fadeProcessor = new AudioFadeProcessor();
        // The tips screen opens by itself only on the very first launch.
        if (EditorUtils.isFirstLaunch()) {
            EditorUtils.setFirstLaunchDone();
            AndroidUtil.start(this, TipsActivity.class);
        }

        // Registers with the tracker so this activity is counted among the app's open screens.
        ActivityTracker.getInstance().add(this);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        this.toolbar.setTitle(R.string.batch_edit);
        this.toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        this.toolbar.getMenu().clear();
        this.waveformView = (AudioWaveView) this.findViewById(R.id.waveform);
        this.waveformView.setWaveformListener(this);
        this.waveformView.setLoadListener(this);
        this.zoomInButton = (ImageView) this.findViewById(R.id.audio_editor_zoom_in);
        this.zoomOutButton = (ImageView) this.findViewById(R.id.audio_editor_zoom_out);
        this.infoText = (TextView) this.findViewById(R.id.audio_editor_info);
        this.loadingBar = (ProgressBar) this.findViewById(R.id.loading);
        this.zoomInButton.setOnClickListener(this.zoomInListener);
        this.zoomOutButton.setOnClickListener(this.zoomOutListener);
        androidx.core.app.f.a(this.zoomInButton, this.getResources().getColorStateList(R.drawable.selector_image_disable));
        androidx.core.app.f.a(this.zoomOutButton, this.getResources().getColorStateList(R.drawable.selector_image_disable));
        this.trimModeLayout = (LinearLayout) this.findViewById(R.id.audio_editor_mode_trim);
        this.middleModeLayout = (LinearLayout) this.findViewById(R.id.audio_editor_mode_middle);
        this.pasteModeLayout = (LinearLayout) this.findViewById(R.id.audio_editor_mode_paste);
        this.menuAnchor = (ImageView) this.findViewById(R.id.menu_btn);
        this.menuAnchor.setOnClickListener(this);
        this.trimModeLayout.setOnClickListener(this);
        this.middleModeLayout.setOnClickListener(this);
        this.pasteModeLayout.setOnClickListener(this);
        this.findViewById(R.id.menu_editor_save).setOnClickListener(this);
        // Applies the initial trim highlight before any clicks can arrive.
        this.setEditMode(this.editMode);
        this.fadeButton = (ImageView) this.findViewById(R.id.audio_editor_fade);
        this.startButton = (ImageView) this.findViewById(R.id.audio_editor_start);
        this.seekBackwardButton = (ImageView) this.findViewById(R.id.audio_editor_seek_backward);
        this.playButton = (ImageView) this.findViewById(R.id.audio_editor_play);
        this.seekForwardButton = (ImageView) this.findViewById(R.id.audio_editor_seek_forward);
        this.endButton = (ImageView) this.findViewById(R.id.audio_editor_end);
        this.selectButton = (ImageView) this.findViewById(R.id.audio_editor_menu);
        this.fadeButton.setOnClickListener(this);
        this.startButton.setOnClickListener(this);
        // Seek buttons use a touch listener rather than a click listener; it reports presses
        // through onFastForward.
        this.seekBackwardButton.setOnTouchListener(new FastForwardTouchListener(this));
        this.playButton.setOnClickListener(this);
        this.seekForwardButton.setOnTouchListener(new FastForwardTouchListener(this));
        this.endButton.setOnClickListener(this);
        this.selectButton.setOnClickListener(this);
        // onPlayStateChanged toggles this button's selected state as playback starts and stops.
        this.playButton.setImageDrawable(DrawableUtil.createSelector(this, new int[]{R.drawable.ic_play_circle_24dp, R.drawable.ic_pause_circle_24dp}));
        this.startPlusButton = (ImageView) this.findViewById(R.id.audio_editor_start_plus);
        this.startTimeEdit = (TimeEditText) this.findViewById(R.id.audio_editor_start_time);
        this.startMinusButton = (ImageView) this.findViewById(R.id.audio_editor_start_minus);
        this.lengthText = (TextView) this.findViewById(R.id.audio_editor_length);
        this.endPlusButton = (ImageView) this.findViewById(R.id.audio_editor_end_plus);
        this.endTimeEdit = (TimeEditText) this.findViewById(R.id.audio_editor_end_time);
        this.endMinusButton = (ImageView) this.findViewById(R.id.audio_editor_end_minus);
        this.startMarker = (MarkerView) this.findViewById(R.id.startmarker);
        this.endMarker = (MarkerView) this.findViewById(R.id.endmarker);
        this.startPlusButton.setOnClickListener(this);
        this.startMinusButton.setOnClickListener(this);
        this.endPlusButton.setOnClickListener(this);
        this.endMinusButton.setOnClickListener(this);
        this.startTimeEdit.setTimeListener(this);
        this.endTimeEdit.setTimeListener(this);
        View rootView = this.findViewById(R.id.root_layout);
        (new LayoutWatcher(rootView)).setListener(new RootLayoutListener(this));
        // Controls stay disabled until loading finishes; enableControls lets other classes switch
        // them back on.
        this.setControlsEnabled(false);
        // Launches from another app's view or music-player intent mark the session as external;
        // normal launches run the launch helper only on a fresh start, not after recreation.
        if (!"android.intent.action.VIEW".equals(this.getIntent().getAction()) && !"android.intent.action.MUSIC_PLAYER".equals(this.getIntent().getAction())) {
            if (savedInstanceState == null) {
                LaunchHelper.onLaunch(this, false);
            }
        } else {
            AdManager.getInstance();
            AdRequestSettings.setExternalLaunch(true);
            EditorUtils.setOpenedExternally(true);
        }

        this.startTimeEdit.setOnFocusChangeListener(new StartTimeFocusListener(this));
        this.endTimeEdit.setOnFocusChangeListener(new EndTimeFocusListener(this));
        // Without both storage permissions the request is made first and loading waits for
        // onPermissionsGranted; otherwise the launching intent is loaded at once.
        if (!PermissionUtil.hasPermissions(this, permissions)) {
            PermissionRequestBuilder requestBuilder = new PermissionRequestBuilder(this, 12306, permissions);
            requestBuilder.setDialogParams(AppHelper.getDialogParams(this));
            PermissionUtil.requestPermissions(requestBuilder.build());
        } else {
            this.loadAudioFromIntent(this.getIntent());
        }

        this.startMarker.setListener(this);
        this.startMarker.setAlpha(255);
        this.startMarker.setFocusable(true);
        this.startMarker.setFocusableInTouchMode(true);
        this.startMarkerShown = true;
        this.endMarker.setListener(this);
        this.endMarker.setAlpha(255);
        this.endMarker.setFocusable(true);
        this.endMarker.setFocusableInTouchMode(true);
        // The end marker takes initial focus; resetSelection and setControlsEnabled hand focus
        // back to it later.
        this.endMarker.requestFocus();
        this.endMarkerShown = true;
        this.endMarker.getViewTreeObserver().addOnGlobalLayoutListener(new EndMarkerLayoutListener(this));
        BannerAdsContainer bannerContainer = (BannerAdsContainer) this.findViewById(R.id.main_adv_banner_layout);
        bannerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new BannerLayoutListener(this, bannerContainer));
    }

    /**
     * Seeking back or forward works only during playback; presses on any other view are ignored,
     * and presses while stopped show a toast.
     */
    @Override
    public void onFastForward(View v) {
        if (v == this.seekBackwardButton) {
            if (this.audioPlayer.isPlaying()) {
                this.audioPlayer.rewind();
                return;
            }
        } else {
            if (v != this.seekForwardButton) {
                return;
            }
            if (this.audioPlayer.isPlaying()) {
                this.audioPlayer.fastForward();
                return;
            }
        }

        ToastUtil.show(this, 0, this.getResources().getString(R.string.audio_editor_no_playing));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Cleared on every menu click and set again only for paste, so it reflects the most recent
        // menu action.
        this.isPasting = false;
        switch (item.getItemId()) {
            case R.id.menu_editor_cut:
                // Cut pauses playback first; copy does not, since the current file stays
                // unchanged.
                if (this.audioPlayer.isPlaying()) {
                    this.audioPlayer.pause();
                }

                if (this.audioEntity != null && this.hasAudioData()) {
                    AudioClipboard clipboard = AudioClipboard.getInstance();
                    AudioEntity source = this.audioEntity;
                    // The clipboard returns the entity of the edited file, which EditAudioTask
                    // then processes on the shared executor with operation code 3.
                    AudioEntity result = clipboard.cut(source, source.getFormat());
                    (new EditAudioTask(this, 3, result.getTitle(), result.getPath())).executeOnExecutor(this.executor, new String[0]);
                }
                break;
            case R.id.menu_editor_copy:
                if (this.audioEntity != null && this.hasAudioData()) {
                    AudioClipboard clipboard = AudioClipboard.getInstance();
                    AudioEntity source = this.audioEntity;
                    AudioEntity result = clipboard.copy(source.getPath(), true, source.getFormat());
                    (new EditAudioTask(this, 3, result.getTitle(), result.getPath())).executeOnExecutor(this.executor, new String[0]);
                }
                break;
            case R.id.menu_editor_paste:
                this.isPasting = true;
                if (this.audioPlayer.isPlaying()) {
                    this.audioPlayer.pause();
                }

                if (this.audioEntity != null && this.hasAudioData()) {

                    // Paste needs a non-empty clipboard, and its file must share the current
                    // file's extension unless the current entity's type is 0.
                    if (AudioClipboard.getInstance().isEmpty()) {
                        ToastUtil.show(this, 1, this.getResources().getString(R.string.clipboard_null));
                        return true;
                    }

                    if (!FileUtil.getExtension(this.audioEntity.getPath(), false).equals(FileUtil.getExtension(AudioClipboard.getInstance().getFile().getPath(), false)) && this.audioEntity.getType() != 0) {
                        ToastUtil.show(this, 1, this.getResources().getString(R.string.paste_error));
                        return true;
                    }

                    AudioEntity result = AudioClipboard.getInstance().paste(this.audioEntity);
                    (new EditAudioTask(this, 3, result.getTitle(), result.getPath())).executeOnExecutor(this.executor, new String[0]);
                }
                break;
            case R.id.menu_editor_reset:
                if (this.waveformView != null && this.hasAudioData()) {
                    this.resetSelection();
                }
                break;
            case R.id.menu_editor_tips:
                AndroidUtil.start(this, TipsActivity.class);
                break;
            default:
                break;
        }

        // Every item is reported as handled, including unknown ones.
        return true;
    }

    /**
     * Takes audio from one of three sources in order: a parcelled entity, a file path extra, or a
     * URI from the intent data or EXTRA_STREAM; a null intent does nothing.
     */
    private void loadAudioFromIntent(Intent intent) {
        if (intent != null) {
            this.audioEntity = (AudioEntity) intent.getParcelableExtra("key_load_music");
            String filePath = intent.getStringExtra("audio_file_edit");
            boolean prepared;
            if (this.audioEntity == null && filePath != null && filePath.length() > 0) {
                this.audioEntity = MediaHelper.getAudioEntity(this, filePath);
            } else if (this.audioEntity == null && (filePath == null || filePath.length() <= 0)) {
                // Only the URI source marks the session as opened from another app, which later
                // makes onLayoutReady open the main screen on exit.
                this.openedFromExternal = true;
                Uri data = intent.getData();
                // Without data or a stream extra there is nothing to open, so the screen shows a
                // toast and closes.
                if (data == null) {
                    data = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                    if (data == null) {
                        ToastUtil.show(this, 0, this.getResources().getString(R.string.share_fail));
                        this.onLayoutReady();
                        return;
                    }
                }

                String resolvedPath = MediaHelper.getPathFromUri(data, this);
                if (resolvedPath == null) {
                    ToastUtil.show(this, 0, this.getResources().getString(R.string.audio_editor_error));
                    this.onLayoutReady();
                    return;
                }

                String path = (new File(resolvedPath)).getPath();
                if (path != null) {
                    this.audioEntity = MediaHelper.getAudioEntity(this, path);
                }

                // Extra work for externally opened files runs on the shared thread pool, off the
                // main thread.
                ThreadPool.getInstance().execute(new ExternalOpenRunnable(this));
            }

            if (this.audioEntity != null) {
                this.isLoaded = true;
                this.toolbar.setTitle(this.audioEntity.getTitle());
                // Any earlier player is released first, since a new file gets its own player with
                // the current mode and fade settings.
                if (this.audioPlayer != null) {
                    this.audioPlayer.release();
                }
                this.audioPlayer = new AudioPlayer(this.audioEntity.getPath());
                this.audioPlayer.setMode(this.editMode);
                this.audioPlayer.setFade(this.fadeInDuration, this.fadeOutDuration);
                this.audioPlayer.setListener(this);
                prepared = this.audioPlayer.prepare();
                if (prepared) {
                    // An entity without a duration takes the player's duration; if that is still 0
                    // the file is treated as unplayable.
                    if (this.audioEntity.getDuration() == 0L) {
                        this.audioEntity.setDuration((long) this.audioPlayer.getDuration());
                    }

                    if (this.audioEntity.getDuration() != 0L) {
                        // The executor is a cached pool created on the first successful load and
                        // reused by later loads and edit tasks.
                        if (this.executor == null) {
                            this.executor = Executors.newCachedThreadPool();
                        }

                        (new LoadAudioTask(this, null)).executeOnExecutor(this.executor, new String[]{this.audioEntity.getPath()});
                    } else {
                        prepared = false;
                    }
                }
            } else {
                prepared = false;
            }

            // Any failure hides both markers completely (visibility 8, GONE), which
            // setControlsEnabled will not undo, then reports the error and closes.
            if (!prepared) {
                this.startMarker.setVisibility(8);
                this.endMarker.setVisibility(8);
                ToastUtil.show(this, 0, this.getResources().getString(R.string.audio_editor_error));
                this.onLayoutReady();
            }
        }

    }

    /**
     * When button-started playback begins with the stop point at the selection end, the view
     * centres on the start; when playback stops, outside middle mode the player's start and end
     * are reset to the waveform's selection and the view centres on the start.
     */
    @Override
    public void onPlayStateChanged(boolean playing) {
        if (playing && this.cursorX == this.waveformView.pixelsToMillis(this.endPosition) && this.isPlayRequested) {
            this.scrollToPosition(this.startPosition - this.waveformWidth / 2);
            this.refreshLayout();
        }

        if (!playing) {
            this.isPlaybackActive = false;
            AudioWaveView waveView = this.waveformView;
            int startMs = waveView.pixelsToMillis(waveView.getStart());
            waveView = this.waveformView;
            int endMs = waveView.pixelsToMillis(waveView.getEnd());
            if (this.editMode != 1) {
                if (this.audioPlayer.getEndTime() != endMs) {
                    this.audioPlayer.setEndTime(endMs);
                }

                if (this.audioPlayer.getStartTime() != startMs) {
                    this.audioPlayer.setStartTime(startMs);
                }
            }

            this.scrollToPosition(this.startPosition - this.waveformWidth / 2);
            this.refreshLayout();
        }

        this.waveformView.setPlaying(this.isPlaybackActive);
        this.playButton.setSelected(playing);
        this.refreshLayout();
    }

    /**
     * The touch-down x plus the scroll offset gives the waveform pixel that was touched; with
     * offset 200 and x 50 that is 250, which lies in region 2 for a selection from 100 to 400.
     */
    @Override
    public void onWaveformTouchEnd() {
        this.isPlayRequested = false;
        this.isDragging = false;
        int offset = this.scrollOffset;
        this.scrollTarget = offset;
        int touchPosition = (int) (this.touchStartX + (float) offset);
        if (touchPosition <= this.startPosition) {
            this.dragRegion = 1;
        } else if (touchPosition > this.startPosition && touchPosition < this.endPosition) {
            this.dragRegion = 2;
        } else {
            this.dragRegion = 3;
        }

        long elapsed = System.currentTimeMillis() - this.touchDownTime;
        // The stop point is updated before any seek so tap-started playback ends at the bound
        // chosen for the new region.
        this.updateCursorPosition();
        // A touch shorter than 300 ms that moved less than 300 pixels counts as a tap and starts
        // playback from the touched pixel.
        if (elapsed < 300L && this.isTapCandidate) {
            this.seekTo(touchPosition, true);
        }

    }

    @Override
    public void onWaveformFling(float velocity) {
        this.isDragging = false;
        this.scrollTarget = this.scrollOffset;
        // The sign is flipped because a leftward swipe should scroll the waveform towards later
        // audio.
        this.flingVelocity = (int) (-velocity);
        this.refreshLayout();
    }

    @Override
    public void onWaveformDraw() {
        this.waveformWidth = this.waveformView.getMeasuredWidth();
        // Keeps the refresh loop running while the scroll is easing (unless a marker is moved by
        // keys), while playing and while a fling remains.
        if (this.scrollTarget != this.scrollOffset && !this.isMarkerMoving || this.isPlaybackActive || this.flingVelocity != 0) {
            this.refreshLayout();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        this.refreshLayout();
    }

    @Override
    public void onMarkerKeyUp() {
        this.isMarkerMoving = false;
        this.refreshLayout();
    }

    /**
     * Same follow-up as onZoomReset: positions are re-read from the waveform at the new zoom and
     * the zoom buttons updated.
     */
    @Override
    public void onZoomIn() {
        this.waveformView.zoom(true);
        this.startPosition = this.waveformView.getStart();
        this.endPosition = this.waveformView.getEnd();
        this.maxPosition = this.waveformView.getMaxPosition();
        this.scrollOffset = this.waveformView.getOffset();
        this.scrollTarget = this.scrollOffset;
        this.updateControls(true);
        this.refreshLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with this request code reloads from the returned intent, even a cancelled
        // one; a null intent is ignored by loadAudioFromIntent.
        if (requestCode == 12306 && resultCode == -1 || requestCode == 12306) {
            this.loadAudioFromIntent(data);
        }
    }

    @Override
    protected void onDestroy() {
        if (this.audioPlayer != null) {
            this.audioPlayer.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.audioPlayer != null) {
            this.audioPlayer.pause();
        }

    }

    /**
     * Back does not call the superclass; it releases an empty clipboard, clears the
     * external-launch flag for normal sessions and leaves through onLayoutReady.
     */
    @Override
    public void onBackPressed() {
        if (AudioClipboard.getInstance().isEmpty()) {
            AudioClipboard.getInstance().release();
        }

        if (!EditorUtils.isOpenedExternally()) {
            AdManager.getInstance();
            AdRequestSettings.setExternalLaunch(false);
        }

        this.onLayoutReady();
    }

    /**
     * After a drag the time fields get the current maximum, the moved marker is centred, and the
     * player bounds follow; the end time is always updated because dragging the start marker
     * shifts the end as well.
     */
    @Override
    public void onMarkerTouchEnd(MarkerView marker) {
        this.isDragging = false;
        this.startTimeEdit.setMaxTime(this.waveformView.pixelsToMillis(this.waveformView.getMaxPosition()));
        this.endTimeEdit.setMaxTime(this.waveformView.pixelsToMillis(this.waveformView.getMaxPosition()));
        if (marker == this.startMarker) {
            this.scrollToStartMarker();
            this.audioPlayer.setStartTime(this.waveformView.pixelsToMillis(this.startPosition));
        } else {
            this.scrollToEndMarker();
        }

        this.audioPlayer.setEndTime(this.waveformView.pixelsToMillis(this.endPosition));
    }

    @Override
    public void onLoadStart() {}

    @Override
    public void onZoomOut() {
        this.waveformView.zoom(false);
        this.startPosition = this.waveformView.getStart();
        this.endPosition = this.waveformView.getEnd();
        this.maxPosition = this.waveformView.getMaxPosition();
        this.scrollOffset = this.waveformView.getOffset();
        this.scrollTarget = this.scrollOffset;
        this.updateControls(true);
        this.refreshLayout();
    }

    @Override
    public void onMarkerAction(MarkerView marker) {}

    /**
     * Synchronized like refreshLayout and seekTo; passes -1 as the playback position, below every
     * valid pixel, and refreshes only the zoom buttons.
     */
    private synchronized void stopPlayback() {
        if (this.audioPlayer != null && this.audioPlayer.isPlaying()) {
            this.audioPlayer.pause();
        }

        this.waveformView.setPlaybackPosition(-1);
        this.isPlaybackActive = false;
        this.waveformView.setPlaying(false);
        this.updateControls(false);
    }

    /**
     * Sessions opened from another app start the main screen before this one ends, so the user
     * lands inside the app.
     */
    @Override
    public void onLayoutReady() {
        if (this.openedFromExternal) {
            AndroidUtil.start(this, MainActivity.class);
        }

        AndroidUtil.end(this);
    }

    /**
     * Centres the end marker by targeting half a view width before it; refreshLayout then eases
     * towards it.
     */
    final void scrollToEndMarker() {
        this.scrollToPosition(this.endPosition - this.waveformWidth / 2);
        this.refreshLayout();
    }

    private void scrollToStartMarker() {
        this.scrollToPosition(this.startPosition - this.waveformWidth / 2);
        this.refreshLayout();
    }

    /**
     * Starts the selection at 0 and ends it at 15 seconds or the end of the audio, whichever is
     * earlier; a 40 s file gives an end at the 15 s pixel, a 9 s file an end at the last pixel.
     */
    final void resetSelection() {
        this.startPosition = 0;
        this.endPosition = this.waveformView.secondsToPixels(Math.min(this.waveformView.pixelsToSeconds(this.waveformView.getMaxPosition()), 15.0D));
        // The player may not exist yet on this path, so its bounds are set only when it does.
        if (this.audioPlayer != null) {
            this.audioPlayer.setStartTime(0);
            this.audioPlayer.setEndTime(this.waveformView.pixelsToMillis(this.endPosition));
        }

        this.startTimeEdit.setMaxTime(this.waveformView.pixelsToMillis(this.waveformView.getMaxPosition()));
        this.startTimeEdit.setText("00.00");
        this.endTimeEdit.setMaxTime(this.waveformView.pixelsToMillis(this.waveformView.getMaxPosition()));
        this.endTimeEdit.setText(EditorUtils.formatTime(this.waveformView.pixelsToMillis(this.endPosition)));
        this.lengthText.setText(EditorUtils.formatTime(this.waveformView.pixelsToMillis(this.endPosition - this.startPosition)));
        this.endMarker.requestFocus();
    }

    /**
     * Runs one animation step; synchronized with seekTo and stopPlayback so the playback fields
     * are not read while they change.
     */
    final synchronized void refreshLayout() {
        if (this.isPlaybackActive) {
            // The player's position plus playOffset, converted to a pixel, places the playback
            // indicator.
            int playMs = this.audioPlayer.getCurrentPosition() + this.playOffset;
            int playPosition = this.waveformView.millisToPixels((double) playMs);
            this.waveformView.setPlaybackPosition(playPosition);
        }

        if (!this.isDragging) {
            if (this.flingVelocity != 0) {
                // A fling scrolls by velocity/30 each step while the velocity shrinks by 80;
                // starting at 500 the steps are 16, 14, 11, 8, 6 and 3 pixels, after which 20
                // drops to zero, 58 pixels in all.
                int step = this.flingVelocity / 30;
                if (this.flingVelocity > 80) {
                    this.flingVelocity -= 80;
                } else if (this.flingVelocity < -80) {
                    this.flingVelocity += 80;
                } else {
                    this.flingVelocity = 0;
                }

                this.scrollOffset += step;
                // The fling stops at either edge: the centre of the view may not pass maxPosition
                // and the offset may not go below 0.
                if (this.scrollOffset + this.waveformWidth / 2 > this.maxPosition) {
                    this.scrollOffset = this.maxPosition - this.waveformWidth / 2;
                    this.flingVelocity = 0;
                }

                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                    this.flingVelocity = 0;
                }

                // Aligning the target with the offset keeps the easing branch from pulling back
                // once the fling ends.
                this.scrollTarget = this.scrollOffset;
            } else {
                // Ease the offset towards the scroll target.
                int distance = this.scrollTarget - this.scrollOffset;
                int step;
                // Moves a tenth of the remaining distance per step, at least one pixel, so a
                // distance of 250 steps by 25, then 22, and the last ten pixels one at a time.
                if (distance > 10) {
                    step = distance / 10;
                } else if (distance > 0) {
                    step = 1;
                } else if (distance < -10) {
                    step = distance / 10;
                } else if (distance < 0) {
                    step = -1;
                } else {
                    step = 0;
                }

                this.scrollOffset += step;
            }
        }

        this.waveformView.setParameters(this.startPosition, this.endPosition, this.scrollOffset);
        this.waveformView.invalidate();
        // Marker x is its pixel minus the scroll and padding; start 300, offset 250 and padding 10
        // put it at x 40.
        int startX = this.startPosition - this.scrollOffset - this.startMarkerPadding;
        // A marker scrolled fully off the left edge is made transparent and parked at x 0; it is
        // shown again through a posted runnable once it returns.
        if (this.startMarker.getWidth() + startX >= 0) {
            if (!this.startMarkerShown) {
                this.handler.postDelayed(new ShowStartMarkerRunnable(this), 0L);
            }
        } else {
            if (this.startMarkerShown) {
                this.startMarker.setAlpha(0);
                this.startMarkerShown = false;
            }
            startX = 0;
        }

        int endX = 0;
        // The end marker's width is subtracted so its right side, adjusted by the padding, lines
        // up with the selection end.
        int endOffset = this.endPosition - this.scrollOffset - this.endMarker.getWidth() + this.endMarkerPadding;
        if (this.endMarker.getWidth() + endOffset >= 0) {
            if (!this.endMarkerShown) {
                this.handler.postDelayed(new ShowEndMarkerRunnable(this), 0L);
            }
            endX = endOffset;
        } else if (this.endMarkerShown) {
            this.endMarker.setAlpha(0);
            this.endMarkerShown = false;
        }

        // AbsoluteLayout positions use wrap-content size (-2); the start marker hangs from the top
        // margin and the end marker sits on the bottom margin.
        this.startMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(-2, -2, startX, this.topMargin));
        this.endMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(-2, -2, endX, this.waveformView.getMeasuredHeight() - this.endMarker.getHeight() - this.bottomMargin));
    }

    /**
     * Starts playback from a waveform pixel, or stops it when playback is active and force is
     * false, which makes the play button act as a toggle.
     */
    private void seekTo(int position, boolean force) {
        synchronized (this) {
            if (this.isPlaybackActive && !force) {
                this.stopPlayback();
                return;
            }
            if (this.audioPlayer == null) {
                return;
            }

            try {
                this.playPixel = this.waveformView.pixelsToMillis(position);
                // The stop point depends on where playback begins: before the selection it stops
                // at the start, after it at the end of the file, inside it at the selection end.
                if (position < this.startPosition) {
                    this.cursorX = this.waveformView.pixelsToMillis(this.startPosition);
                } else if (position > this.endPosition) {
                    this.cursorX = this.waveformView.pixelsToMillis(this.maxPosition);
                } else {
                    this.cursorX = this.waveformView.pixelsToMillis(this.endPosition);
                }
                this.playOffset = 0;

                // Both times are converted to frames and looked up in the sound file; the start
                // time is kept as an offset only when both frames are found.
                int startFrame = this.waveformView.secondsToFrames(this.playPixel * 0.001);
                int endFrame = this.waveformView.secondsToFrames(this.cursorX * 0.001);
                int startFrameOffset = this.waveformView.getSoundFile().findFrameOffset(startFrame);
                int endFrameOffset = this.waveformView.getSoundFile().findFrameOffset(endFrame);
                if (startFrameOffset >= 0 && endFrameOffset >= 0) {
                    this.playOffset = this.playPixel;
                } else {
                    this.playOffset = 0;
                }

                // When the player is stopped or a restart is forced, it plays from the start time
                // and the offset returns to 0, since its own position then already includes that
                // time.
                if (!this.audioPlayer.isPlaying() || force) {
                    this.audioPlayer.play(this.playPixel, true);
                    this.playOffset = 0;
                }

                this.isPlaybackActive = true;
                this.waveformView.setPlaying(true);
                this.refreshLayout();
            } catch (Exception e) {
                // Playback could not be started; leave the current state as it is.
            }
        }
    }

    /**
     * Entry point for other screens: the entity travels under the key that loadAudioFromIntent
     * reads first.
     */
    public static void openEditor(Context context, AudioEntity audioEntity) {
        Intent intent = new Intent(context, ActivityAudioEditor.class);
        intent.putExtra("key_load_music", audioEntity);
        context.startActivity(intent);
    }


    /**
     * Zoom buttons follow what the waveform still allows at its current zoom; the end and length
     * texts are rewritten only when asked.
     */
    final void updateControls(boolean updateTexts) {
        if (updateTexts) {
            this.endTimeEdit.setText(EditorUtils.formatTime(this.waveformView.pixelsToMillis(this.endPosition)));
            this.lengthText.setText(EditorUtils.formatTime(this.waveformView.pixelsToMillis(this.endPosition - this.startPosition)));
        }

        this.zoomOutButton.setEnabled(this.waveformView.canZoomOut());
        this.zoomInButton.setEnabled(this.waveformView.canZoomIn());
    }

    /**
     * Markers are only toggled between invisible (4) and visible (0); a marker hidden with GONE
     * after a failed load stays hidden.
     */
    private void setControlsEnabled(boolean enabled) {
        int hiddenVisibility = 4;
        if (this.startMarker.getVisibility() == 4) {
            MarkerView marker = this.startMarker;
            int visibility;
            if (enabled) {
                visibility = 0;
            } else {
                visibility = 4;
            }

            marker.setVisibility(visibility);
        }

        if (this.endMarker.getVisibility() == 4) {
            MarkerView marker = this.endMarker;
            if (enabled) {
                hiddenVisibility = 0;
            }

            marker.setVisibility(hiddenVisibility);
        }

        this.seekBackwardButton.setEnabled(enabled);
        this.seekForwardButton.setEnabled(enabled);
        this.startButton.setEnabled(enabled);
        this.endButton.setEnabled(enabled);
        this.waveformView.setEnabled(enabled);
        this.playButton.setEnabled(enabled);
        this.startPlusButton.setEnabled(enabled);
        this.startMinusButton.setEnabled(enabled);
        this.endPlusButton.setEnabled(enabled);
        this.endMinusButton.setEnabled(enabled);
        this.fadeButton.setEnabled(enabled);
        this.zoomInButton.setEnabled(enabled);
        this.zoomOutButton.setEnabled(enabled);
        if (enabled) {
            this.endMarker.requestFocus();
        }

    }

    /**
     * Only values 0, 1 and 2 change which mode layout is highlighted; any other value is stored
     * but leaves the highlight alone.
     */
    final void setEditMode(int mode) {
        if (mode != this.editMode) {
            this.editMode = mode;
        }

        if (mode != 0) {
            if (mode != 1) {
                if (mode == 2) {
                    this.trimModeLayout.setSelected(false);
                    this.middleModeLayout.setSelected(false);
                    this.pasteModeLayout.setSelected(true);
                }
            } else {
                this.trimModeLayout.setSelected(false);
                this.middleModeLayout.setSelected(true);
                this.pasteModeLayout.setSelected(false);
            }
        } else {
            this.trimModeLayout.setSelected(true);
            this.middleModeLayout.setSelected(false);
            this.pasteModeLayout.setSelected(false);
        }

    }

    /**
     * Sets only the target, ignored while a finger drags; the target is kept so the view centre
     * stays within the audio, e.g. with a maximum of 2000 and width 800 it is capped at 1600.
     */
    final void scrollToPosition(int target) {
        if (!this.isDragging) {
            this.scrollTarget = target;
            if (this.scrollTarget + this.waveformWidth / 2 > this.maxPosition) {
                this.scrollTarget = this.maxPosition - this.waveformWidth / 2;
            }

            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }

        }
    }

    /**
     * Keeps a pixel within 0 to maxPosition inclusive.
     */
    private int clampPosition(int position) {
        if (position < 0) {
            position = 0;
        } else if (position > this.maxPosition) {
            position = this.maxPosition;
        }

        return position;
    }

    /**
     * True only once the waveform holds a decoded sound file; menu edits and reset check it before
     * touching the audio.
     */
    public boolean hasAudioData() {
        return this.waveformView != null && this.waveformView.getSoundFile() != null;
    }

    public void restoreSelection() {
        this.startPosition = this.savedStart;
        this.endPosition = this.savedEnd;
        if (this.audioPlayer != null) {
            this.audioPlayer.setStartTime(this.waveformView.pixelsToMillis(this.startPosition));
            this.audioPlayer.setEndTime(this.waveformView.pixelsToMillis(this.endPosition));
        }

        this.startTimeEdit.setMaxTime(this.waveformView.pixelsToMillis(this.waveformView.getMaxPosition()));
        this.startTimeEdit.setText(EditorUtils.formatTime(this.waveformView.pixelsToMillis(this.startPosition)));
        this.endTimeEdit.setMaxTime(this.waveformView.pixelsToMillis(this.waveformView.getMaxPosition()));
        this.endTimeEdit.setText(EditorUtils.formatTime(this.waveformView.pixelsToMillis(this.endPosition)));
        this.lengthText.setText(EditorUtils.formatTime(this.waveformView.pixelsToMillis(this.endPosition - this.startPosition)));
        this.refreshLayout();
    }

    /**
     * Stops any fling and records the anchors for the drag; isDragging freezes easing until the
     * touch ends or flings.
     */
    @Override
    public void onWaveformTouchStart(float x) {
        this.isTapCandidate = true;
        this.isDragging = true;
        this.touchStartX = x;
        this.dragStartScroll = this.scrollOffset;
        this.flingVelocity = 0;
        this.touchDownTime = System.currentTimeMillis();
    }

    /**
     * Explains why storage access is needed and offers the system settings under the same request
     * code.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List list) {
        DialogParams dialogInfo = AppHelper.getDialogParams(this);
        dialogInfo.message = this.getResources().getString(R.string.permissions_storage_msg);
        SettingsDialogBuilder requester = new SettingsDialogBuilder(this);
        requester.setDialogParams(dialogInfo);
        requester.setRequestCode(12306);
        requester.build().show();
    }

    /**
     * The edited field wins any conflict: editing the start to 20000 ms while the end is 15000 ms
     * sets the start to 15000 and the length to 0.
     */
    @Override
    public void onTimeChanged(TimeEditText timeEditText, int time) {
        int startMs = EditorUtils.parseTime(this.startTimeEdit.getText().toString());
        int endMs = EditorUtils.parseTime(this.endTimeEdit.getText().toString());
        if (this.startTimeEdit == timeEditText) {
            if (startMs >= endMs) {
                startMs = endMs;
            }
        } else if (this.endTimeEdit == timeEditText && endMs <= startMs) {
            endMs = startMs;
        }

        this.startPosition = this.waveformView.millisToPixels((double) startMs);
        this.audioPlayer.setStartTime(startMs);
        this.audioPlayer.setEndTime(endMs);
        this.startTimeEdit.setText(EditorUtils.formatTime(startMs));
        this.endTimeEdit.setText(EditorUtils.formatTime(endMs));
        this.endPosition = this.waveformView.millisToPixels((double) endMs);
        int length = endMs - startMs;
        if (length < 0) {
            length = 0;
        }

        this.lengthText.setText("" + EditorUtils.formatTime(length));
        this.updateCursorPosition();
        this.refreshLayout();
    }

    @Override
    public void onMarkerTouchStart(MarkerView marker, float x) {
        this.isDragging = true;
        this.touchStartX = x;
        this.dragStartStart = this.startPosition;
        this.dragStartEnd = this.endPosition;
    }

    /**
     * Moving the start marker right shifts the whole selection; the end moves by as much as the
     * start actually moved, so with a maximum of 1000, start 950, end 990 and distance 100 both
     * end at 1000.
     */
    @Override
    public void onMarkerMoveRight(MarkerView marker, int distance) {
        this.isMarkerMoving = true;
        if (marker == this.startMarker) {
            int oldStart = this.startPosition;
            this.startPosition += distance;
            if (this.startPosition > this.maxPosition) {
                this.startPosition = this.maxPosition;
            }

            int newEnd = this.endPosition + this.startPosition - oldStart;
            this.endPosition = newEnd;
            if (newEnd > this.maxPosition) {
                this.endPosition = this.maxPosition;
            }

            this.scrollToStartMarker();
        }
        // The end marker only grows the selection here, capped at maxPosition.
        if (marker == this.endMarker) {
            this.endPosition += distance;
            if (this.endPosition > this.maxPosition) {
                this.endPosition = this.maxPosition;
            }

            this.scrollToEndMarker();
        }

        this.refreshLayout();

    }

    /**
     * Steps the start or end time by 10 ms using the text fields as the source of truth, then
     * updates pixels, player bounds and length.
     */
    public void adjustSelection(boolean adjustStart, boolean increase) {
        new DecimalFormat("00.00");
        int step;
        if (increase) {
            step = 10;
        } else {
            step = -10;
        }
        int length = 0;

        try {
            if (adjustStart) {
                this.endTimeEdit.setText(EditorUtils.formatTime(EditorUtils.parseTime(this.endTimeEdit.getText().toString())));
                // The start never drops below 0 and never passes the end; a step that would pass
                // the end leaves the field unchanged.
                if (EditorUtils.parseTime(this.startTimeEdit.getText().toString()) + step < 0) {
                    this.startTimeEdit.setText(EditorUtils.formatTime(0));
                } else if (EditorUtils.parseTime(this.startTimeEdit.getText().toString()) + step <= EditorUtils.parseTime(this.endTimeEdit.getText().toString())) {
                    this.startTimeEdit.setText(EditorUtils.formatTime(EditorUtils.parseTime(this.startTimeEdit.getText().toString()) + step));
                }

                this.startPosition = this.waveformView.millisToPixels((double) EditorUtils.parseTime(this.startTimeEdit.getText().toString()));
                if (this.audioPlayer != null) {
                    this.audioPlayer.setStartTime(EditorUtils.parseTime(this.startTimeEdit.getText().toString()));
                }

                if (this.startPosition >= this.endPosition) {
                    this.startPosition = this.endPosition;
                }
            } else {
                this.startTimeEdit.setText(EditorUtils.formatTime(EditorUtils.parseTime(this.startTimeEdit.getText().toString())));
                if (EditorUtils.parseTime(this.endTimeEdit.getText().toString()) + step < 0) {
                    this.endTimeEdit.setText(EditorUtils.formatTime(0));
                } else if (EditorUtils.parseTime(this.endTimeEdit.getText().toString()) + step >= EditorUtils.parseTime(this.startTimeEdit.getText().toString()) && EditorUtils.parseTime(this.endTimeEdit.getText().toString()) + step <= this.waveformView.pixelsToMillis(this.waveformView.getMaxPosition())) {
                    this.endTimeEdit.setText(EditorUtils.formatTime(EditorUtils.parseTime(this.endTimeEdit.getText().toString()) + step));
                }

                this.endPosition = this.waveformView.millisToPixels((double) EditorUtils.parseTime(this.endTimeEdit.getText().toString()));
                if (this.endPosition <= this.startPosition) {
                    this.endPosition = this.startPosition;
                }

                if (this.endPosition >= this.waveformView.getMaxPosition()) {
                    this.endPosition = this.waveformView.getMaxPosition();
                }

                if (this.audioPlayer != null) {
                    this.audioPlayer.setEndTime(this.waveformView.pixelsToMillis(this.endPosition));
                }
            }

            // The length is taken from the texts; if it is negative the pixel positions are
            // snapped together and the length shows as 0.
            int difference = EditorUtils.parseTime(this.endTimeEdit.getText().toString()) - EditorUtils.parseTime(this.startTimeEdit.getText().toString());
            if (difference < 0) {
                if (adjustStart && increase) {
                    this.startPosition = this.endPosition;
                } else if (!adjustStart && !increase) {
                    this.endPosition = this.startPosition;
                }
            } else {
                length = difference;
            }

            this.lengthText.setText("" + EditorUtils.formatTime(length));
            this.updateCursorPosition();
            this.refreshLayout();
        } catch (NumberFormatException e) {
            LogUtil.log("exception", e.getMessage() + "--");
        }
    }

    /**
     * Dragging scrolls by the finger's travel from the anchor: touched at 400 with anchor 100, a
     * finger now at 300 gives offset 200; the tap check is re-evaluated on each move, so returning
     * near the start point restores it.
     */
    @Override
    public void onWaveformTouchMove(float x) {
        this.scrollOffset = this.clampPosition((int) (this.touchStartX - x + (float) this.dragStartScroll));
        this.isTapCandidate = Math.abs(this.touchStartX - x) < 300.0F;
        this.refreshLayout();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List list) {
        // Rechecks the full permission set; if either is still missing the settings dialog is
        // shown instead of loading.
        if (!PermissionUtil.hasPermissions(this, permissions)) {
            this.onPermissionsDenied(requestCode, list);
        } else {
            this.loadAudioFromIntent(this.getIntent());
        }

    }

    /**
     * Dragging the start marker shifts both ends by the same delta, each clamped separately, so at
     * the edge the selection shrinks: start 800, end 950, delta 100 and maximum 1000 give 900 to
     * 1000.
     */
    @Override
    public void onMarkerTouchMove(MarkerView marker, float x) {
        float delta = x - this.touchStartX;
        if (marker == this.startMarker) {
            this.startPosition = this.clampPosition((int) (delta + (float) this.dragStartStart));
            this.endPosition = this.clampPosition((int) (delta + (float) this.dragStartEnd));
        } else {
            this.endPosition = this.clampPosition((int) (delta + (float) this.dragStartEnd));
            // The end marker cannot be dragged before the start.
            if (this.endPosition < this.startPosition) {
                this.endPosition = this.startPosition;
            }
        }

        this.updateCursorPosition();
        this.startTimeEdit.setText("" + EditorUtils.formatTime(this.waveformView.pixelsToMillis(this.startPosition)));
        this.lengthText.setText("" + EditorUtils.formatTime(this.waveformView.pixelsToMillis(this.endPosition - this.startPosition)));
        this.endTimeEdit.setText("" + EditorUtils.formatTime(this.waveformView.pixelsToMillis(this.endPosition)));
        // Playback already past the new stop point is stopped at once.
        if (this.audioPlayer.getCurrentPosition() >= this.cursorX) {
            this.stopPlayback();
        }

        this.refreshLayout();
    }

    /**
     * Moving the start marker left shifts the whole selection by the distance the start actually
     * moved after clamping at 0.
     */
    @Override
    public void onMarkerMoveLeft(MarkerView marker, int distance) {
        this.isMarkerMoving = true;
        if (marker == this.startMarker) {
            int oldStart = this.startPosition;
            this.startPosition = this.clampPosition(oldStart - distance);
            this.endPosition = this.clampPosition(this.endPosition - (oldStart - this.startPosition));
            this.scrollToStartMarker();
        }

        if (marker == this.endMarker) {
            // When the selection is empty, moving the end marker left drags the start along so the
            // two stay together.
            if (this.endPosition == this.startPosition) {
                this.startPosition = this.clampPosition(this.startPosition - distance);
                this.endPosition = this.startPosition;
            } else {
                this.endPosition = this.clampPosition(this.endPosition - distance);
            }

            this.scrollToEndMarker();
        }

        this.refreshLayout();
    }

    /**
     * Picks the stop point for the tapped region: the selection start, the selection end or the
     * end of the file; before any tap, region 0 leaves it unchanged.
     */
    public void updateCursorPosition() {
        int position;
        if (this.dragRegion == 1) {
            position = this.startPosition;
        } else if (this.dragRegion == 2) {
            position = this.endPosition;
        } else if (this.dragRegion == 3) {
            position = this.maxPosition;
        } else {
            return;
        }
        this.cursorX = this.waveformView.pixelsToMillis(position);
    }

}
