/*
 * Shows the audio folders as a list and tracks the total number of songs. onCreateView builds the
 * list and its adapter, then starts the load. loadData reads the folders and adds up their counts.
 * onDataLoaded unpacks that pair into songCount and the adapter. The adapter is created before
 * startLoad, and onDataLoaded depends on it being there.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.ringtone.entity.AudioFolder;
import com.prisario.ringtone.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import data.AudioRepository2;

/**
 * The folder picker of the audio selection screen: a "whole library" row with the number of
 * songs, then one row per folder holding audio. A row opens that folder's audio list.
 */
public class FolderListFragment extends BaseFragment {
    /**
     * Sum of all folder counts from the last load; 0 until the first load finishes.
     */
    int songCount;
    private FolderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MusicRecyclerView recyclerView = new MusicRecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        this.adapter = new FolderAdapter(this, inflater);
        recyclerView.setAdapter(this.adapter);
        this.rootView = recyclerView;
        // The adapter must already exist here, because onDataLoaded writes into it.
        startLoad(null);
        return recyclerView;
    }

    @Override
    protected Object loadData(Object params) {
        AudioRepository2 repository = AudioRepository2.getInstance();
        List<AudioFolder> folders = repository.getFolders();
        int count = 0;
        // Adds up each folder's own count, so folders of 3 and 5 songs give 8, and no folders
        // gives 0.
        for (AudioFolder folder : folders) {
            count += folder.getCount();
        }
        // Packs both results into one object, because the load hands back a single value; index 0
        // is the list and index 1 the boxed total.
        Object[] result = {folders, count};
        return result;
    }

    @Override
    protected void onDataLoaded(Object params, Object result) {
        Object[] loaded = (Object[]) result;
        this.songCount = (Integer) loaded[1];
        // Gives the adapter its own copy, so later changes to the repository's list do not reach
        // the rows.
        this.adapter.setFolders(new ArrayList((List) loaded[0]));
    }
}
