/*
 * Binds one audio row of AudioListAdapter and reacts to its taps and download callbacks. bind
 * chooses between two layouts. A path that exists on disk shows duration, size, favorite state and
 * PlayerManager playback. Anything else shows a download control and uses adapter.settings for
 * streamed playback in play mode 1. The holder registers with DownloadQueue for the audio's URL,
 * and the three download callbacks update the row only when the reported URL matches the bound
 * audio, posting EventBus events as they go. The adapter calls updatePlayState and updateProgress
 * to refresh playback progress between binds.
 */
package app.adapter;

import app.dialog2.DownloadCallback;
import app.dialog2.DownloadItemMoreDialog;
import app.dialog2.SingleDownloadDialog;
import app.download.AudioInfoUtils;
import app.download.AudioPlayer;
import app.downloader.DownloadListener;
import app.downloader.DownloadQueue;
import app.editor.EventBus;
import app.editor.PlayerManager;
import app.favorite.FavoriteManager;
import app.ringtone.util.RingtoneUtils;
import app.util.MediaUtils;
import app.util.TimeUtils;
import app.util.ToastUtil;
import app.util.WindowUtils2;
import app.event.CategoriesLoadedEvent;
import app.event.CategoryChangedEvent2;
import app.event.DownloadProgressEvent;
import app.event.DownloadStatusEvent;

import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.f0_2;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.activity.OnlineCategoryActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.AudioPlayProgressView;

import java.io.File;

import tool.music.ringtonemaker.R;

final class AudioItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener, DownloadCallback {
   final AudioListAdapter adapter;
   private Audio audio;
   private ImageView coverImage;
   private ImageView downloadIcon;
   private FrameLayout downloadLayout;
   private TextView downloadText;
   private ImageView favoriteButton;
   private ImageView moreButton;
   private TextView nameText;
   private ImageView playIcon;
   private AudioPlayProgressView progressView;
   /**
    * Adapter position from the last bind; it picks the cover color (position % 7) and is passed to
    * the download dialog and to notifyItemChanged.
    */
   private int position;
   private LinearLayout rightLayout;
   private View musicLayout;
   private TextView sizeText;
   private LinearLayout secondLayout;
   private TextView timeText;

