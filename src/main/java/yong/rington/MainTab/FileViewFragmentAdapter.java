/*
 * Binds the activity's file list to rows showing each file's name, a mm:ss duration and a
 * play-state icon. Which row is selected and whether it is playing come from two static fields
 * that the activity sets before it calls notifyDataSetChanged. Each row's menu button opens a
 * dialog whose entries all share one listener. That listener stores the file and position on the
 * activity and then calls the matching action.
 */
package yong.rington.MainTab;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

import yong.ringtone.filemanager.FileInfo;

public class FileViewFragmentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<FileInfo> fileList;

	/**
	 * Static, so the values are shared by every adapter instance and survive the activity. -1
	 * means no row is selected, and the status uses 1 for stopped, 2 for paused and 3 for playing.
	 */
	private static int SELECTINDEX = -1;
	private static int ISPALYSTATUS = 1;

	public FileViewFragmentAdapter(Context context, List<FileInfo> fileList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.fileList = fileList;
	}

	/**
	 * Reloads the files through the host activity, so mContext must be a FileViewFragmentActivity.
	 */
	public void aaa() {

		changeData(((FileViewFragmentActivity) mContext).updateData());
	}

	/**
	 * A null list is replaced by an empty one, so getCount returns 0 and the activity's empty view
	 * can show.
	 */
	public void changeData(List<FileInfo> fileList) {
		if (fileList != null) {
			this.fileList = fileList;
		} else {
			this.fileList = new ArrayList<FileInfo>();
		}
		notifyDataSetChanged();
	}

	public static void setSelectIndex(int i) {
		SELECTINDEX = i;
	}

	public static void setPalyStauts(int palyStauts) {
		ISPALYSTATUS = palyStauts;
	}

	@Override
	public int getCount() {
		if (fileList == null) {
			return 0;
		}
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the recycled row and its ViewHolder when one is passed in; otherwise a new row is
	 * inflated and tagged with its holder.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.activity_fileviewfragment_item, null);
			holder = new ViewHolder();
			holder.file_icon = (ImageView) convertView
					.findViewById(R.id.file_icon);
			holder.file_name = (TextView) convertView
					.findViewById(R.id.file_name);
			holder.file_length = (TextView) convertView
					.findViewById(R.id.file_time_length);
			holder.file_menu = (ImageView) convertView
					.findViewById(R.id.file_menu);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first check gives every row a default icon. The second check then overrides the icon
		// for the selected row: ic_play when paused, ic_stop when playing, ic_pell for any other
		// status.
		if (SELECTINDEX == position) {
			holder.file_icon.setBackgroundResource(R.drawable.ic_play);
		} else {
			holder.file_icon.setBackgroundResource(R.drawable.ic_pell);
		}

		if (SELECTINDEX == position) {
			if (ISPALYSTATUS == 2) {
				holder.file_icon.setBackgroundResource(R.drawable.ic_play);
			} else if (ISPALYSTATUS == 3) {
				holder.file_icon.setBackgroundResource(R.drawable.ic_stop);
			} else {
				holder.file_icon.setBackgroundResource(R.drawable.ic_pell);
			}

		}

		holder.file_name.setText(fileList.get(position).fileName);
		// totaltime is divided by 1000 to get whole seconds, which are shown as minutes:seconds.
		// For example, 125000 gives 125, shown as "02:05".
		int timeTemp = (int) (fileList.get(position).totaltime / 1000);
		holder.file_length.setText(String.format("%02d:%02d", timeTemp / 60,
				timeTemp % 60));
		final FileInfo fileInfo = fileList.get(position);

		// A new listener is attached on every bind, so a recycled row always opens the menu for
		// its current position.
		holder.file_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showMenuDialog(fileInfo, position);

			}
		});

		return convertView;
	}

	private void showMenuDialog(final FileInfo fileInfo, final int index) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(fileInfo.fileName);
		View view = mInflater.inflate(R.layout.activity_spinner_tip, null);
		final TextView set_edit = (TextView) view.findViewById(R.id.set_edit);
		final TextView set_upname = (TextView) view
				.findViewById(R.id.set_upname);
		View set_view = view.findViewById(R.id.set_view);
		View set_views = view.findViewById(R.id.set_views);

		TextView ringtones = (TextView) view.findViewById(R.id.set_Ringtones);
		TextView reminder = (TextView) view.findViewById(R.id.set_Reminder);
		TextView alarm = (TextView) view.findViewById(R.id.set_alarm);
		TextView appointRingtones = (TextView) view
				.findViewById(R.id.Appoint_Ringtones);
		TextView share = (TextView) view.findViewById(R.id.share);
		TextView delete = (TextView) view.findViewById(R.id.delete);

		set_edit.setVisibility(View.VISIBLE);
		set_view.setVisibility(View.VISIBLE);
		set_upname.setVisibility(View.VISIBLE);
		set_views.setVisibility(View.VISIBLE);
		builder.setView(view);
		final AlertDialog dialog = builder.create();

		dialog.show();

		// One listener serves all eight entries and tells them apart by view id. The edit and
		// rename entries are made visible first because they are the only ones changed here.
		ItemClickListener ems = new ItemClickListener(dialog, fileInfo, index);
		set_edit.setOnClickListener(ems);
		set_upname.setOnClickListener(ems);
		ringtones.setOnClickListener(ems);
		reminder.setOnClickListener(ems);
		alarm.setOnClickListener(ems);
		appointRingtones.setOnClickListener(ems);
		share.setOnClickListener(ems);
		delete.setOnClickListener(ems);

	}

	class ItemClickListener implements View.OnClickListener {

		private AlertDialog dialog;
		private FileInfo fileInfo;
		private int indexs;

		public ItemClickListener(AlertDialog dialog, FileInfo fileInfo,
				int index) {
			this.dialog = dialog;
			this.fileInfo = fileInfo;
			indexs = index;
		}

		@Override
		public void onClick(View v) {

			// The dialog closes before anything else. The activity's fileInfo and index are then
			// set, because every action method reads them instead of taking parameters.
			dialog.dismiss();
			((FileViewFragmentActivity) mContext).fileInfo = fileInfo;
			((FileViewFragmentActivity) mContext).index = indexs;
			switch (v.getId()) {
			case R.id.set_edit:

				((FileViewFragmentActivity) mContext).startRingdroidEditor();
				break;

			case R.id.set_upname:
				((FileViewFragmentActivity) mContext).updateName();
				break;
			case R.id.set_Ringtones:
				((FileViewFragmentActivity) mContext).makeDefaultRingtone();
				break;
			case R.id.set_Reminder:
				((FileViewFragmentActivity) mContext).makeDefaultNotification();
				break;
			case R.id.set_alarm:
				((FileViewFragmentActivity) mContext).makeDefaultAlarm();
				break;
			case R.id.Appoint_Ringtones:
				((FileViewFragmentActivity) mContext)
						.chooseContactForRingtone();
				break;
			case R.id.share:
				((FileViewFragmentActivity) mContext).shareMusic();
				break;

			case R.id.delete:
				((FileViewFragmentActivity) mContext).confirmDelete();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		private ImageView file_icon;
		private TextView file_name;
		private ImageView file_menu;
		private TextView file_length;
	}
}
