/*
 * Shows one audio row and switches it between three states: waiting to convert, converting with a
 * progress bar, and normal, where the type, artist, duration, a checkbox and an inline playback
 * seek bar appear. The state comes from the bound AudioEntity together with the shared
 * ConvertManager and PlayerManager singletons. bindAudio or playAudio must run before updateItem,
 * updateIcon, resetItem, onConfirm or postConvertResult, because these read the stored audio.
 * Clicks go out through a MenuListener and an ItemCallback. Cancelling a conversion goes through a
 * ConvertCancelDialog that calls back onConfirm, and releasing the seek bar seeks the shared
 * player.
 */
package com.prisario.ringtonemaker.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.common.ringtone.adapter.ItemCallback;
import app.common.ringtone.callback.MenuListener;
import app.common.ringtone.dialog.ConvertCancelDialog;
import app.common.ringtone.dialog.ConvertControl;
import app.common.ringtone.manager.PlayerManager;
import app.common.ringtone.manager.ConvertManager;
import app.common.ringtone.util.PlaybackUtils;

import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.activity.menu.AudioMenuHandler;
import com.prisario.ringtonemaker.entity.AudioEntity;
import com.prisario.ringtonemaker.entity.PlayingInfo;
import com.lb.library.TimeUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

public class OutFolderItemView extends LinearLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, ConvertControl {
	private Context context;
	private ImageView typeIcon, moreButton, closeButton, coverImage;
	private CheckBox checkBox;
	private TextView nameText, artistText, timeText, typeText, waitText,
			progressText;
	/**
	 * Playback position bar; its max is set to the player's duration, so its progress is in the
	 * player's position units.
	 */
	SeekBar seekBar;
	TextView progressTimeText;
	private SimplePlayImage playImage;
	private RelativeLayout itemLayout;
	private LinearLayout playLayout, normalLayout, progressLayout;
	private ImageView playButton;
	private MenuListener menuListener;
	/**
	 * Last bound or played audio; it is null until bindAudio or playAudio runs, and several
	 * methods read it without a null check.
	 */
	AudioEntity audio;
	private ProgressBar convertProgressBar;
	/**
	 * When true, the checkbox shows and the more button becomes invisible; this only takes effect
	 * at the next bindAudio.
	 */
	private boolean selectable;

	private ItemCallback callback;
	/**
	 * Time of the last accepted close tap, used to drop repeat taps that come within one second.
	 */
	private long lastClickTime;

	public void refreshChecked(AudioEntity audio) {
		// A check state of 1 means checked; every other value unchecks the box.
		checkBox.setChecked(audio.getCheckState() == 1);
	}