   /**
    * Must run before any click or download callback, since those read audio and position. The file
    * check runs on every bind, so a file that appears after an earlier bind switches the row to
    * the local layout.
    */
   public final void bind(Audio audio, int position) {
      this.audio = audio;
      this.position = position;
      String path = audio.getPath();
      AudioListAdapter adapter = this.adapter;
      // Local file: show details and local player state; otherwise show the download state
      if (path != null && (new File(this.audio.getPath())).exists()) {
         this.secondLayout.setVisibility(View.VISIBLE);
         this.rightLayout.setVisibility(View.VISIBLE);
         this.downloadLayout.setVisibility(View.GONE);
         // A zero duration is computed from the file and stored on the Audio, so later binds of
         // the same object skip the lookup.
         if (this.audio.getDuration() == 0) {
            Audio localAudio = this.audio;
            localAudio.setDuration((int)RingtoneUtils.getAudioDuration(localAudio));
         }

         // When this row holds PlayerManager's current audio, it is recorded as the adapter's
         // playingIndex.
         if (this.audio.equals(PlayerManager.getInstance().getCurrentAudio())) {
            adapter.playingIndex = position;
            this.progressView.setVisibility(View.VISIBLE);
            this.playIcon.setImageResource(R.drawable.vector_ringtone_setting_pause);
         } else {
            this.progressView.setVisibility(View.GONE);
            this.playIcon.setImageResource(R.drawable.vector_ringtone_setting_play);
         }

         this.timeText.setText(TimeUtils.formatDuration(this.audio.getDuration()));
         long length = (new File(this.audio.getPath())).length();
         this.sizeText.setText(RingtoneUtils.formatFileSize(adapter.activity, length));
         this.favoriteButton.setSelected(FavoriteManager.getInstance().getPreferences().getAll().containsKey(this.audio.getPath()));
         PlayerManager player = PlayerManager.getInstance();
         // isLocal true makes updatePlayState read the position from PlayerManager rather than
         // adapter.settings.
         this.updatePlayState(this.audio.equals(player.getCurrentAudio()), player.isStopped(), player.isPlaying(), true);
      } else {
         this.secondLayout.setVisibility(View.GONE);
         this.rightLayout.setVisibility(View.GONE);
         this.downloadLayout.setVisibility(View.VISIBLE);
         // With download state 2 the percentage text shows and the download area takes no taps;
         // any other state shows the icon and routes taps to onClick.
         if (AppHelpers.downloadState(this.audio.getUrl()) == 2) {
            this.downloadIcon.setVisibility(View.GONE);
            this.downloadText.setVisibility(View.VISIBLE);
            this.downloadLayout.setOnClickListener((View.OnClickListener)null);
         } else {
            this.downloadText.setVisibility(View.GONE);
            this.downloadIcon.setVisibility(View.VISIBLE);
            this.downloadLayout.setOnClickListener(this);
         }

         // Pause shows only when the audio was started in play mode 1, is adapter.settings'
         // current audio and that player's state is 1.
         if (this.audio.getPlayMode() == 1 && this.audio.equals(adapter.settings.getCurrentAudio()) && adapter.settings.getState() == 1) {
            this.playIcon.setImageResource(R.drawable.vector_ringtone_setting_pause);
         } else {
            this.playIcon.setImageResource(R.drawable.vector_ringtone_setting_play);
         }

         // The callbacks still compare URLs, because RecyclerView can rebind this holder to
         // another audio.
         DownloadQueue.addListener(this, this.audio.getUrl());
         // For remote audio, isStopped is true unless play mode is 1, and isLocal false takes
         // progress from adapter.settings.
         this.updatePlayState(this.audio.equals(adapter.settings.getCurrentAudio()), this.audio.getPlayMode() != 1, adapter.settings.getState() == 1, false);
      }

      // The cover color cycles through seven entries of AudioListAdapter.colors; for example
      // position 9 uses colors[2].
      this.coverImage.setBackground(ToastUtil.createColorDrawable(AudioListAdapter.colors[position % 7], f0_2.d(adapter.activity, 3.0F), 0));
      this.nameText.setText(audio.getDisplayName());
   }

