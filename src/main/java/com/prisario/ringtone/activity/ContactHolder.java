/*
 * Binds one contact row: the name with the part matching the filter coloured, the photo, the
 * ringtone title, a default-ringtone label and an optional category header. Clicks are reported
 * back to the contacts activity. The adapter supplies the filter text, the inflater and the
 * activity. bind must run before any click so that the stored contact is the one being shown.
 */
package com.prisario.ringtone.activity;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alertfactory.RingtoneHelper;
import app.util.MediaUtils;
import model.ContactItem;
import app.adapter.BaseViewHolder;

import tool.music.ringtonemaker.R;

final class ContactHolder extends BaseViewHolder implements View.OnClickListener {
    private ContactItem contact;
    final ContactAdapter adapter;
    private TextView categoryView;
    private LinearLayout categoryLayout;
    private TextView musicView;
    private TextView musicView1;
    private TextView nameView;
    private ImageView imageView;

    ContactHolder(ContactAdapter contactAdapter, View view) {
        super(view);
        this.adapter = contactAdapter;
        this.nameView = (TextView) view.findViewById(R.id.contact_item_name);
        this.musicView = (TextView) view.findViewById(R.id.contact_item_music);
        this.categoryView = (TextView) view.findViewById(R.id.tv_catagory);
        this.categoryLayout = (LinearLayout) view.findViewById(R.id.catagory_layout);
        this.imageView = (ImageView) view.findViewById(R.id.contact_item_image);
        this.musicView1 = (TextView) view.findViewById(R.id.contact_item_music_1);
        // The listener is set on the whole row view, so a click anywhere on the row counts.
        view.setOnClickListener(this);
    }

    public final void bind(ContactItem contactItem, boolean z) {
        this.contact = contactItem;
        TextView textView = this.nameView;
        ContactAdapter contactAdapter = this.adapter;
        String name = contactItem.getName();
        CharSequence text = name;
        String str = contactAdapter.filterText;
        int color = contactAdapter.inflater.getContext().getResources().getColor(R.color.theme_color);
        // Highlight the part of the name that matches the filter text
        if (!MediaUtils.isBlank(str)) {
            String lowerCase = name.toLowerCase();
            // Matching runs on the lowercased name. For example, the name "Anna Bell" with the
            // filter "bell" gives index 5 and end 9, so characters 5 to 8 are coloured.
            int indexOf = lowerCase.indexOf(str);
            int length = str.length() + indexOf;
            int length2 = name.length();
            // The span is applied only when a match exists and ends inside the name. A -1 from
            // indexOf skips the highlight and leaves the plain name.
            if (indexOf >= 0 && indexOf < length && length <= length2) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(color), indexOf, length, 33);
                text = spannableStringBuilder;
            }
        }
        textView.setText(text);
        // The placeholder is set first, so a recycled row shows it instead of an earlier contact's
        // photo when this contact has no photo URI.
        this.imageView.setImageResource(R.drawable.vector_contact);
        if (contactItem.getPhotoUri() != null) {
            RingtoneHelper.loadImage(this.imageView, contactItem.getPhotoUri().toString(), androidx.core.view.f0_2.d(this.adapter.activity, 50.0f));
        }
        // The visibility is set on both branches because rows are reused, and a label left visible
        // from an earlier contact would stay otherwise.
        if (contactItem.isDefaultRingtone()) {
            this.musicView1.setVisibility(View.VISIBLE);
            this.musicView1.setText(R.string.ringtone_default);
        } else {
            this.musicView1.setVisibility(View.GONE);
        }
        this.musicView.setText(contactItem.getRingtoneTitle());
        // When z is true, the category header shows this contact's category. Otherwise it is
        // hidden, which also resets rows that are reused.
        if (z) {
            this.categoryLayout.setVisibility(View.VISIBLE);
            this.categoryView.setText(contactItem.getCategory());
            return;
        }
        this.categoryLayout.setVisibility(View.GONE);
    }

    @Override 
    public final void onClick(View view) {
        this.adapter.activity.onContactClick(this.contact);
    }
}
