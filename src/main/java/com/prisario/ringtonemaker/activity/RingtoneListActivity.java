/*
 * Lets the user pick the ringtone for one contact. onCreate reads the contact id, name, current
 * ringtone name and path from the intent extras and builds the list. loadRingtones fills the list
 * from AudioDataManager in the user's sort mode and lifts the contact's ringtone, or the system
 * default when the contact has none, to the top. setContactRingtone and restoreContactRingtone
 * write through RingtoneHelper, return result code 1009 and close the screen. Both need
 * WRITE_CONTACTS, so the permission callbacks and the return from settings reach them by request
 * code 12306 (set) or 12307 (restore).
 */
package com.prisario.ringtonemaker.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.core.base.AppHelper;
import com.core.ringtone.manager.AudioDataManager;
import com.core.ringtone.manager.AudioPlayManager;
import com.core.ringtone.manager.RingtoneHelper;
import com.core.ringtone.util.ActivityStyleManager;
import com.core.ringtone.util.CommonUtil;
import com.core.ringtone.util.SortUtil;
import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.entity.AudioEntity;
import com.prisario.ringtonemaker.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.ViewUtil;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.SettingsDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

public class RingtoneListActivity extends BaseActivity {

    /**
     * Needed by both the set and restore paths, and checked again after the permission prompt and
     * after the settings screen.
     */
    static final String[] CONTACT_PERMISSIONS = new String[]{"android.permission.WRITE_CONTACTS"};
    /**
     * 联系人id
     */
    private long contactId;
    /**
     * 联系人名
     */
    private String contactName;
    /**
     * 当前联系人铃声名
     */
    private String ringtoneName;
    /**
     * 当前联系人铃声路劲
     */
    String contactRingtonePath;
    /**
     * Path of the system default ringtone as resolved by loadRingtones, or "" when it cannot be
     * resolved; it picks the entry to lift when the contact has no ringtone of its own.
     */
    String ringtoneTitle;
    /**
     * URI handed to setContactRingtone; it must be set before a successful write, since its string
     * form goes into the result intent.
     */
    Uri ringtoneUri;
    /**
     * 铃声列表数据
     */
    private List audioList = new ArrayList();
    RingtoneListAdapter adapter;
    boolean unused;

    private TextView currentRingtoneView;

    private MusicRecyclerView recyclerView;

    /**
     * Default ringtone URI seen by the last load; onResume compares against it to decide whether
     * to reload.
     */
    private Uri currentUri;