   /**
    * Dispatches on the clicked view's id. Any view not matched below, including the item view
    * registered in the constructor, opens AudioTrimActivity.
    */
   @Override
   public final void onClick(View view) {
      int id = view.getId();
      AudioListAdapter adapter = this.adapter;
      if (id == R.id.list_item_more) {
         // The more dialog opens only when CommonHelpers.allowClick() returns true.
         if (com.airbnb.lottie.CommonHelpers.allowClick()) {
            Audio audio = this.audio;
            DownloadItemMoreDialog dialog = new DownloadItemMoreDialog();
            Bundle bundle = new Bundle();
            // The dialog receives the audio under the key downloadAudio.
            bundle.putParcelable("downloadAudio", audio);
            dialog.setArguments(bundle);
            dialog.show(adapter.activity.getSupportFragmentManager(), (String)null);
         }
      } else if (view.getId() == R.id.favorite_btn) {
         ImageView favoriteButton = this.favoriteButton;
         // The flipped selected state then drives both the toast text and whether the path is
         // added to or removed from FavoriteManager.
         favoriteButton.setSelected(!favoriteButton.isSelected());
         int tipRes;
         if (this.favoriteButton.isSelected()) {
            tipRes = R.string.add_favorite_tip;
         } else {
            tipRes = R.string.cancel_favorite_tip;
         }

         ToastUtil.showText(adapter.activity, 1, adapter.activity.getResources().getString(tipRes));
         if (this.favoriteButton.isSelected()) {
            FavoriteManager.getInstance().add(String.valueOf(this.audio.getPath()), AudioInfoUtils.fromAudio(this.audio));
         } else {
            FavoriteManager.getInstance().remove(null, this.audio.getPath());
         }

         // Posted after both adding and removing.
         EventBus.getInstance().post(new CategoriesLoadedEvent());
      } else if (view.getId() == R.id.music_layout) {
         // For a local file, play mode becomes 0 and adapter.settings stops first, so only
         // PlayerManager plays. A tap on the already current audio toggles it instead of
         // restarting.
         if (this.audio.getPath() != null && (new File(this.audio.getPath())).exists()) {
            this.audio.setPlayMode(0);
            adapter.settings.stop();
            if (!this.audio.equals(PlayerManager.getInstance().getCurrentAudio())) {
               PlayerManager.getInstance().play(this.audio);
            } else {
               PlayerManager.getInstance().togglePlay();
            }
         } else {
            // Remote audio with no URL is ignored. With a network it streams through
            // adapter.settings in mode 1 and stops PlayerManager; without one only a toast
            // appears.
            if (TextUtils.isEmpty(this.audio.getUrl())) {
               return;
            }

            if (WindowUtils2.isNetworkConnected(adapter.activity)) {
               this.audio.setPlayMode(1);
               adapter.settings.play(adapter.activity, this.audio);
               PlayerManager.getInstance().stop();
               return;
            }

            ToastUtil.showMessage(adapter.activity, R.string.network_request_exception);
         }
      } else if (view.getId() == R.id.download_layout) {
         // Inside OnlineCategoryActivity, a download status of 2 or 3 blocks single downloads.
         if (adapter.activity instanceof OnlineCategoryActivity) {
            int status = ((OnlineCategoryActivity)adapter.activity).getDownloadStatus();
            if (status == 2 || status == 3) {
               return;
            }
         }

         if (this.audio.getUrl() == null) {
            return;
         }

         // Nothing happens when the URL is already in state 2. Otherwise AudioPlayer is paused if
         // playing or prepared, else stopped, before the network check.
         if (AppHelpers.downloadState(this.audio.getUrl()) != 2) {
            if (AudioPlayer.getInstance().isPlaying() || AudioPlayer.getInstance().isPrepared()) {
               AudioPlayer.getInstance().postPause();
            } else {
               AudioPlayer.getInstance().stop();
            }

            if (!WindowUtils2.isNetworkConnected(adapter.activity)) {
               ToastUtil.showMessage(adapter.activity, R.string.network_request_exception);
               return;
            }

            // The dialog gets the same color as the cover, the URL under key path and the
            // position. startDownload runs right after show, not from the dialog.
            int color = AudioListAdapter.colors[this.position % 7];
            String url = this.audio.getUrl();
            int position = this.position;
            SingleDownloadDialog dialog = new SingleDownloadDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("color", color);
            bundle.putString("path", url);
            bundle.putInt("position", position);
            dialog.setArguments(bundle);
            dialog.setAdapter(adapter);
            dialog.show(adapter.activity.getSupportFragmentManager(), (String)null);
            this.startDownload();
         }
      } else {
         if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
         }

         AudioTrimActivity.start(adapter.activity, this.audio);
      }

   }

   /**
    * Callbacks for other URLs are ignored. Status 0 swaps to the right layout and asks the adapter
    * to refresh this position. Status 1 restores the download icon and shows a network toast. Any
    * other status opens RingtoneUtils.showUpdateDialog, and every matching status posts
    * DownloadStatusEvent.
    */
   @Override
   public final void onDownloadFinished(int status, String url) {
      if (MediaUtils.equalsNullable(url, this.audio.getUrl())) {
         AudioListAdapter adapter = this.adapter;
         if (status == 0) {
            this.downloadLayout.setVisibility(View.GONE);
            this.rightLayout.setVisibility(View.VISIBLE);
            String tag = adapter.tag;
            // Only an adapter tagged "Most Download" also posts CategoryChangedEvent2.
            if (tag != null && tag.equals("Most Download")) {
               EventBus.getInstance().post(new CategoryChangedEvent2());
            }

            adapter.notifyItemChanged(this.position);
            if (adapter.activity instanceof OnlineCategoryActivity) {
               ((OnlineCategoryActivity)adapter.activity).refreshDownloadState();
            }
         } else if (status == 1) {
            this.downloadLayout.setVisibility(View.VISIBLE);
            this.rightLayout.setVisibility(View.GONE);
            this.downloadIcon.setVisibility(View.VISIBLE);
            this.downloadText.setVisibility(View.GONE);
            ToastUtil.showToast(adapter.activity, R.string.network_request_exception);
         } else {
            RingtoneUtils.showUpdateDialog(adapter.activity);
         }

         EventBus.getInstance().post(new DownloadStatusEvent(url, status));
      }

   }

   @Override
   public final void onDownloadProgress(String url, long downloaded, long total) {
      // Computed before the URL check; 512 of 2048 bytes gives 25. A total of 0 gives a float
      // infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
      int percent = (int)((float)downloaded / (float)total * 100.0F);
      if (MediaUtils.equalsNullable(url, this.audio.getUrl())) {
         this.downloadIcon.setVisibility(View.GONE);
         TextView downloadText = this.downloadText;
         StringBuilder builder = new StringBuilder();
         builder.append(percent);
         builder.append("%");
         downloadText.setText(builder.toString());
         this.downloadText.setVisibility(View.VISIBLE);
      }

      // Posted for every URL, not only the bound one.
      EventBus.getInstance().post(new DownloadProgressEvent(url, percent));
   }

   @Override
   public final void onDownloadStarted(String url) {
      // Shows 0% at once, before any progress callback arrives.
      if (MediaUtils.equalsNullable(url, this.audio.getUrl())) {
         this.downloadIcon.setVisibility(View.GONE);
         this.downloadText.setText("0%");
         this.downloadText.setVisibility(View.VISIBLE);
      }

   }

   /**
    * Registers this holder as click listener on the item view, music layout, favorite and more
    * buttons; the download layout's listener is set per bind instead.
    */
   public AudioItemViewHolder(AudioListAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      this.musicLayout = view.findViewById(R.id.music_layout);
      this.nameText = (TextView)view.findViewById(R.id.list_item_text_name);
      this.timeText = (TextView)view.findViewById(R.id.list_item_time);
      this.sizeText = (TextView)view.findViewById(R.id.list_item_text_size);
      this.moreButton = (ImageView)view.findViewById(R.id.list_item_more);
      this.favoriteButton = (ImageView)view.findViewById(R.id.favorite_btn);
      this.progressView = (AudioPlayProgressView)view.findViewById(R.id.progressView);
      this.playIcon = (ImageView)view.findViewById(R.id.ivPLay);
      this.coverImage = (ImageView)view.findViewById(R.id.list_item_image);
      view.setOnClickListener(this);
      this.musicLayout.setOnClickListener(this);
      this.favoriteButton.setOnClickListener(this);
      this.moreButton.setOnClickListener(this);
      this.secondLayout = (LinearLayout)view.findViewById(R.id.item_second_layout);
      this.downloadLayout = (FrameLayout)view.findViewById(R.id.download_layout);
      this.downloadIcon = (ImageView)view.findViewById(R.id.download_icon);
      this.downloadText = (TextView)view.findViewById(R.id.download_text);
      this.rightLayout = (LinearLayout)view.findViewById(R.id.right_layout);
   }

   /**
    * Passes this holder to AppHelpers.download along with the bound audio's URL.
    */
   @Override
   public final void startDownload() {
      String url = this.audio.getUrl();
      AppHelpers.download(this, url);
   }

   /**
    * Only a current, non-stopped audio shows the progress view, fed with its duration and a
    * position from PlayerManager when isLocal or adapter.settings otherwise. The pause icon needs
    * isPlaying too; every other case ends on the play icon.
    */
   public final void updatePlayState(boolean isCurrent, boolean isStopped, boolean isPlaying, boolean isLocal) {
      AudioPlayProgressView progressView;
      ImageView playIcon;
      if (isCurrent && !isStopped) {
         this.progressView.setVisibility(View.VISIBLE);
         progressView = this.progressView;
         int duration = this.audio.getDuration();
         int position;
         if (isLocal) {
            position = PlayerManager.getInstance().getPosition();
         } else {
            position = this.adapter.settings.getPosition();
         }

         progressView.setProgress(duration, position);
         playIcon = this.playIcon;
         if (isPlaying) {
            playIcon.setImageResource(R.drawable.vector_ringtone_setting_pause);
            return;
         }
      } else {
         this.progressView.setVisibility(View.GONE);
         playIcon = this.playIcon;
      }

      playIcon.setImageResource(R.drawable.vector_ringtone_setting_play);
   }

   /**
    * Moves the progress view only, leaving visibility and icon as they are.
    */
   public final void updateProgress(int position) {
      this.progressView.updateProgress(position);
   }
}
