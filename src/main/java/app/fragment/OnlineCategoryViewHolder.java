/*
 * Shows one online category row and follows its download. bind fills in the cover, name, count and
 * new badge, sets the download area from a per-category flag in AppPreferences, and registers the
 * holder with DownloadQueue under the category name. The three download callbacks then update the
 * row only for events carrying that name. downloadState holds 0 (not downloaded), 2 (in progress)
 * or 3 (done), and the finish callback writes success or failure back to the same flag.
 */
package app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.MediaUtils;
import app.util.ToastUtil;

import com.prisario.ringtone.activity.OnlineCategoryActivity;
import com.prisario.ringtone.activity.OnlineMusicActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.download.Category;

import app.editor.EventBus;

import app.alertfactory.RingtoneHelper;

import app.ringtone.util.AppPreferences;
import app.ringtone.util.RingtoneUtils;

import app.event.DownloadFailedEvent;

import app.downloader.DownloadListener;
import app.downloader.DownloadQueue;

import tool.music.ringtonemaker.R;

final class OnlineCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
    private Category category;
    private ImageView coverImage;
    private ImageView downloadIcon;
    private View downloadLayout;
    final OnlineCategoriesFragment fragment;
    private int downloadState;
    private TextView progressText;
    private ImageView rightIcon;
    private TextView newImage;
    private TextView nameText;
    private TextView countText;

    public final void bind(Category category) {
        this.category = category;
        this.newImage.setBackground(ToastUtil.createRoundDrawable(androidx.core.view.f0_2.d(this.fragment.activity, 8.0F), -65536));
        // Covers are loaded from the app's assets as cover/<cover>.webp.
        RingtoneHelper.loadImage(coverImage, "file:///android_asset/cover/" + category.getCover() + ".webp", androidx.core.view.f0_2.d(fragment.activity, 8.0F));
        // The plural unit is used unless there is exactly one audio, so zero also reads as plural.
        if (category.getAudios().size() != 1) {
            countText.setText(category.getAudios().size() + " " + fragment.getString(R.string.ringtones));
        } else {
            countText.setText(category.getAudios().size() + " " + fragment.getString(R.string.ringtone));
        }
        // The name key refers to a string resource; fall back to the plain name if there is none
        int identifier = category.getNameKey() != null
                ? fragment.getContext().getResources().getIdentifier(category.getNameKey(), "string", ((BaseActivity) fragment.activity).getPackageName())
                : 0;
        nameText.setText(identifier == 0 ? category.getName() : fragment.getString(identifier));
        newImage.setVisibility(category.isNew() ? View.VISIBLE : View.GONE);
        // bind only ever sets 0 or 3, and 3 only when the flag stored under the category name is
        // true. The progress text is therefore hidden after bind until a download callback sets
        // state 2.
        int state = 0;
        if (AppPreferences.getInstance().getBoolean(category.getName(), false)) {
            state = 3;
        }

        downloadState = state;
        if (state == 3) {
            downloadLayout.setVisibility(View.GONE);
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.GONE);
            progressText.setVisibility(downloadState == 2 ? View.VISIBLE : View.GONE);
        }

        // The holder registers on every bind so the callbacks below can reach it. The callbacks
        // compare names because a recycled holder may have been rebound to another category.
        DownloadQueue.register(this, category.getName());
    }

    public OnlineCategoryViewHolder(OnlineCategoriesFragment fragment, View view) {
        super(view);
        this.fragment = fragment;
        coverImage = (ImageView) view.findViewById(R.id.category_image);
        nameText = (TextView) view.findViewById(R.id.category_name);
        countText = (TextView) view.findViewById(R.id.music_count);
        newImage = (TextView) view.findViewById(R.id.new_image);
        progressText = (TextView) view.findViewById(R.id.download_progress);
        downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
        view.setOnClickListener(this);
        downloadLayout = view.findViewById(R.id.download_layout);
        downloadLayout.setOnClickListener(this);
        rightIcon = (ImageView) view.findViewById(R.id.icon_right);
    }

    @Override
    public final void onDownloadFinished(int result, String str) {
        if (MediaUtils.equalsNullable(str, category.getName())) {
            OnlineCategoriesFragment onlineCategoriesFragment = fragment;
            if (result == 0) {
                downloadState = 3;
                AppPreferences.getInstance().putBoolean(category.getName(), true);
                downloadLayout.setVisibility(View.GONE);
                rightIcon.setVisibility(View.VISIBLE);
                if (str.equals("Most Download")) {
                    ((OnlineMusicActivity) onlineCategoriesFragment.activity).selectCategory(category);
                    return;
                }
                return;
            }
            if (result == 1) {
                downloadState = 0;
                downloadIcon.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                AppPreferences.getInstance().putBoolean(category.getName(), false);
                ToastUtil.showToast(onlineCategoriesFragment.activity, R.string.network_request_exception);
                if ("Most Download".equals(category.getName())) {
                    EventBus.getDefault().post(new DownloadFailedEvent());
                    return;
                }
                return;
            }
            RingtoneUtils.showUpdateDialog(onlineCategoriesFragment.activity);
        }
    }

    @Override
    public final void onDownloadProgress(String str, long current, long total) {
        if (MediaUtils.equalsNullable(str, category.getName())) {
            downloadState = 2;
            downloadLayout.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            progressText.setVisibility(View.VISIBLE);
            // The percentage is current over total in float, truncated to an int; for example, 512
            // of 2048 shows "25%". Float division means a zero total does not throw.
            progressText.setText(((int) ((((float) current) / ((float) total)) * 100.0f)) + "%");
        }
    }

    @Override
    public final void onDownloadStarted(String str) {
        // Start shows 0% and hides the icon, but leaves the visibility of downloadLayout as it is.
        if (MediaUtils.equalsNullable(str, category.getName())) {
            downloadState = 2;
            downloadIcon.setVisibility(View.GONE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("0%");
        }
    }

    @Override
    public final void onClick(View view) {
        // The row and its download area both start OnlineCategoryActivity for this category; the
        // id check picks the same activity either way.
        int id = view.getId();
        OnlineCategoriesFragment onlineCategoriesFragment = fragment;
        OnlineCategoryActivity.start(id == R.id.download_layout ? onlineCategoriesFragment.activity : onlineCategoriesFragment.activity, category);
    }
}