	public OutFolderItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public OutFolderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public OutFolderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public void bindAudio(AudioEntity audio, int index, int size) {
		this.audio = audio;
		nameText.setText(audio.getTitle());
		nameText.setTextColor(0xffffffff);

		// Branch order matters: a convert state of 1 shows the waiting row even when this audio
		// has ConvertManager's converting id. Only after that check does the converting id choose
		// between the normal row and the progress row in the final else.
		if (this.audio.getConvertState() == 1) {
			normalLayout.setVisibility(View.GONE);
			waitText.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);
		} else if (audio.getId() != ConvertManager.getInstance().getConvertingId()) {
			normalLayout.setVisibility(View.VISIBLE);
			waitText.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
			// The label and icon follow the first flag above zero, in the order ringtone,
			// notification, alarm; with none set, the row shows as plain music.
			if (this.audio.getRingtoneFlag() > 0) {
				typeText.setText(context.getString(R.string.ring_type_0));
				typeIcon.setImageResource(R.drawable.vector_ringtone);
			} else if (this.audio.getNotificationFlag() > 0) {
				typeText.setText(context.getString(R.string.ring_type_1));
				typeIcon.setImageResource(R.drawable.vector_notification);
			} else if (this.audio.getAlarmFlag() > 0) {
				typeText.setText(context.getString(R.string.ring_type_2));
				typeIcon.setImageResource(R.drawable.vector_alarm);
			} else {
				typeText.setText(context.getString(R.string.ring_type_3));
				typeIcon.setImageResource(R.drawable.vector_music_icon);
			}
			artistText.setText(audio.getArtist() == null ? "<unknown>" : audio.getArtist());
			timeText.setText(TimeUtil.formatTime(audio.getDuration()));
			timeText.setVisibility(View.VISIBLE);
			playImage.setVisibility(View.GONE);
			checkBox.setChecked(audio.getCheckState() == 1);
			// These override the visibilities set above: a selectable list shows the checkbox and
			// hides the more button with INVISIBLE, which keeps its space.
			checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
			moreButton.setVisibility(selectable ? View.INVISIBLE
					: View.VISIBLE);
			seekBar.setProgress(0);
			progressTimeText.setText("00:00/" + TimeUtil.formatTime(audio.getDuration()));
			// A selected row first tries to restore a saved playing position for this audio from
			// PlaybackUtils.
			if (audio.getSelectState() == 1) {
				PlayingInfo playingInfo = PlaybackUtils.getPlayingInfo();
				if (playingInfo != null && playingInfo.audioId == audio.getId()) {
					seekBar.setMax(PlayerManager.getInstance().getDuration());
					seekBar.setProgress((int) playingInfo.position);
					String p = playingInfo.timeText;
					if (p != null && p.length() > 0) {
						progressTimeText.setText(playingInfo.timeText);
					}
				}
			}
			// This block runs last and sets the final seek values. If the player's current audio
			// has this id, the row is marked selected and shows the live position; otherwise the
			// bar and the time text go back to zero, replacing any values restored above.
			if (PlayerManager.getInstance().getCurrentAudio() != null
					&& PlayerManager.getInstance().getCurrentId() == audio.getId()) {
				this.audio.setSelectState(1);
				seekBar.setMax(PlayerManager.getInstance().getDuration());
				seekBar.setProgress(PlayerManager.getInstance().getPosition());
				progressTimeText.setText(TimeUtil.formatTime(PlayerManager.getInstance().getPosition())
						+ "/" + TimeUtil.formatTime(this.audio.getDuration()));
			} else {
				seekBar.setProgress(0);
				progressTimeText.setText("00:00/"
						+ TimeUtil.formatTime(this.audio.getDuration()));
			}
			// A non-zero play state replaces the type icon with the pause icon.
			if (this.audio.getPlayState() != 0)
				typeIcon.setImageResource(R.drawable.vector_main_pause);
			itemLayout
					.setBackgroundResource(audio.getSelectState() == 1 ? R.drawable.selector_music_item_select
							: R.drawable.selector_music_item_unselect);
			playLayout.setVisibility(audio.getSelectState() == 1 ? View.VISIBLE : View.GONE);
		} else {
			// Converting row: the progress bar starts from ConvertManager's current progress, and
			// the close button stays available for cancelling.
			normalLayout.setVisibility(View.GONE);
			waitText.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			convertProgressBar.setProgress(ConvertManager.getInstance().getProgress());
			closeButton.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
			checkBox.setVisibility(View.GONE);
		}
	}

	public void initViews() {
		// The layout is inflated without a parent and then attached with addView, so every lookup
		// below searches the inflated tree.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_make_audio, null);
		typeIcon = ((ImageView) view.findViewById(R.id.list_item_image));
		nameText = ((TextView) view.findViewById(R.id.list_item_text_name));
		artistText = ((TextView) view.findViewById(R.id.list_item_text_artist));
		playImage = ((SimplePlayImage) view.findViewById(R.id.list_item_sing_img));
		timeText = ((TextView) view.findViewById(R.id.list_item_time));
		moreButton = ((ImageView) view.findViewById(R.id.list_item_more));
		closeButton = ((ImageView) view.findViewById(R.id.list_item_close));
		checkBox = ((CheckBox) view.findViewById(R.id.list_item_checkbox));
		normalLayout = ((LinearLayout) view.findViewById(R.id.layout));
		waitText = ((TextView) view.findViewById(R.id.waitText));
		convertProgressBar = ((ProgressBar) view.findViewById(R.id.seekBar));
		progressLayout = ((LinearLayout) view.findViewById(R.id.seekLayout));
		progressText = ((TextView) view.findViewById(R.id.progressText));
		moreButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		itemLayout = ((RelativeLayout) view.findViewById(R.id.music_item));
		typeText = ((TextView) view.findViewById(R.id.list_item_text_type));
		playButton = ((ImageView) view.findViewById(R.id.ivPLay));
		playButton.setOnClickListener(this);
		playLayout = ((LinearLayout) view.findViewById(R.id.play_layout));
		seekBar = ((SeekBar) view.findViewById(R.id.skProgress));
		progressTimeText = ((TextView) view.findViewById(R.id.tvTime));
		seekBar.setOnSeekBarChangeListener(this);
		coverImage = ((ImageView) view
				.findViewById(R.id.list_item_image_cover));
		addView(view);
	}

	/**
	 * Stores the audio before asking the shared player to play it, so later calls on this row
	 * refer to the same entity.
	 */
	public void playAudio(AudioEntity audio) {
		this.audio = audio;
		PlayerManager.getInstance().play(context, audio);
	}

	/**
	 * Ignores updates for any audio other than the bound one, and needs bindAudio to have run
	 * first. Only the icon, the background and the play bar are refreshed, not the texts or the
	 * progress.
	 */
	public void updateItem(AudioEntity audio, int index, int size) {
		if (this.audio.getId() != audio.getId())
			return;
		this.audio = audio;
		updateIcon();
		itemLayout.setBackgroundResource(this.audio.getSelectState() == 1 ? R.drawable.selector_music_item_select
				: R.drawable.selector_music_item_unselect);
		playLayout
				.setVisibility(this.audio.getSelectState() == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Uses the same flag priority as bindAudio but sets only the icon; a non-zero play state again
	 * wins with the pause icon.
	 */
	public void updateIcon() {
		if (this.audio.getRingtoneFlag() > 0) {
			typeIcon.setImageResource(R.drawable.vector_ringtone);
		} else if (this.audio.getNotificationFlag() > 0) {
			typeIcon.setImageResource(R.drawable.vector_notification);
		} else if (this.audio.getAlarmFlag() > 0) {
			typeIcon.setImageResource(R.drawable.vector_alarm);
		} else {
			typeIcon.setImageResource(R.drawable.vector_music_icon);
		}
		if (this.audio.getPlayState() != 0)
			typeIcon.setImageResource(R.drawable.vector_main_pause);
	}

	/**
	 * Clears the play and select state on this row's audio and the play state on the player's
	 * current audio, then redraws the icon; the background and the play bar are left as they are.
	 */
	public void resetItem() {
		playImage.stop();
		audio.setPlayState(0);
		audio.setSelectState(0);
		updateIcon();
		if (PlayerManager.getInstance().getCurrentAudio() != null) {
			PlayerManager.getInstance().getCurrentAudio().setPlayState(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivPLay:
			// Play taps are ignored whenever this audio has a non-zero convert state, which covers
			// both waiting and converting.
			if (audio != null && audio.getConvertState() != 0)
				return;
			if (null != menuListener) {
				// The fourth ancestor of the play button is cast to this class, which depends on
				// the layout's nesting; a different nesting throws ClassCastException.
				View parent = (View) playButton.getParent()
						.getParent().getParent().getParent();
				if (parent != null) {
					menuListener.onPlayClick(audio, (OutFolderItemView) parent);
				}
			}
			break;
		case R.id.list_item_more:
			// The callback must be an AudioMenuHandler, since any other ItemCallback fails this
			// cast.
			if (callback != null)
				((AudioMenuHandler) callback).onMoreClick(audio);
			if (null != menuListener) {
				menuListener.showMenu((View) v.getParent().getParent().getParent()
						.getParent());
			}
			break;
		case R.id.list_item_close:
			// ignore repeated taps within one second
			if (System.currentTimeMillis() - lastClickTime < 1000L)
				return;
			lastClickTime = System.currentTimeMillis();
			// The dialog receives this view as its ConvertControl, so confirming calls onConfirm;
			// the context must be a BaseActivity.
			ConvertCancelDialog.newInstance(this).show(((BaseActivity) context).getFragmentManagerCompat(), null);
		}
	}

	@Override
	public void onConfirm() {
		// A bar at 100 or more means the conversion already finished, so a tip is shown and
		// nothing is cancelled.
		if (convertProgressBar.getProgress() >= 100) {
			ToastUtil
					.show(this.context, 1,
							context.getString(R.string.merger_finish_tip));
			return;
		}
		// The listener hears of the cancel before ConvertManager cancels the job.
		if (null != menuListener) {
			menuListener.onConvertCancel(audio);
		}
		ConvertManager.getInstance().cancel(audio);
	}

	public void showConvertFailed() {
		nameText.setText(context.getString(R.string.convert_fail));
		nameText.setTextColor(context.getResources().getColor(R.color.red));
	}

	public void setMenuListener(MenuListener listener) {
		menuListener = listener;
	}

	public void setCallback(ItemCallback callback) {
		this.callback = callback;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void updateProgress(int progress) {
		// Progress applies only to the row bound to ConvertManager's converting id, and every
		// other row ignores it. Example: progress 42 sets the bar to 42 and the label to "42%".
		// The convert state also becomes 2, which is non-zero, so play taps stay ignored.
		if (this.audio == null)
			return;
		if (this.audio.getId() != ConvertManager.getInstance().getConvertingId())
			return;
		this.audio.setConvertState(2);
		progressLayout.setVisibility(View.VISIBLE);
		waitText.setVisibility(View.GONE);
		convertProgressBar.setProgress(progress);
		progressText.setText(progress + "%");
	}

	public void postConvertResult(final int type, final String path,
			final boolean success) {
		// Results only reach the row whose audio is the player's current one. The update is posted
		// to the UI thread, so the context must be an Activity.
		if (this.audio.getId() != PlayerManager.getInstance().getCurrentId())
			return;
		((Activity) context).runOnUiThread(new ItemUpdateRunnable(this, type, path, success));
	}

	Handler handler = new OutFolderItemHandler(this);
	private List filePaths = new ArrayList();

	@Override
	public void onProgressChanged(SeekBar paramSeekBar, int progress,
			boolean paramBoolean) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar paramSeekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar paramSeekBar) {
		// onProgressChanged does nothing, so dragging does not seek; the player jumps only when
		// the finger lifts.
		PlayerManager.getInstance().seekTo(paramSeekBar.getProgress());
		// The time text pairs the new position with the player's duration, not with the entity's
		// duration that bindAudio shows.
		progressTimeText.setText(TimeUtil.formatTime(paramSeekBar
				.getProgress())
				+ "/" + TimeUtil.formatTime(PlayerManager.getInstance().getDuration()));
	}

}
