/*
 * Binds one local audio row whose behavior depends on the mode fixed at construction. The play
 * icon plays or toggles the audio through PlayerManager, and the more button opens a menu in modes
 * 1 and 100. A row tap in mode 1 opens the trim screen. In modes 2, 3 and 5 it toggles a checkbox
 * backed by EventBus selection. Any other mode, including 100, returns the audio as the result.
 * Selection and result both wait for a background support check that reports back via
 * SelectItemRunnable or FinishResultRunnable.
 */
package app.adapter;

import app.dialog2.ItemMoreDialog;
import app.dialog2.PlaylistMenuDialog;
import app.editor.EventBus;
import app.editor.PlayerManager;
import app.concurrent.BackgroundExecutor;
import app.util.TimeUtils;
import app.util.ToastUtil;

import android.annotation.SuppressLint;
import android.support.v4.media.session.AppHelpers;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ActivityHelpers;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.SimplePlayImage;

import tool.music.ringtonemaker.R;

public final class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
   /**
    * Package-visible so the background tasks and runnables can read it; set by bind.
    */
   Audio audio;
   BaseActivity activity;
   ImageView checkBox;
   private TextView currentTimeText;
   private TextView durationText;
   private TextView subtitleText;
   private TextView titleText;
   private TextView maxTimeText;
   int mode;
   private ImageView moreButton;
   private LinearLayout playLayout;
   private ImageView playIcon;
   private SeekBar seekBar;
   private SimplePlayImage stateImage;

   @Override
   @SuppressLint({"StringFormatMatches"})
   public final void onClick(View view) {
      BaseActivity activity = this.activity;
      // Any click first clears search focus when the host is AudioSelectActivity.
      if (activity instanceof AudioSelectActivity) {
         ((AudioSelectActivity)activity).clearSearchFocus();
      }

      if (view == this.playIcon) {
         if (!this.audio.equals(PlayerManager.getInstance().getCurrentAudio())) {
            PlayerManager.getInstance().play(this.audio);
         } else {
            PlayerManager.getInstance().togglePlay();
         }

         // In mode 100 the playlist id goes to PlayerManager after starting or toggling.
         if (this.mode == 100) {
            PlayerManager.getInstance().setPlaylistId(this.audio.getPlaylistId());
         }
      } else {
         if (view == this.moreButton) {
            if (this.mode == 100) {
               // Mode 100 opens the playlist menu with code 5 and the current adapter position.
               // Other modes besides 1 return here; the constructor only registers this button in
               // modes 1 and 100.
               PlaylistMenuDialog.newInstance(5, this.getAdapterPosition(), this.audio).show(this.activity.getSupportFragmentManager(), (String)null);
               return;
            }

            if (this.mode != 1) {
               return;
            }

            ItemMoreDialog.newInstance(this.audio).show(this.activity.getSupportFragmentManager(), (String)null);
            return;
         }

         if (this.mode == 1) {
            // In mode 1 the tap does nothing unless CommonHelpers.allowClick() returns true.
            if (com.airbnb.lottie.CommonHelpers.allowClick()) {
               if (PlayerManager.getInstance().isPlaying()) {
                  PlayerManager.getInstance().pause();
               }

               AudioTrimActivity.start(this.activity, this.audio);
               return;
            }
         } else {
            int currentMode = this.mode;
            // Modes other than 1, 2, 3 and 5 pick this audio as the single result after the
            // background check.
            if (currentMode != 3 && currentMode != 2 && currentMode != 5) {
               BackgroundExecutor.getExecutor().execute(new AudioSupportFinishTask(this));
               return;
            }

            // A selected row is deselected directly, without a support check.
            if (this.checkBox.isSelected()) {
               this.checkBox.setSelected(false);
               EventBus.getInstance().setSelected(this.audio, false);
               return;
            }

            // Mode 3 allows at most 2 selected files, modes 2 and 5 at most 10
            if (this.mode == 3 && EventBus.getInstance().getSelectedCount() >= 2) {
               BaseActivity context = this.activity;
               // The limit message formats R.string.data_limit with the count, 2 here and 10
               // below.
               String message = context.getString(R.string.data_limit, new Object[]{2});
               ToastUtil.showText(context, 0, message);
               return;
            }

            currentMode = this.mode;
            if ((currentMode == 2 || currentMode == 5) && EventBus.getInstance().getSelectedCount() >= 10) {
               BaseActivity context = this.activity;
               String message = context.getString(R.string.data_limit, new Object[]{10});
               ToastUtil.showText(context, 0, message);
               return;
            }

            // Selection itself waits for the background support check.
            BackgroundExecutor.getExecutor().execute(new AudioSupportCheckTask(this));
         }
      }

   }

   public AudioViewHolder(View view, BaseActivity activity, int mode) {
      super(view);
      this.activity = activity;
      this.mode = mode;
      this.playIcon = (ImageView)view.findViewById(R.id.item_image);
      this.moreButton = (ImageView)view.findViewById(R.id.item_more);
      this.checkBox = (ImageView)view.findViewById(R.id.item_checkbox);
      this.titleText = (TextView)view.findViewById(R.id.item_title);
      this.subtitleText = (TextView)view.findViewById(R.id.item_subtitle);
      this.durationText = (TextView)view.findViewById(R.id.item_duration);
      this.stateImage = (SimplePlayImage)view.findViewById(R.id.item_state);
      this.playLayout = (LinearLayout)view.findViewById(R.id.play_layout);
      this.seekBar = (SeekBar)view.findViewById(R.id.skProgress);
      this.currentTimeText = (TextView)view.findViewById(R.id.current_time);
      this.maxTimeText = (TextView)view.findViewById(R.id.max_time);
      this.seekBar.setOnSeekBarChangeListener(this);
      // Modes 1 and 100 show and wire the more button, modes 2, 3 and 5 show the checkbox, and
      // every other mode hides both.
      visibility: {
         if (this.mode != 1) {
            mode = this.mode;
            if (mode != 100) {
               if (mode == 3 || mode == 2 || mode == 5) {
                  this.moreButton.setVisibility(View.GONE);
                  this.checkBox.setVisibility(View.VISIBLE);
                  break visibility;
               }

               this.moreButton.setVisibility(View.GONE);
               this.checkBox.setVisibility(View.GONE);
               break visibility;
            }
         }

         this.moreButton.setVisibility(View.VISIBLE);
         this.checkBox.setVisibility(View.GONE);
         this.moreButton.setOnClickListener(this);
      }

      this.playIcon.setOnClickListener(this);
      view.setOnClickListener(this);
   }

   /**
    * A non-null keyword highlights its matches in the title with highlightColor. Checkbox state is
    * read from EventBus except in modes 1 and 4, and the seek bar's max is the audio duration.
    */
   public final void bind(Audio audio, String keyword, int highlightColor) {
      this.audio = audio;
      if (keyword != null) {
         this.titleText.setText(AppHelpers.highlight(highlightColor, audio.getTitle(), keyword));
      } else {
         this.titleText.setText(audio.getTitle());
      }

      this.subtitleText.setText(AppHelpers.artistOrFolder(this.activity, audio));
      this.durationText.setText(TimeUtils.formatDuration(audio.getDuration()));
      int currentMode = this.mode;
      if (currentMode != 1 && currentMode != 4) {
         this.checkBox.setSelected(EventBus.getInstance().isSelected(audio));
      }

      this.seekBar.setMax(audio.getDuration());
      PlayerManager player = PlayerManager.getInstance();
      boolean isCurrent = audio.equals(player.getCurrentAudio());
      this.updatePlayState(isCurrent, player.isStopped(), player.isPlaying());
   }

   /**
    * A current, non-stopped audio hides the duration and shows the state image. Only when it is
    * also playing does the seek panel appear, filled from PlayerManager. A paused current audio
    * stops the animation and, like any other row, hides the panel.
    */
   public final void updatePlayState(boolean isCurrent, boolean isStopped, boolean isPlaying) {
      if (isCurrent && !isStopped) {
         this.durationText.setVisibility(View.GONE);
         this.stateImage.setVisibility(View.VISIBLE);
         ImageView playIcon = this.playIcon;
         if (isPlaying) {
            playIcon.setImageResource(R.drawable.vector_main_pause);
            this.stateImage.start();
            this.playLayout.setVisibility(View.VISIBLE);
            PlayerManager player = PlayerManager.getInstance();
            this.seekBar.setProgress(player.getPosition());
            this.currentTimeText.setText(TimeUtils.formatDuration(player.getPosition()));
            this.maxTimeText.setText(TimeUtils.formatDuration(player.getDuration()));
            return;
         }

         playIcon.setImageResource(ActivityHelpers.audioIcon(this.audio));
         this.stateImage.stop();
      } else {
         this.playIcon.setImageResource(ActivityHelpers.audioIcon(this.audio));
         this.durationText.setVisibility(View.VISIBLE);
         this.stateImage.stop();
         this.stateImage.setVisibility(View.GONE);
      }

      this.playLayout.setVisibility(View.GONE);
   }

   public final void updateProgress(int duration, int position) {
      this.seekBar.setProgress(position);
      this.currentTimeText.setText(TimeUtils.formatDuration(position));
      this.maxTimeText.setText(TimeUtils.formatDuration(duration));
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only user drags seek; setProgress calls from updatePlayState and updateProgress pass
      // fromUser false, so they don't loop back into PlayerManager.
      if (fromUser) {
         PlayerManager.getInstance().seekTo(progress);
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
