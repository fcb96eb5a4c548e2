/*
 * Lists the audio files in the ringtone folder, plays them inline and runs per-file actions on
 * them. onCreate loads the folder into the static list and wraps it in the static adapter. Row
 * taps drive a single MediaPlayer through onItemClick, startPlayback and stopPlayback, and each
 * change also sets the adapter's selected row and play status. Menu actions read the fileInfo and
 * index fields, which the adapter's menu dialog sets just before calling them. Rename and delete
 * reload the folder and hand the new list to the adapter.
 */
package yong.rington.MainTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

import yong.rington.xml.SetRingtoneUtil;
import yong.ringtone.filemanager.FileInfo;
import yong.ringtone.filemanager.FileOperationHelper;
import yong.ringtone.filemanager.Settings;
import yong.ringtone.filemanager.TextInputDialog;
import yong.ringtone.filemanager.Util;

public class FileViewFragmentActivity extends Activity implements
		AdapterView.OnItemClickListener, FileOperationHelper.IOperationProgressListener {

	private static final int REQUEST_CODE_EDIT = 1;
	/**
	 * Target of the menu actions; set by the adapter's menu listener right before it calls an
	 * action, so it holds the row whose menu was opened last.
	 */
	public FileInfo fileInfo;
	/**
	 * Row position of fileInfo; onDelete uses it to shift the playing row when an earlier row is
	 * removed.
	 */
	public int index;
	/**
	 * Static and shared with chageMakeData through updateData; it is null when the folder cannot
	 * be listed.
	 */
	public static List<FileInfo> list;
	/**
	 * Static so chageMakeData can reach it from outside; onDestroy sets it back to null.
	 */
	public static FileViewFragmentAdapter adapter;
	private HomeScreenListener hslist;
	private ListView filelist;
	private MediaPlayer mPlayer = null;;
	private Button my_btn_return;
	private LinearLayout emptyView;
	private View fordeLine;

	private LinearLayout noSdView;

	/**
	 * 总布局
	 */
	private FrameLayout frame;

	/**
	 * 标识ListView Item position
	 */
	private int isItem = -1;

	/**
	 * 1：停止 2：暂停 3：播放中
	 */
	private int isPuse = 2;

	/**
	 * Path of the last tapped row; onDelete compares it with the deleted file to decide whether
	 * playback must stop.
	 */
	private String file;

	private boolean mWasGetContentIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fileviewfragment);
        registerHomeListener();

		list = getData();
		emptyView = (LinearLayout) findViewById(R.id.emptys_view);
		noSdView = (LinearLayout) findViewById(R.id.sds_not_available_page);
		filelist = (ListView) findViewById(R.id.file_path_list);
		my_btn_return = (Button) findViewById(R.id.my_btn_return);
		fordeLine = findViewById(R.id.fordeLine);
		frame = (FrameLayout) findViewById(R.id.frame);

		adapter = new FileViewFragmentAdapter(FileViewFragmentActivity.this,
				list);
		filelist.setAdapter(adapter);
		filelist.setOnItemClickListener(this);

		updateUI();

		// Playback is released before finishing, and the adapter's static row state is reset so a
		// later screen starts with no row marked as playing.
		my_btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayer != null) {
					stopPlayback();
					adapter.setSelectIndex(-1);
					adapter.setPalyStauts(1);
					adapter.notifyDataSetChanged();
				}
				finish();

			}
		});

	}

	/**
	 * 对外界通知，改变数据
	 */
	public static void chageMakeData() {
		// The null check covers calls made before onCreate or after onDestroy has cleared the
		// adapter.
		if (adapter != null) {
			adapter.aaa();
		}
	}

	public List<FileInfo> updateData() {
		// Returns null without reloading when the first load found no folder, so the adapter then
		// falls back to an empty list.
		if (list == null) {
			return null;
		}
		if (list.size() > 0) {
			list.clear();
		}
		list = getData();
		return list;
	}

	private List<FileInfo> getData() {
		File f = new File(MainTabActivity.RINGTONE_FILEDIR);
		File[] notes = null;
		List<FileInfo> result = null;
		FileInfo tempSpaceInfo = null;
		// listFiles returns null when the folder is missing or is not a directory; the caller then
		// gets null instead of an empty list.
		if (null == f || null == f.listFiles()) {
			return null;
		}

		result = new ArrayList<FileInfo>();
		notes = f.listFiles();
		for (File file : notes) {
			String filePath = file.getAbsolutePath();
			// Only entries that Util.isNormalFile accepts are kept, and entries whose FileInfo
			// comes back null are dropped.
			if (Util.isNormalFile(filePath)) {
				tempSpaceInfo = Util.GetFileInfo(file, null, Settings
						.instance().getShowDotAndHiddenFiles());
				if (null != tempSpaceInfo) {
					result.add(tempSpaceInfo);
				}
			}
		}
		return result;
	}

	public void updateUI() {
		boolean isSDCardReady = Util.isSDCardReady();
		noSdView.setVisibility(isSDCardReady ? View.GONE : View.VISIBLE);
		filelist.setVisibility(isSDCardReady ? View.VISIBLE : View.GONE);

		// With no rows the frame is stretched to fill its parent and the empty view replaces the
		// list, which also undoes the list visibility set just above.
		if (adapter.getCount() == 0) {

			RelativeLayout.LayoutParams lapra = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			lapra.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_VERTICAL);
			frame.setLayoutParams(lapra);
			emptyView.setVisibility(View.VISIBLE);
			filelist.setVisibility(View.GONE);
			fordeLine.setVisibility(View.GONE);

		} else {
			filelist.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);

			fordeLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps one player for the whole screen. Tapping the current row toggles between pause (2) and
	 * play (3). Tapping another row stops the old player and starts the new file. isItem remembers
	 * the row so the next tap can tell which case applies.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		file = list.get(position).filePath;
		if (file != null) {
			if (isItem == position) {
				if (mPlayer != null) {
					if (isPuse == 2) {
						mPlayer.start();
						isPuse = 3;
						adapter.setPalyStauts(isPuse);
					} else if (isPuse == 3) {
						mPlayer.pause();
						isPuse = 2;
						adapter.setPalyStauts(isPuse);
					}
				} else {
					startPlayback(file);
					isPuse = 3;
					adapter.setPalyStauts(isPuse);
					adapter.setSelectIndex(position);
				}
			} else {
				// Another row was tapped: the status is set to playing before the player is
				// created, and any existing player is released first so only one plays at a time.
				isPuse = 3;
				adapter.setPalyStauts(isPuse);
				if (mPlayer != null) {
					stopPlayback();
					startPlayback(file);
					isItem = position;
					adapter.setSelectIndex(position);
				} else {
					startPlayback(file);
					isItem = position;
					adapter.setSelectIndex(position);
				}
			}
			adapter.notifyDataSetChanged();
		}

	}

	// 关闭media
	public void stopPlayback() {
		// Requires mPlayer to be non-null; after release the instance cannot be reused, so the
		// field is cleared and callers test it for null.
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
	}

	// 开启media
	public void startPlayback(String file) {
		// prepare runs synchronously, so it blocks until the file is ready. On any of the caught
		// errors the player is released and left null, and nothing plays.
		mPlayer = new MediaPlayer();
		boolean prepared = false;
		try {
			mPlayer.setDataSource(file);
			mPlayer.prepare();
			prepared = true;
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (!prepared) {
			mPlayer.release();
			mPlayer = null;
			return;
		}

		mPlayer.start();
		// On natural end the selection goes back to -1 and the status to 1 (stopped), and the
		// player is released. isItem keeps its value, so tapping the same row again takes the
		// null-player branch and restarts the file.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				adapter.setSelectIndex(-1);
				adapter.setPalyStauts(1);
				stopPlayback();
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void startRingdroidEditor() {

		// Playback stops before the editor opens so the file is not held by the player while it is
		// edited.
		if (mPlayer != null && mPlayer.isPlaying()) {
			stopPlayback();
			isPuse = 1;
			adapter.setPalyStauts(isPuse);
			adapter.notifyDataSetChanged();
		}

		try {
			// Explicit component with ACTION_EDIT and the file path as the URI. Any failure to
			// launch, such as the activity not being found, is only logged.
			Intent intent = new Intent(Intent.ACTION_EDIT,
					Uri.parse(fileInfo.filePath));
			intent.putExtra("was_get_content_intent", mWasGetContentIntent);
			intent.setClassName("tool.music.ringtonemaker",
					"com.ringtone.google.RingdroidEditActivity");
			startActivityForResult(intent, REQUEST_CODE_EDIT);
		} catch (Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
		}
	}

	/**
	 * show a dialog to allow user to rename file
	 */
	public void updateName() {
		TextInputDialog Dialog = new TextInputDialog(this,
				getString(R.string.operation_rename),
				getString(R.string.operation_rename_message),
				fileInfo.fileName, new TextInputDialog.OnFinishListener() {
					public boolean onFinish(String text) {
						return doRename(fileInfo, text);
					}
				});
		Dialog.show();
	}

	/**
	 * 操作重命名
	 */
	private boolean doRename(FileInfo file, String newName) {
		// An empty name shows an error and returns false without touching the file.
		if (TextUtils.isEmpty(newName)) {
			new AlertDialog.Builder(FileViewFragmentActivity.this)
					.setMessage(
							getString(R.string.fail_to_rename_null))
					.setPositiveButton(R.string.confirm, null).create().show();
			return false;
		}

		// ".mp3" is added only when it appears nowhere in the name. For example, "bell" becomes
		// "bell.mp3", while "bell.mp3" is left unchanged.
		if (!containsAny(newName, ".mp3")) {
			newName = newName + ".mp3";
		}
		if (Rename(file, newName)) {
			// The old list is cleared before the reload, then changeData gives the adapter the new
			// list built by getData.
			if (list.size() > 0) {
				list.clear();
			}
			list = getData();
			adapter.changeData(list);
		} else {
			new AlertDialog.Builder(FileViewFragmentActivity.this)
					.setMessage(getString(R.string.fail_to_rename))
					.setPositiveButton(R.string.confirm, null).create().show();
			return false;
		}
		return true;
	}

	/**
	 * 重命名
	 */
	public boolean Rename(FileInfo file, String newName) {
		// Rename keeps the file in its current folder; only the last path segment changes to
		// newName.
		if (file == null || newName == null) {
			return false;
		}

		if (mPlayer != null && mPlayer.isPlaying()) {
			stopPlayback();
			isPuse = 1;
			adapter.setPalyStauts(isPuse);
			adapter.notifyDataSetChanged();
		}

		File oldFile = new File(file.filePath);
		String newPath = Util.makePath(
				Util.getPathFromFilepath(file.filePath), newName);
		File newFile = new File(newPath);
		// An existing target makes the rename fail instead of overwriting it.
		if (newFile.exists()) {
			return false;
		}
		boolean isFile = oldFile.isFile();
		boolean result = false;
		try {
			result = oldFile.renameTo(newFile);
			if (result) {
				// The media scanner is told about both paths: the old one so its record is
				// dropped, the new one so it is indexed.
				if (isFile) {
					onFileChanged(file.filePath); // delete old file record
				}
				onFileChanged(newPath);
			}
		} catch (SecurityException e) {
			Log.e("LOG_TAG", "Fail to rename file," + e.toString());
			return false;
		}
		return result;
	}

	/** make current file as default ringtone */
	public void makeDefaultRingtone() {
		SetRingtoneUtil.setRingtone(FileViewFragmentActivity.this, fileInfo.filePath);
		Toast.makeText(FileViewFragmentActivity.this,
				R.string.default_ringtone_success_message, Toast.LENGTH_LONG)
				.show();
	}

	/** make current file as default notification */
	public void makeDefaultNotification() {
		SetRingtoneUtil.setNotify(FileViewFragmentActivity.this, fileInfo.filePath);
		Toast.makeText(FileViewFragmentActivity.this,
				R.string.default_notification_success_message,
				Toast.LENGTH_LONG).show();
	}

	/** make current file as default alarm */
	public void makeDefaultAlarm() {
		SetRingtoneUtil.setAlarm(this, fileInfo.filePath);
		Toast.makeText(FileViewFragmentActivity.this,
				R.string.default_alarm_success_message, Toast.LENGTH_LONG)
				.show();
	}

	public void chooseContactForRingtone() {
		SetRingtoneUtil.chooseContactForRingtone(FileViewFragmentActivity.this,
				fileInfo.filePath);
	}

	/**
	 * 把音乐分享出去
	 */
	public void shareMusic() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile((new File(fileInfo.filePath))));
		intent.setType("audio/*");
		startActivity(Intent.createChooser(intent,
				getString(R.string.operation_share)));
	}

	/**
	 * confirm dialog when delete file
	 */
	public void confirmDelete() {
		CharSequence title = fileInfo.fileName;
		CharSequence message = getResources().getText(
				R.string.confirm_delete_ringdroid);

		// The delete only happens from the positive button; cancel and dismissal do nothing.
		new AlertDialog.Builder(FileViewFragmentActivity.this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.delete_ok_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								onDelete(fileInfo);
							}
						})
				.setNegativeButton(R.string.delete_cancel_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).setCancelable(true).show();
	}

	private void onDelete(FileInfo fileinfo) {
		// If the deleted file is the playing one, playback stops. Otherwise a playing row below
		// the deleted one moves up one place: for example, with row 5 playing and row 2 deleted,
		// the selection becomes row 4.
		if (mPlayer != null) {
			if (file.equals(fileinfo.filePath)) {
				stopPlayback();
				isPuse = 1;
				adapter.setPalyStauts(isPuse);
			} else if (isItem > this.index) {
				isItem--;
				adapter.setSelectIndex(isItem);
			}

		}
		try {
			File mfile = new File(fileinfo.filePath);
			mfile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("haha", fileinfo.toString());
		// The file is removed from disk and its MediaStore audio row is removed by matching the
		// _data column to the path.
		getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data = ?",
				new String[] { fileinfo.filePath });
		list.clear();
		list = getData();
		adapter.changeData(list);
		updateUI();

	}

	/**
	 * 处理Back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// 4 is the Back key code. Playback is released and the row state is reset before
		// finishing.
		if (keyCode == 4) {
			if (mPlayer != null) {
				stopPlayback();
				adapter.setSelectIndex(-1);
				adapter.setPalyStauts(1);
				adapter.notifyDataSetChanged();
			}
			finish();
		}

		// Returning false leaves every key, including Back, to be handled by the default
		// processing.
		return false;
	}
	
	private void registerHomeListener() {

		// 监听Home键
		hslist = new HomeScreenListener(this);
		// Home presses pause the player instead of stopping it, so the row shows paused (2) and
		// the next tap on it resumes.
		hslist.setOnHomePressedListener(new HomeScreenListener.OnHomePressedListener() {

			@Override
			public void onHomeScreenPressed() {
				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.pause();
					isPuse = 2;
					adapter.setPalyStauts(isPuse);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onHomePressed() {
				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.pause();
					isPuse = 2;
					adapter.setPalyStauts(isPuse);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onHomeLongPressed() {

			}
		});
		hslist.startWatch();
	}
	
	@Override
    protected void onDestroy() {
        // The home watcher is stopped and the player released. The static adapter is cleared only
        // if it is still the one this list uses.
        hslist.stopWatch();
        if (mPlayer != null) {
            stopPlayback();
        }
        if (filelist != null && filelist.getAdapter() == adapter) {
            adapter = null;
        }
        super.onDestroy();
    }

	@Override
	public void onFinish() {

	}

	@Override
	public void onFileChanged(String path) {
		if (path == null) {
			return;
		}
		Intent intent = null;
		File file = new File(path);
		// A directory triggers a media scan of the whole external storage root, while a single
		// file is scanned on its own.
		if (file.isDirectory()) {
			intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
			intent.setClassName("com.android.providers.media",
					"com.android.providers.media.MediaScannerReceiver");
			intent.setData(Uri.fromFile(Environment
					.getExternalStorageDirectory()));
		} else {
			intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(new File(path)));
		}
		sendBroadcast(intent);
	}

	/**
	 * Returns true when removing every occurrence of searchContent shortens str. For example,
	 * "a.mp3" has length 5 and "a" has length 1, so the result is true. The match can be anywhere
	 * in str, not only at the end.
	 */
	public static boolean containsAny(String str, String searchContent) {
		String ss = searchContent;
		// 获得源字符串的长度与替换过后的长度的长度。
		int one = str.length();
		int two = str.replace(ss, "").length();
		if (one != two) {
			return true;
		}
		return false;
	}

}
