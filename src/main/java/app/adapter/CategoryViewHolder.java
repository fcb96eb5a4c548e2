/*
 * Binds a category tile in AudioListAdapter and lets it download the adapter's whole category at
 * once. bindCategory hides the tile for null, loads a cover from the app assets and resolves the
 * title from a string resource named by the title key. It also shows a singular or plural count. A
 * tap opens DownloadMusicDialog with this holder as callback. startDownload disables taps, shows
 * progress and queues the URLs, and updateDownloadState rebuilds that state from the adapter's
 * extraList.
 */
package app.adapter;

import app.alertfactory.RingtoneHelper;
import app.dialog2.DownloadCallback;
import app.dialog2.DownloadMusicDialog;
import app.editor.EventBus;
import app.util.ToastUtil;
import app.event.CategoryChangedEvent;

import android.graphics.drawable.Drawable;
import android.support.v4.media.session.AppHelpers;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.f0_2;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.download.Category;
import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tool.music.ringtonemaker.R;

final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadCallback {
   final AudioListAdapter adapter;
   private final View contentView;
   private TextView countText;
   private ImageView downloadIcon;
   private ImageView iconImage;
   private TextView nameText;
   private ProgressBar progressBar;

   public CategoryViewHolder(AudioListAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      this.iconImage = (ImageView)view.findViewById(R.id.most_icon);
      this.nameText = (TextView)view.findViewById(R.id.most_name);
      this.countText = (TextView)view.findViewById(R.id.most_number);
      this.downloadIcon = (ImageView)view.findViewById(R.id.download_icon);
      this.progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
      this.contentView = view.findViewById(R.id.most_content);
      this.contentView.setOnClickListener(this);
      View contentView = this.contentView;
      // The rounded background is set once here, not per bind.
      Drawable background = ToastUtil.createRoundDrawable(f0_2.d(adapter.activity, 12.0F), adapter.activity.getResources().getColor(R.color.i_black_33));
      contentView.setBackground(background);
   }

   public final void bindCategory(Category category) {
      if (category == null) {
         // INVISIBLE rather than GONE keeps the tile's space in the grid.
         this.itemView.setVisibility(View.INVISIBLE);
      } else {
         this.itemView.setVisibility(View.VISIBLE);
         RingtoneHelper.loadImage(this.iconImage, "file:///android_asset/cover/" + category.getCoverName() + ".webp", 8);
         String titleKey = category.getTitleKey();
         int titleRes = 0;
         // getIdentifier returns 0 when no string of that name exists, so the category name is the
         // fallback; a null key skips the lookup.
         if (titleKey != null) {
            AudioListAdapter adapter = this.adapter;
            titleRes = adapter.activity.getResources().getIdentifier(category.getTitleKey(), "string", adapter.activity.getPackageName());
         }

         TextView nameText = this.nameText;
         String title;
         if (titleRes == 0) {
            title = category.getName();
         } else {
            title = this.adapter.activity.getString(titleRes);
         }

         nameText.setText(title);
         StringBuilder builder;
         TextView countText;
         // More than one audio uses the plural resource; 0 and 1 both use the singular.
         if (category.getAudioList().size() > 1) {
            countText = this.countText;
            builder = new StringBuilder();
            builder.append(category.getAudioList().size());
            builder.append(" ");
            builder.append(this.adapter.activity.getResources().getString(R.string.ringtones));
            countText.setText(builder.toString());
         } else {
            countText = this.countText;
            builder = new StringBuilder();
            builder.append(category.getAudioList().size());
            builder.append(" ");
            builder.append(this.adapter.activity.getResources().getString(R.string.ringtone));
            countText.setText(builder.toString());
         }

         AudioListAdapter adapter = this.adapter;
         // extraList may be null, which updateDownloadState treats as not downloading.
         this.updateDownloadState(adapter.extraList);
      }

   }

   @Override
   public final void onClick(View view) {
      DownloadMusicDialog dialog = new DownloadMusicDialog();
      dialog.setCallback(this);
      dialog.show(this.adapter.activity.getSupportFragmentManager(), (String)null);
   }

   @Override
   public final void startDownload() {
      // Taps are removed before queueing and only come back when updateDownloadState sees a state
      // other than 2.
      this.contentView.setOnClickListener((View.OnClickListener)null);
      this.downloadIcon.setVisibility(View.GONE);
      this.progressBar.setVisibility(View.VISIBLE);
      ArrayList urls = new ArrayList();
      AudioListAdapter adapter = this.adapter;
      Iterator iterator = adapter.category.getAudioList().iterator();

      // Collect the full URLs of all audios whose download state is not 3
      while(iterator.hasNext()) {
         // Each audio's relative URL gets a fixed host prefix. URLs in state 3 are skipped, and
         // the same filtered list goes into CategoryChangedEvent.
         String url = "https://media-files.example" + ((Audio)iterator.next()).getUrl();
         if (AppHelpers.downloadState(url) != 3) {
            urls.add(url);
         }
      }

      AppHelpers.downloadCategory(adapter.category.getName(), urls, adapter.category.getDirectory(), null);
      EventBus.getInstance().post(new CategoryChangedEvent(urls));
   }

   /**
    * A null list, or any AppHelpers.categoryState result other than 2, re-enables the tap and shows the download
    * icon. A result of 2 shows progress with taps disabled.
    */
   public final void updateDownloadState(List list) {
      View contentView = this.contentView;
      if (list != null && AppHelpers.categoryState(this.adapter.category.getName(), list) == 2) {
         contentView.setOnClickListener((View.OnClickListener)null);
         this.downloadIcon.setVisibility(View.GONE);
         this.progressBar.setVisibility(View.VISIBLE);
      } else {
         contentView.setOnClickListener(this);
         this.downloadIcon.setVisibility(View.VISIBLE);
         this.progressBar.setVisibility(View.GONE);
      }

   }
}
