/*
 * Shows every audio from AudioRepository2 so the user can pick one to trim, with the audio whose
 * id came in the "audioId" extra marked and scrolled into view. requestData leads to loadData,
 * which looks up that audio, and updateList applies the AudioListData it returns. The toolbar
 * holds a switcher between a default title and a search field. Text in that field filters the
 * adapter on each change, and an empty-state view shows whenever no rows remain.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;

import data.AudioRepository2;
import app.alertfactory.RingtoneHelper;
import widget.EmptyViewHelper;
import app.util.MediaUtils;
import app.util.ViewStateUtils2;
import app.util.WindowUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import tool.music.ringtonemaker.R;

public class AudioSelectForTrimActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    AudioSelectAdapter audioAdapter;
    private EmptyViewHelper emptyViewHelper;
    private EditText searchEditText;
    /**
     * Id of the audio to preselect; it stays -1 when the extra is missing.
     */
    private int selectedAudioId;
    private LinearLayoutManager layoutManager;
    private ViewSwitcher searchSwitcher;

    /**
     * Starts with no preselection until initIntent reads the extra.
     */
    public AudioSelectForTrimActivity() {
        this.selectedAudioId = -1;
    }

    @Override
    protected final void initViews(View view, Bundle bundle) {
        View findViewById = view.findViewById(R.id.status_bar_space);
        WindowUtils2.adjustHeightToStatusBar(findViewById);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new SelectForTrimBackClickListener(this));
        View inflate = getLayoutInflater().inflate(R.layout.layout_ringtone_select_title, null);
        // -1 is MATCH_PARENT width and gravity 16 is CENTER_VERTICAL, so the title view spans the
        // toolbar and is centred vertically in it.
        ActionBar.LayoutParams generateLayoutParams = new Toolbar.LayoutParams(-1);
        generateLayoutParams.gravity = 16;
        toolbar.addView(inflate, generateLayoutParams);
        searchSwitcher = inflate.findViewById(R.id.selected_switcher_view);
        inflate.findViewById(R.id.select_default_search).setOnClickListener(this);
        inflate.findViewById(R.id.search_close_btn).setOnClickListener(this);
        searchEditText = inflate.findViewById(R.id.search_src_text);
        searchEditText.addTextChangedListener(this);
        RingtoneHelper.setInputFilter(searchEditText, 120);
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        audioAdapter = new AudioSelectAdapter(this, getLayoutInflater());
        recyclerView.setAdapter(audioAdapter);
        emptyViewHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setup();
        emptyViewHelper.setMessage(getString(R.string.search_null));
        // requestData also runs again from onReady.
        requestData();
    }

    @Override
    protected final void updateList(Object obj, Object obj2) {
        AudioListData audioListData = (AudioListData) obj2;
        audioAdapter.setData(audioListData.audioList, audioListData.selectedAudio);
        // Puts the preselected row at the top of the list with zero offset.
        if (audioAdapter.selectedIndex != -1) {
            layoutManager.scrollToPositionWithOffset(audioAdapter.selectedIndex, 0);
        }
        if (audioAdapter != null) {
            if (audioAdapter.getItemCount() == 0) {
                emptyViewHelper.showEmpty();
            } else {
                emptyViewHelper.hideEmpty();
            }
        }
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Blank input becomes an empty filter. The text is lowercased with the root locale so case
        // folding does not vary with the device language.
        String obj = MediaUtils.isEmptyOrBlank(charSequence) ? "" : charSequence.toString();
        audioAdapter.filter(obj.toLowerCase(Locale.ROOT));
        if (audioAdapter != null) {
            if (audioAdapter.getItemCount() == 0) {
                emptyViewHelper.showEmpty();
            } else {
                emptyViewHelper.hideEmpty();
            }
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_audio_select_for_trim;
    }

    @Override
    protected final boolean initIntent(Bundle bundle) {
        // Reads the preselection id, keeping -1 when the extra is absent.
        Intent intent = getIntent();
        if (intent != null) {
            selectedAudioId = intent.getIntExtra("audioId", -1);
        }
        return super.initIntent(bundle);
    }

    @Override
    public final void onReady() {
        requestData();
    }

    @Override
    protected final Object loadData(Object obj) {
        // Linear search for the first audio whose id equals selectedAudioId. audio stays null if
        // nothing matches, for example when the id is -1 and no audio uses it.
        ArrayList g = AudioRepository2.getInstance().getAudios();
        Audio audio = null;
        Iterator it = g.iterator();
        while (true) {
            if (it.hasNext()) {
                Audio audio2 = (Audio) it.next();
                if (audio2.getId() == selectedAudioId) {
                    audio = audio2;
                    break;
                }
            } else {
                break;
            }
        }
        return new AudioListData(g, audio);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The search button opens the search field only while the default title is the current
        // view.
        if (id != R.id.search_close_btn) {
            if (id == R.id.select_default_search && R.id.selected_default_view == searchSwitcher.getCurrentView().getId()) {
                searchSwitcher.showNext();
                searchEditText.requestFocus();
                ViewStateUtils2.showKeyboard(searchEditText, this);
            }
        } else if (TextUtils.isEmpty(RingtoneHelper.getTextOrNull(searchEditText, false))) {
            // Reached when the field is empty: close hides the keyboard and switches back to the
            // title. When there is text, the else branch only clears it, so closing a filled
            // search takes two taps.
            ViewStateUtils2.hideKeyboard(searchEditText, this);
            if (R.id.selected_search_view == searchSwitcher.getCurrentView().getId()) {
                searchSwitcher.showPrevious();
            }
        } else {
            searchEditText.setText("");
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Hides the keyboard so it does not stay open after the screen is destroyed.
        ViewStateUtils2.hideKeyboard(searchEditText, this);
    }
}
