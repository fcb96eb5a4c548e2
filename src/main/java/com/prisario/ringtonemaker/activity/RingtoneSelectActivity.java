/*
 * Lists the saved audio so the user can pick a ringtone, with a toolbar that switches between a
 * title view and a search field. Typing filters the AudioDataManager list by a case-insensitive
 * title substring and keeps the lowercase query so that highlightText can color the match.
 * Clearing the query restores the sorted list. The close button first empties the text, and a
 * second press leaves search mode.
 */
package com.prisario.ringtonemaker.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.core.ringtone.manager.AudioDataManager;
import com.core.ringtone.manager.AudioPlayManager;
import com.core.ringtone.util.ActivityStyleManager;
import com.core.ringtone.util.CommonUtil;
import com.core.ringtone.util.SortUtil;
import com.prisario.ringtonemaker.activity.base.BaseActivity;
import com.prisario.ringtonemaker.entity.AudioEntity;
import com.prisario.ringtonemaker.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

/*
使用铃声选择器
 */
public class RingtoneSelectActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private ViewSwitcher switcher;
    private EditText searchEdit;
    private RingtoneSelectAdapter adapter;
    /**
     * Trimmed, lowercase search text; null when no filter is active.
     */
    String query;
    /**
     * 铃声列表
     */
    private List filteredList = new ArrayList();

    /**
     * Search opens only from the default view. Close with text present clears it, and
     * onTextChanged then reloads the full list; close with an empty field hides the keyboard,
     * switches back and reloads.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.search_close_btn) {
            if (id == R.id.select_default_search && R.id.selected_default_view == this.switcher.getCurrentView().getId()) {
                this.switcher.showNext();
                this.searchEdit.requestFocus();
                ViewUtil.showSoftInput(this.searchEdit, this);
            }
        } else if ("".equals(this.searchEdit.getText().toString().trim())) {
            ViewUtil.hideSoftInput(this.searchEdit, this);
            if (R.id.selected_search_view == this.switcher.getCurrentView().getId()) {
                this.switcher.showPrevious();
            }
            loadAudioList();
        } else {
            this.searchEdit.setText("");
        }
    }

    /**
     * 加载铃声列表数据
     */
    private void loadAudioList() {
        List audios = AudioDataManager.getInstance().getAudioList();
        // A null or empty source keeps the current list.
        if (audios != null && !audios.isEmpty()) {
            this.filteredList.clear();
            this.filteredList.addAll(SortUtil.sort(CommonUtil.getSortMode(), audios));
            if (this.adapter != null) {
                this.adapter.setData(this.filteredList);
            }
        }
    }

    /**
     * Colors only the first occurrence of the query. Example: "My Song" with query "song" gives
     * index 3 and a span from 3 to 7. With no match, the view's text stays as it was.
     */
    public void highlightText(String title, TextView titleView) {
        if (title == null) {
            return;
        }
        int index = title.toLowerCase().indexOf(this.query);
        if (index != -1) {
            SpannableString highlightSpannable = new SpannableString(title);
            highlightSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)), index, this.query.length() + index, 34);
            titleView.setText(highlightSpannable);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onBackPressed() {
        AndroidUtil.end(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected);
        ActivityStyleManager.getInstance().applyStyle(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new RingtoneSelectNavigationListener(this));
        View actionBarView = getLayoutInflater().inflate(R.layout.layout_ringtone_select_title, null);
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(-1, -2);
        layoutParams.gravity = 16;
        toolbar.addView(actionBarView, layoutParams);
        this.switcher = (ViewSwitcher) actionBarView.findViewById(R.id.selected_switcher_view);
        this.switcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.top_in));
        this.switcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.top_out));
        actionBarView.findViewById(R.id.select_default_search).setOnClickListener(this);
        actionBarView.findViewById(R.id.search_close_btn).setOnClickListener(this);
        this.searchEdit = (EditText) actionBarView.findViewById(R.id.search_src_text);
        this.searchEdit.addTextChangedListener(this);
        MusicRecyclerView recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setEmptyView(findViewById(R.id.selected_empty));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.adapter = new RingtoneSelectAdapter(this, getLayoutInflater());
        recyclerView.setAdapter(this.adapter);
        loadAudioList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayManager.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ViewUtil.hideSoftInput(this.searchEdit, this);
    }

    /**
     * query is cleared first so that a blank input leaves no highlight. Matches keep the order of
     * AudioDataManager's list, not the sort mode; only a blank query reloads the sorted list.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.query = null;
        if (s == null) {
            loadAudioList();
            return;
        }
        String searchQuery = s.toString().trim().toLowerCase();
        if ("".equals(searchQuery)) {
            loadAudioList();
            return;
        }
        List tempAudios = new ArrayList();
        this.query = searchQuery;
        List<AudioEntity> audios = (List<AudioEntity>) AudioDataManager.getInstance().getAudioList();
        if (audios == null) {
            // A null source is handled as empty, so the result is an empty list.
            audios = new ArrayList<AudioEntity>();
        }
        for (AudioEntity music : audios) {
            if (music.getTitle() != null && music.getTitle().toLowerCase().contains(searchQuery)) {
                tempAudios.add(music);
            }
        }
        this.filteredList.clear();
        this.filteredList.addAll(tempAudios);
        this.adapter.setData(this.filteredList);
    }

}
