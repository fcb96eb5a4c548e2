/*
 * Lists every audio file in the device's external MediaStore and lets the user filter, edit, set
 * as a system sound, share or delete an entry. onCreate queries the MediaStore through getData
 * into audioList and hands that list to a MakeAdapter, which the static adapter field also exposes
 * so chageMakeData can trigger a reload from elsewhere. The adapter's row menu stores the chosen
 * item in selAudio and then calls one of the makeDefault, choose, share or confirmDelete methods,
 * so selAudio must be set before any of them runs. Each action that changes stored data re-queries
 * and pushes the new list into the adapter with changeData.
 */
package yong.rington.MainTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.prisario.adv.AdvManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

import yong.rington.xml.SetRingtoneUtil;

public class MakeActivity extends Activity implements TextWatcher {
    private EditText mFilter;

    /**
     * Static so chageMakeData can refresh the list without an activity reference. It holds the
     * adapter of the last created activity and is null until onCreate runs and again after that
     * activity is destroyed.
     */
    public static MakeAdapter adapter;
    private ListView mLibraryListView;
    public List<Audio> audioList = null;
    public Audio selAudio;
    PopupWindow listview_pw = null;

    private ImageView btn_search;
    private Button btn_return;
    private boolean mWasGetContentIntent;
    private static final int REQUEST_CODE_EDIT = 1;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.media_select);

        // The adapter is built on the same list object as audioList, so clearing audioList in
        // place also empties what the adapter shows until changeData is called.
        mLibraryListView = (ListView) findViewById(R.id.listview_library);
        audioList = getData();
        adapter = new MakeAdapter(this, audioList);
        mLibraryListView.setAdapter(adapter);
        mLibraryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Log.e("===>", audioList.size() + " 选中下标：" + position);
                // Position indexes audioList, which is kept in step with the adapter's rows by
                // refreshListView and the other reload paths.
                startRingdroidEditor(audioList.get(position).getFile());
            }
        });

        btn_return = (Button) findViewById(R.id.btn_return);
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_search = (ImageView) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter box only appears after the search button is pressed; the back key
                // hides it again in onKeyDown.
                mFilter.setVisibility(View.VISIBLE);
            }
        });

        //增加过滤功能
        mFilter = (EditText) findViewById(R.id.search_filter);
        if (mFilter != null) {
            mFilter.addTextChangedListener(this);
        }

        //显示横幅广告
        AdvManager.getInstance().showBannerAdv((ViewGroup) findViewById(R.id.adlayout));
    }

    /**
     * The column order is part of the contract with getData, which reads the cursor by index 0 to
     * 8 in exactly this order (artist first, IS_MUSIC last).
     */
    public static final String[] AUDIO_KEYS = new String[]{
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns._ID,
            MediaStore.Audio.AudioColumns.IS_RINGTONE,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.IS_ALARM,
            MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
            MediaStore.Audio.AudioColumns.IS_MUSIC
    };

    /**
     * 标题：chageMakeData
     * 功能描述：更新adapter的值
     */
    public static void chageMakeData() {
        // Does nothing when no activity is live, so callers need not check whether the list screen
        // exists.
        if (adapter != null) {
            adapter.aaa();

        }
    }

    /**
     * 标题：updateData
     * 功能描述：重新获取数据并赋值给audioList，audioList为空时返回null
     */
    public List<Audio> updateData() {
        List<Audio> list = null;
        // A null audioList means onCreate has not filled it yet, so null is returned and the
        // adapter's changeData turns that into an empty list.
        if (audioList == null) {
            list = null;
        } else {
            if (audioList.size() > 0) {
                // Clearing first empties the list the adapter may still hold, so the caller has to
                // follow with changeData, as aaa does.
                audioList.clear();
            }
            list = getData();
            this.audioList = list;
        }
        return list;
    }

    /**
     * 函数名: getData
     * 功能描述：把音频放到list里边
     *
     * @return
     */
    public List<Audio> getData() {
        List<Audio> audioList = new ArrayList<Audio>();
        // No selection or sort order is passed, so every external audio row is returned in the
        // provider's default order; a null cursor yields an empty list.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_KEYS, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Audio audio = new Audio();
                String artist = cursor.getString(0);
                String album = cursor.getString(1);
                String title = cursor.getString(2);
                int id = cursor.getInt(3);
                int isRingtone = cursor.getInt(4);
                String file = cursor.getString(5);
                int isAlarm = cursor.getInt(6);
                int isNotification = cursor.getInt(7);
                int isMusic = cursor.getInt(8);

                audio.setArtist(artist);
                audio.setAlbum(album);
                audio.setTitle(title);
                audio.setId(id);
                audio.setRingtone(isRingtone);
                audio.setFile(file);
                audio.setAlarm(isAlarm);
                audio.setNotification(isNotification);
                audio.setMusic(isMusic);

                audioList.add(audio);
            }
            // The cursor is closed only after the loop has finished; an exception inside the loop
            // would leave it open.
            cursor.close();
        }
        return audioList;
    }

    private void startRingdroidEditor(String file) {
        try {
            // The file path string is parsed as the intent's data URI and the intent is pinned to
            // a fixed class by explicit name, so it goes only to that activity.
            Intent intent1 = new Intent("android.intent.action.EDIT", Uri.parse(file));
            intent1.putExtra("was_get_content_intent", mWasGetContentIntent);
            intent1.setClassName("tool.music.ringtonemaker", "com.ringtone.google.RingdroidEditActivity");
            startActivityForResult(intent1, REQUEST_CODE_EDIT);
        } catch (Exception e) {
            // Any failure to start, such as no matching activity, is only logged and the list
            // screen stays as it is.
            Log.e("Ringdroid", "Couldn't start editor");
        }
    }

    /**
     * 函数名: makeDefaultRingtone
     * 功能描述：作为默认铃声
     */
    public void makeDefaultRingtone() {
        SetRingtoneUtil.setRingtone(MakeActivity.this, selAudio.getFile());
        Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_LONG).show();
        // Re-querying picks up the changed ringtone, notification and alarm flags so the row icons
        // chosen by MakeAdapter.selectIcon change at once.
        audioList = getData();
        if (adapter != null) adapter.changeData(audioList);
    }

    /**
     * 标题：makeDefaultNotification
     * 功能描述：作为短信铃声
     */
    public void makeDefaultNotification() {
        SetRingtoneUtil.setNotify(MakeActivity.this, selAudio.getFile());
        Toast.makeText(this, R.string.default_notification_success_message, Toast.LENGTH_LONG).show();
        audioList = getData();
        if (adapter != null) adapter.changeData(audioList);
    }

    /**
     * 标题：makeDefaultAlarm
     * 功能描述：作为闹钟铃声
     */
    public void makeDefaultAlarm() {
        SetRingtoneUtil.setAlarm(MakeActivity.this, selAudio.getFile());
        Toast.makeText(this, R.string.default_alarm_success_message, Toast.LENGTH_LONG).show();
        audioList = getData();
        if (adapter != null) adapter.changeData(audioList);
    }

    /**
     * 标题：chooseContactForRingtone
     * 功能描述：作为指定联系人铃声
     */
    public void chooseContactForRingtone() {
        // Unlike the three methods above, this does not reload the list; any refresh is left to
        // SetRingtoneUtil.
        SetRingtoneUtil.chooseContactForRingtone(MakeActivity.this, selAudio.getFile());
    }

    public void shareMusic() {
        Intent intent = new Intent("android.intent.action.SEND");
        // The stream is a file URI built from the stored path, and createChooser lets the user
        // pick the receiving app each time.
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(selAudio.getFile())));
        intent.setType("audio/*");
        startActivity(Intent.createChooser(intent, getString(R.string.operation_share)));
    }

    /**
     * 标题：confirmDelete
     * 功能描述：确定是否删除
     */
    public void confirmDelete() {
        CharSequence title;
        CharSequence mainMessage;
        String artist = selAudio.getArtist();
        CharSequence ringdroidArtist = getResources().getText(R.string.artist_name);

        // The message depends on whether the artist text equals the app's own artist_name string
        // resource.
        if (artist.equals(ringdroidArtist)) {
            mainMessage = getResources().getText(R.string.confirm_delete_ringdroid);
        } else {
            mainMessage = getResources().getText(R.string.confirm_delete_non_ringdroid);
        }
        // The title follows the first non-zero flag in the order ringtone, alarm, notification,
        // music; for example a file flagged both alarm and music gets the alarm title.
        if (selAudio.getRingtone() != 0) {
            title = getResources().getText(R.string.delete_ringtone);
        } else if (selAudio.getAlarm() != 0) {
            title = getResources().getText(R.string.delete_alarm);
        } else if (selAudio.getNotification() != 0) {
            title = getResources().getText(R.string.delete_notification);
        } else if (selAudio.getMusic() != 0) {
            title = getResources().getText(R.string.delete_music);
        } else {
            title = getResources().getText(R.string.delete_audio);
        }
        new AlertDialog.Builder(MakeActivity.this)
                .setTitle(title)
                .setMessage(mainMessage)
                .setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // selAudio is read when the button is pressed, not when the dialog is
                        // built, so it must not be changed while the dialog is open.
                        onDelete(selAudio);
                    }
                })
                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* nothing */
                    }
                })
                .setCancelable(true)
                .show();
    }

    //删除则更新数据
    private void onDelete(Audio mAudio) {
        try {
            // The file is removed from storage first; whether or not that succeeds, the MediaStore
            // row with the same _ID is deleted next.
            new File(mAudio.getFile()).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns._ID + " = ?", new String[]{mAudio.getId() + ""});

        // The old list is cleared before a fresh query replaces it, and changeData then points the
        // adapter at the new list.
        if (audioList.size() > 0) {
            audioList.clear();
        }
        audioList = getData();
        if (adapter != null) adapter.changeData(audioList);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including setText("") from onKeyDown, re-runs the filter against a fresh
        // query.
        refreshListView();
    }

    private void refreshListView() {
        String variableText = mFilter.getText().toString();
        // An empty filter means "show everything", handled by the full reload in the else branch.
        if (!variableText.equals("")) {
            audioList = getData();
            List<Audio> tempAudioList = new ArrayList<Audio>();
            for (int i = 0; i < audioList.size(); i++) {
                if (containsAny(audioList.get(i).getTitle(), variableText)) {
                    // Matches are copied field by field into new Audio objects rather than adding
                    // the queried objects themselves.
                    Audio audio = new Audio();
                    audio.setAlbum(audioList.get(i).getAlbum());
                    audio.setArtist(audioList.get(i).getArtist());
                    audio.setId(audioList.get(i).getId());
                    audio.setRingtone(audioList.get(i).getRingtone());
                    audio.setTitle(audioList.get(i).getTitle());
                    audio.setFile(audioList.get(i).getFile());
                    audio.setAlarm(audioList.get(i).getAlarm());
                    audio.setNotification(audioList.get(i).getNotification());
                    audio.setMusic(audioList.get(i).getMusic());
                    tempAudioList.add(audio);
                }
            }
            // The filter runs over a fresh query held in audioList. audioList is then
            // cleared and refilled in place, so it mirrors what the adapter shows.
            if (audioList.size() > 0) {
                audioList.clear();
            }
            audioList.addAll(tempAudioList);
            // The adapter receives tempAudioList, not audioList, so the two hold equal contents in
            // different list objects.
            if (adapter != null) adapter.changeData(tempAudioList);
        } else {
            if (audioList.size() > 0) {
                audioList.clear();
            }
            audioList = getData();
            if (adapter != null) adapter.changeData(audioList);
        }
    }

    /**
     * 标题：containsAny
     * 功能描述：判断text中是否有searchChars这个字串
     */
    public static boolean containsAny(String text, String searchChars) {
        // Removing every occurrence of searchChars shortens the text only if it occurs; for
        // example "Hello" with "ll" becomes "Heo", 3 is not 5, so true. The match is
        // case-sensitive, and an empty searchChars leaves the length unchanged and gives false.
        return text.length() != text.replace(searchChars, "").length();
    }

    @Override
    protected void onDestroy() {
        // The static field is cleared only if it still belongs to this activity's list, so a newer
        // instance's adapter is not dropped by an older one being destroyed.
        if (mLibraryListView != null && mLibraryListView.getAdapter() == adapter) {
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//监听按键
        boolean doBack = false;
        //判断按键是否是键盘上的返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 取消搜索
            if (mFilter.getVisibility() == View.VISIBLE) {
                // setText("") fires afterTextChanged, which reloads the full list into the adapter
                // before the box is hidden.
                mFilter.setText("");//reset并 setFilter更新过滤条件
                mFilter.setVisibility(View.GONE);//关闭输入框

                if (audioList.size() > 0) {
                    audioList.clear();
                }
                // audioList is refilled in place with a second query; after the reload above it is
                // the adapter's own list object, but no notifyDataSetChanged is called here.
                audioList.addAll(getData());
            } else if (!mFilter.getText().toString().equals("")) {
                // The box is already hidden but still holds text, so this back press only clears
                // the filter and is consumed.
                mFilter.setText("");//reset并 setFilter更新过滤条件
            } else {
                doBack = super.onKeyDown(keyCode, event);
            }
        } else {
            doBack = super.onKeyDown(keyCode, event);
        }
        return doBack;
    }
}
