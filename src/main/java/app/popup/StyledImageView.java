/*
 * An AppCompatImageView with only the context constructor, so it can be made in code but not
 * inflated from XML.
 */
package app.popup;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public final class StyledImageView extends AppCompatImageView {

    public StyledImageView(Context context) {
        super(context);
    }
}