    /**
     * The default ringtone URI is turned into a path in one of three ways: a null URI gives "", a
     * file: URI is matched by file name, size and duration through findAudioPath, and any other
     * scheme goes through getPathFromUri.
     */
    private void loadRingtones() {
        Uri uri = RingtoneHelper.getDefaultRingtoneUri(this);
        if (uri == null) {
            this.ringtoneTitle = "";
        } else if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            File file = new File(path);
            long fileSize = 0L;
            if (file.exists()) {
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    // available() on a freshly opened stream serves as the file size; it stays 0
                    // when the file is missing or the read fails.
                    fileSize = inputStream.available();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The player is prepared synchronously only to read the duration, and finally releases
            // it in every case; any failure leaves the title empty.
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(file.getPath());
                mp.prepare();
                long duration = mp.getDuration();
                this.ringtoneTitle = RingtoneHelper.findAudioPath(this, file.getName(), fileSize, duration);
            } catch (Exception e) {
                e.printStackTrace();
                this.ringtoneTitle = "";
            } finally {
                mp.release();
            }
        } else {
            this.ringtoneTitle = RingtoneHelper.getPathFromUri(uri, this);
        }
        // Recorded so that onResume can tell when the default has changed since this load.
        currentUri = RingtoneHelper.getDefaultRingtoneUri(this);
        // Refreshes the header because onResume may have replaced ringtoneName before calling this
        // method.
        if (ringtoneName == null) {
            currentRingtoneView.setText(getString(R.string.default_ringtone));
        } else {
            currentRingtoneView.setText(ringtoneName);
        }
        List audios = AudioDataManager.getInstance().getAudioList();
        // A null or empty source keeps the previous list instead of clearing it.
        if (audios != null && !audios.isEmpty()) {
            audioList.clear();
            audioList.addAll(SortUtil.sort(CommonUtil.getSortMode(), audios));
        }
        // Move the contact's current ringtone (or the default ringtone) to the top of the list
        for (int i = 0; i < audioList.size(); i++) {
            AudioEntity audioEntity = (AudioEntity) audioList.get(i);
            // A path match always moves the entry. The default-ringtone case applies only when the
            // contact has no path and the default is not already first, so it is not moved twice.
            // Example: for [A, B, C] where C is the contact's path, at i = 2 C is removed and
            // reinserted, giving [C, A, B].
            if (audioEntity.getPath().equals(contactRingtonePath) || (TextUtils.isEmpty(contactRingtonePath) && !TextUtils.isEmpty(ringtoneTitle) && ringtoneTitle.equals(audioEntity.getPath()) && !ringtoneTitle.equals(((AudioEntity) audioList.get(0)).getPath()))) {
                audioList.remove(i);
                audioList.add(0, audioEntity);
            }
        }
        // The adapter and the recycler view both receive the same list instance.
        if (adapter != null) {
            adapter.setData(audioList);
            recyclerView.setDataList(audioList);
        }
    }

    /**
     * On success the result carries contacts_id and the URI string; on failure code 1009 comes
     * back with no data. The activity ends in both cases.
     */
    public void setContactRingtone() {
        if (RingtoneHelper.setContactRingtone(this, contactId, ringtoneUri)) {
            ViewUtil.showToast(this, 1, getString(R.string.success_contact_ringtone, new Object[]{contactName}));
            Intent intent = new Intent();
            intent.putExtra("contacts_id", contactId);
            intent.putExtra("ringtone_uri", ringtoneUri.toString());
            setResult(1009, intent);
        } else {
            ViewUtil.showToast(this, 1, getResources().getString(R.string.error_contact_ringtone));
            setResult(1009);
        }
        AndroidUtil.end(this);
    }

    /**
     * Reached on return from the settings screen opened in onPermissionsDenied, which reuses the
     * request code. Codes other than 12306 and 12307 are ignored, and a permission that is still
     * missing shows the error toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 12306) {
            if (requestCode != 12307) {
                return;
            }
            if (PermissionHelper.hasPermissions(this, CONTACT_PERMISSIONS)) {
                restoreContactRingtone();
                return;
            }
        } else if (PermissionHelper.hasPermissions(this, CONTACT_PERMISSIONS)) {
            setContactRingtone();
            return;
        }
        ViewUtil.showToast(this, 1, getResources().getString(R.string.error_contact_ringtone));
    }

    /**
     * Passing a null URI clears the contact's ringtone; the result's empty ringtone_uri tells the
     * caller that it was reset.
     */
    public void restoreContactRingtone() {
        if (RingtoneHelper.setContactRingtone(this, contactId, null)) {
            ViewUtil.showToast(this, 1, getResources().getString(R.string.restore_success));
            Intent intent = new Intent();
            intent.putExtra("contacts_id", contactId);
            intent.putExtra("ringtone_uri", "");
            setResult(1009, intent);
        } else {
            ViewUtil.showToast(this, 1, getResources().getString(R.string.error_contact_ringtone));
            setResult(1009);
        }
        AndroidUtil.end(this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        SettingsDialogBuilder builder = new SettingsDialogBuilder(this);
        builder.setDialogParams(AppHelper.getPermissionDialogParams(this));
        // Uses the denied request's code, so coming back from settings takes the matching
        // set or restore path in onActivityResult.
        builder.setRequestCode(requestCode);
        builder.build().show();
    }

    /**
     * Checks the permission again and handles the request as denied when it is still missing.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        if (PermissionHelper.hasPermissions(this, CONTACT_PERMISSIONS)) {
            if (requestCode == 12306) {
                setContactRingtone();
            } else if (requestCode == 12307) {
                restoreContactRingtone();
            }
        } else {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onBackPressed() {
        AndroidUtil.end(this);
    }

    /**
     * The adapter exists before loadRingtones runs, so that first load pushes data into it.
     * Without extras, contactId stays 0 and the header keeps the default-ringtone label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_list);
        ActivityStyleManager.getInstance().applyStyle(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.my_songs);
        toolbar.setNavigationOnClickListener(new RingtoneListNavigationListener(this));
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_contact_select);
        toolbar.setOnMenuItemClickListener(new RingtoneListMenuListener(this));

        recyclerView = findViewById(R.id.ringtone_recyclerview);
        recyclerView.setEmptyView(findViewById(R.id.ringtone_empty));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        adapter = new RingtoneListAdapter(this, this);
        recyclerView.setAdapter(adapter);

        TextView contactNameView = findViewById(R.id.current_contact_name);
        currentRingtoneView = findViewById(R.id.current_contact_ringtone);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            contactId = bundle.getLong("key_contact_id");
            contactName = bundle.getString("key_contact_name");
            ringtoneName = bundle.getString("key_contact_ringtone_name");
            contactRingtonePath = bundle.getString("key_contact_ringtone");

            contactNameView.setText(contactName);
            if (ringtoneName == null) {
                currentRingtoneView.setText(getString(R.string.default_ringtone));
            } else {
                currentRingtoneView.setText(ringtoneName);
            }
        }
        loadRingtones();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is a shared singleton: pause stops it while the screen is hidden, and destroy
        // releases it.
        AudioPlayManager.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayManager.getInstance().pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to PermissionHelper so it can deliver the outcome to this activity's
        // granted and denied callbacks.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached again on each resume so that player events reach this screen.
        AudioPlayManager.getInstance().setListener(new RingtoneListPlayerListener(this));
        // Reloads only when the system default ringtone differs from the URI captured by the last
        // load, for example after it was changed on another screen. When the contact has no
        // ringtone of its own, the header then shows the new default's name.
        if (!(RingtoneHelper.getDefaultRingtoneUri(this) == null || RingtoneHelper.getDefaultRingtoneUri(this).equals(this.currentUri))) {
            if (TextUtils.isEmpty(contactRingtonePath)) {
                this.ringtoneName = RingtoneHelper.getDefaultRingtoneName(this);
            }
            loadRingtones();
        }
    }

}
