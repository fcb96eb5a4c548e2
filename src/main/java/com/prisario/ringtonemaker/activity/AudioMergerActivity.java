/*
 * Lists the audio chosen for merging; the user can reorder it by dragging through ItemDragCallback
 * and the helper attached to the list. The adapter holds the working list, and back, the back
 * button and the add button return it as result 1003 under "audio_merger". Submit keeps the
 * non-null, available entries, asks for a file name, then launches AudioFileMergerActivity as a
 * type 2 job. Playback listeners are paired: the adapter is added in onCreate and removed in
 * onDestroy, and playListener is added in onStart and removed in onStop, where playback also
 * stops.
 */
package com.prisario.ringtonemaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.m0;

import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.entity.AudioEntity;
import com.prisario.ringtonemaker.view.recycle.MusicRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.module.ringtone.adapter.MergerAudioAdapter;
import app.module.ringtone.adapter.OnAudioRemoveListener;
import app.module.ringtone.callback.ItemDragCallback;
import app.module.ringtone.dialog.FileNameDialog;
import app.module.ringtone.dialog.FileNameDialogListener;
import app.module.ringtone.manager.MediaPlayManager;
import app.module.ringtone.util.ActivityCollector;
import app.module.ringtone.util.AdHelper;
import tool.music.ringtonemaker.R;

public class AudioMergerActivity extends BaseActivity implements
        View.OnClickListener,
        OnAudioRemoveListener,
        FileNameDialogListener {

    /**
     * Comes from the intent; onAudioRemoved removes entries from this list and takes its size from
     * it.
     */
    private List audioList;
    private ImageView submitButton;
    private long lastClickTime;
    MergerAudioAdapter audioAdapter;
    private MusicRecyclerView recyclerView;
    private FileNameDialog fileNameDialog;
    private ArrayList audioSelectedList;
    private TextView mergerText;
    private AudioMergerPlayListener playListener;

    @Override
    public void onBackPressed() {
        returnResult();
    }

    @Override
    public void onActivityStateChanged(boolean isCreated) {
        super.onActivityStateChanged(isCreated);
        if (!MediaPlayManager.getInstance().isPlaying()) {
            return;
        }
        if (isCreated) {
            return;
        } else {
            MediaPlayManager.getInstance().pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaPlayManager.getInstance().removeListener(audioAdapter);
        MediaPlayManager.getInstance().stop();
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_merger_layout);

        ActivityCollector.getInstance().add(this);

        findViewById(R.id.audiomerger_back).setOnClickListener(this);



        submitButton = (ImageView) findViewById(R.id.merger_submit);
        submitButton.setOnClickListener(this);

        findViewById(R.id.add_audioFile).setOnClickListener(this);
        mergerText = (TextView) findViewById(R.id.main_title);


        recyclerView = (MusicRecyclerView) findViewById(R.id.audio_merget_list);
        // With no list in the intent, the title keeps its layout text.
        audioList = (List) getIntent().getSerializableExtra("audio_merger");
        if (audioList != null) {
            mergerText.setText(getString(R.string.merger_select_file, audioList.size() + "  "));
        }

        ItemDragCallback callback = new ItemDragCallback();
        m0 helper = new m0(callback);
        // The drag helper is attached to the list before the adapter that ItemDragCallback works
        // on is built.
        helper.a(recyclerView);
        audioAdapter = new MergerAudioAdapter(audioList, getLayoutInflater(), this, recyclerView, helper);

        callback.setAdapter(audioAdapter);
        audioAdapter.setOnAudioRemoveListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(audioAdapter);
        MediaPlayManager.getInstance().addListener(audioAdapter);

        // The ad is shown only on first creation, not when the screen is restored.
        if (bundle == null) {
            AdHelper.show(this, false);
        }
    }

    public void returnResult() {
        Intent doneIntent = new Intent();

        MergerAudioAdapter adapter = audioAdapter;
        // The result carries the adapter's list, so it keeps the user's reordering.
        doneIntent.putExtra("audio_merger", (Serializable) adapter.getAudioList());

        setResult(1003, doneIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click other than submit, such as back or add_audioFile, returns the current list.
        if (id != R.id.merger_submit) {
            returnResult();
        } else {
            if (System.currentTimeMillis() - lastClickTime < 1000)
                return;

            lastClickTime = System.currentTimeMillis();
            if (audioAdapter.getAudioList() == null) {
                return;
            }

            // Only available entries are merged
            AudioEntity entity;
            // The list is rebuilt on each submit, so entries removed or marked unavailable since
            // the last submit are not carried over.
            audioSelectedList = new ArrayList<Object>();

            int i = 0;
            while (true) {

                MergerAudioAdapter adapter = audioAdapter;
                if (i >= adapter.getAudioList().size())
                    break;
                entity = (AudioEntity) audioAdapter.getAudioList().get(i);
                if (entity == null) {
                    i += 1;
                    continue;
                }
                if (entity.isUnavailable()) {
                    i += 1;
                    continue;
                }
                audioSelectedList.add(entity);
                i += 1;
            }

            // When no entry is usable, no dialog opens.
            if (audioSelectedList.size() <= 0) {
                return;
            }
            // The dialog gets only the usable entries and type 2, and the listener is set after
            // show.
            fileNameDialog = FileNameDialog.newInstance(this, audioSelectedList, 2);
            fileNameDialog.show(u(), null);

            fileNameDialog.setOnFileNameListener(this);

            return;
        }
    }

    @Override
    public void onFileNameConfirmed(String fileName, String filePath) {
        Intent intent = new Intent(this, AudioFileMergerActivity.class);
        intent.putExtra("merger_file_path", filePath);
        intent.putExtra("merger_file_name", fileName);
        intent.putExtra("AUDIO", 2);
        // Falls back to the intent's list when no adapter exists.
        if (audioAdapter != null) {
            intent.putExtra("audio_merger", (Serializable) audioAdapter.getAudioList());
        } else {
            intent.putExtra("audio_merger", (Serializable) audioList);
        }
        startActivity(intent);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onAudioRemoved(AudioEntity entity) {
        // The entry's state is reset to 0 before it leaves the list.
        entity.setState(0);
        audioList.remove(entity);

        // Submit needs at least two entries. For example, removing one of three leaves it enabled,
        // and removing another disables it and turns it gray.
        submitButton.setEnabled(audioList.size() >= 2);
        submitButton.setColorFilter(audioList.size() >= 2 ? -1 : this.getResources().getColor(R.color.gray));

        // An empty list returns the result at once, without updating the title.
        if (audioList.size() == 0) {
            returnResult();
            return;
        }

        mergerText.setText(getString(R.string.merger_select_file, audioList.size() + "  "));
    }

    @Override
    protected void onStart() {
        super.onStart();
        MediaPlayManager mediaPlayManager = MediaPlayManager.getInstance();
        // A new listener is made on each start; onStop removes it, so only one is registered at a
        // time.
        playListener = new AudioMergerPlayListener(this);
        mediaPlayManager.addListener(playListener);
    }

    @Override
    protected void onLayoutReady() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops whenever the screen is no longer visible.
        MediaPlayManager.getInstance().removeListener(playListener);
        MediaPlayManager.getInstance().stop();
    }
}
