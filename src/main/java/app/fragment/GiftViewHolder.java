/*
 * Row holder for the gift row of AudioAdapter: shows an image loaded with Glide from a path
 * derived from the audio's path, plus the title and artist. A tap opens the owner fragment's gift
 * through AppWallManager when one is set, then calls the owner's onReady.
 */
package app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.entity.Audio;

import app.gift3.GiftUtils;
import app.gift.AppWallManager;
import imageload.ImageOptions;
import lifecycle.ContextState;

import tool.music.ringtonemaker.R;

final class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final AudioListFragment owner;
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;

    public final void bind(Audio audio) {
        ImageView imageView = this.imageView;
        // skip image loading when the view's context can no longer be used
        if (!ContextState.isUnavailable(imageView.getContext())) {
            // Glide ties the request to the view's context, and loading into the same ImageView
            // replaces any earlier request left on a recycled row.
            com.bumptech.glide.RequestBuilder request = (com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(imageView.getContext())
                    .load(GiftUtils.getGiftPath(audio.getPath())).centerCrop()).dontAnimate();
            ((com.bumptech.glide.RequestBuilder) request.set(ImageOptions.FLAG_OPTION, Boolean.TRUE)).into(imageView);
        }
        this.titleView.setText(audio.getTitle());
        this.subtitleView.setText(audio.getArtist());
    }

    public GiftViewHolder(AudioListFragment audioListFragment, View view) {
        super(view);
        this.owner = audioListFragment;
        this.imageView = (ImageView) view.findViewById(R.id.item_image);
        this.titleView = (TextView) view.findViewById(R.id.item_title);
        this.subtitleView = (TextView) view.findViewById(R.id.item_subtitle);
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        if (this.owner.gift != null) {
            AppWallManager.getInstance().openGift(this.owner.gift);
        }
        // onReady runs whether or not a gift was opened.
        this.owner.onReady();
    }
}
