/*
 * RecyclerView adapter over audios that builds RenderItemViewHolder rows. It hands each row its
 * position, which is also the index into the activity's progressValues.
 */
package com.prisario.ringtone.activity;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;

import java.util.List;

import tool.music.ringtonemaker.R;

final class RenderListAdapter extends RecyclerView.Adapter {
    /**
     * Package-visible and assigned from outside, because the adapter never sets it.
     */
    List audios;
    final AudioRenderActivity activity;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RenderItemViewHolder) holder).bind((Audio) this.audios.get(position), position);
    }

    RenderListAdapter(AudioRenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return android.support.v4.media.session.AppHelpers.sizeOf(this.audios);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AudioRenderActivity activity;
        // Rows inflate through the activity's own inflater with attachToRoot false, since
        // RecyclerView attaches them itself.
        return new RenderItemViewHolder(activity = this.activity, activity.getLayoutInflater().inflate(R.layout.layout_audio_convert_item, parent, false));
    }
}
