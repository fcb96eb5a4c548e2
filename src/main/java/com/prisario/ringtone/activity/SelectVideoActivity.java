/*
 * Lets the user pick videos from folders on the device and keeps a list of the chosen ones in a
 * sliding bottom panel. MediaManager is a shared singleton: this activity registers a listener
 * with it, hands it the current video list and folder map, and VideoFileFragment and
 * VideoDirFragment are placed in the container and menu frames. Each pick toggles the item in
 * SelectedVideoAdapter, subject to a size cap, and flies a thumbnail toward the counter;
 * finishAddAnimation and removeItemAt then refresh the counter and the tips. A plain file click
 * instead picks a free output path and opens VideoToMp3ActivityEx.
 */
package com.prisario.ringtone.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SelectedVideoAdapter;
import app.dialog.callback.DialogCallback;
import app.fragment.VideoDirFragment;
import app.fragment.VideoFileFragment;
import app.popup.StyledImageView;
import app.ringtone.util.AdManager;
import app.util.MainThreadExecutor;
import app.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.ffmpegtrimlib.util.ObjectUtils;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.view.CustomToolbarLayout;
import com.prisario.ringtone.view.loadingview.LoadingView;
import com.prisario.ringtone.view.recycle.SmoothScrollLayoutManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import helper.ActivityHelper;
import touch.ItemTouchCallback;
import model.MediaItem;
import media.MediaManager;
import media.PointEvaluator;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tool.music.ringtonemaker.R;

public class SelectVideoActivity extends BaseActivity implements SlidingUpPanelLayout.PanelSlideListener, View.OnClickListener, DialogCallback
{
	public static final int DEFAULT_FLAG;

	static
	{
		DEFAULT_FLAG = 0;
	}

	FrameLayout menuFrame;
	private CustomToolbarLayout toolbarLayout;
	protected LoadingView loadingView;
	private SlidingUpPanelLayout slidingPanel;
	private AppCompatImageView directImage;
	private RecyclerView recyclerView;
	TextView numText;
	View nextButton;
	private SelectedVideoAdapter adapter;
	private RelativeLayout tipsLayout;
	private TextView dragTip;
	private LinearLayout container;
	/**
	 * Starts as "type_multiple", but initView replaces it, so getOperationType reports whatever
	 * initView last stored.
	 */
	private String selectType = "type_multiple";
	/**
	 * Heap limit per app in megabytes, from ActivityManager.getMemoryClass; onVideoSelected uses
	 * it to pick which limit message to show.
	 */
	private int memoryClass;

	/**
	 * Static entry point that does the same as the end of onActivityResult: hide the loading view,
	 * then queue ActionRunnable with ActivityHelper.runOnFinish.
	 */
	static void dismissLoading(SelectVideoActivity selectActivity)
    {
        selectActivity.loadingView.setVisibility(View.GONE);
        ActivityHelper.runOnFinish(new ActionRunnable(selectActivity, 1));
    }

	@Override
	public final void onBackPressed() {
		// Runs ActivityHelper.finishAll before the default back handling.
		ActivityHelper.finishAll();
		super.onBackPressed();
	}

	@Override
	protected final void onDestroy() {
		// MediaManager is a process-wide singleton, so its data is released when this screen is
		// destroyed.
		MediaManager.getInstance().release();
		super.onDestroy();
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_select_video;
	}

	@Override
	protected final void initView(View view, Bundle bundle) {
		Intent intent = getIntent();
		// The extra is read and then overwritten on the next line, so selectType is "type_single"
		// from here on and the drag view below is hidden.
		selectType = intent.getStringExtra("OperationType");
		selectType = "type_single";

		memoryClass = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		toolbarLayout = (CustomToolbarLayout)findViewById(R.id.custom_toolbar_layout);
		toolbarLayout.initLayout();
		toolbarLayout.setRightAction(this, getResources().getString(R.string.all), new ActionClickListener(this, 1));
		toolbarLayout.refresh();

		slidingPanel = (SlidingUpPanelLayout)findViewById(R.id.sliding_up_panel_layout);
		slidingPanel.addPanelSlideListener(this);
		slidingPanel.setTouchEnabled(true);
		slidingPanel.setShadowHeight(0);

		// remove the panel shadow; the field is private in the library
		SlidingUpPanelLayout panel = slidingPanel;
		Class<?> panelClass = panel.getClass();
		try {
			// Reflection on a private library field; any failure, such as the field not existing,
			// is swallowed, and setShadowHeight(0) above still applies.
			Field declaredField = panelClass.getDeclaredField("mShadowDrawable");
			declaredField.setAccessible(true);
			declaredField.set(panel, null);
		} catch (Exception e) {
		}
		directImage = (AppCompatImageView)findViewById(R.id.image_direct);
		directImage.setOnClickListener(this);

		numText = (TextView)findViewById(R.id.text_num);

		nextButton = findViewById(R.id.button_next);
		nextButton.setOnClickListener(this);

		recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new SmoothScrollLayoutManager(this));

		adapter = new SelectedVideoAdapter(this);
		// Tapping an item in the selected list calls SelectVideoDeleteListener; a failed drag move
		// calls SelectVideoMoveListener.
		adapter.setItemClickListener(new SelectVideoDeleteListener(this));
		adapter.setMoveFailedListener(new SelectVideoMoveListener(this));
		recyclerView.setAdapter(adapter);

		// Items can be reordered by dragging, with the index check done by PositiveIndexFilter.
		ItemTouchCallback callback = new ItemTouchCallback(new PositiveIndexFilter(), adapter);
		callback.setDragEnabled(true);
		new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);

		container = (LinearLayout)findViewById(R.id.container);
		View dragView = findViewById(R.id.drag_view);
		dragView.setVisibility("type_single".equals(selectType) ? View.GONE : View.VISIBLE);

		this.dragTip = (TextView)findViewById(R.id.drag_tip);
		tipsLayout = (RelativeLayout)findViewById(R.id.rl_tips);
		menuFrame = (FrameLayout)findViewById(R.id.fragment_menu);
		loadingView = (LoadingView) findViewById(R.id.loading);

		// The MediaManager listener is registered before the fragments are built from the
		// manager's current list and map.
		loadVideoData();
		showVideoFragments(MediaManager.getInstance().getVideoList(), MediaManager.getInstance().getDirectoryMap());

		FragmentTransaction fragmentTeamsSetupActivityTransactions = getSupportFragmentManager().beginTransaction();
		fragmentTeamsSetupActivityTransactions.replace(R.id.fragment_menu, new VideoDirFragment(), "VideoDirFragmentTag");
		fragmentTeamsSetupActivityTransactions.commitAllowingStateLoss();
		// The interstitial is shown only on a fresh start, not when the activity is recreated with
		// saved state.
		if (bundle == null) {
			AdManager.showFeaturesInterstitial(this);
		}
	}

	@Override
	public final void onVideoSelected(MediaItem item, int[] iArr, Drawable drawable) {
		if (item == null) {
			return;
		}
		int itemPosition = getItemPosition(item);
		if (itemPosition != -1) {
			removeItemAt(itemPosition);
			return;
		}
		String path = item.getPath();
		if (ObjectUtils.isEmpty(path)) {
			return;
		}
		if (!new File(path).exists()) {
			ToastUtil.show(getApplicationContext(), 0, getResources().getString(R.string.alarm));
		} else {
			int itemCount = adapter.getItemCount();
			// Caps the selection. Example: at 40 items the "not_add_more_video" message is shown
			// and nothing is added. The "select_over_photo" message applies only when memoryClass
			// is below 128 and there are more than 45 items.
			String string = (memoryClass < 128 && itemCount > 45) ?
					getString(R.string.select_over_photo) : (
					itemCount >= 40 ? getResources().getString(R.string.not_add_more_video) : null);
			if (string != null) {
				ToastUtil.show((Context) this, 0, string);
				return;
			}
			adapter.addVideo(item);
			int[] iArr2 = new int[2];
			int[] iArr3 = new int[2];
			container.getLocationInWindow(iArr2);
			numText.getLocationInWindow(iArr3);

			final StyledImageView imageView = new StyledImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(60, 60));
			// Places the flying thumbnail at the touched item's window position, made relative to
			// the container. Example: item at (300, 800) and container at (0, 200) give (300,
			// 600).
			imageView.setX((float) (iArr[0] - iArr2[0]));
			imageView.setY((float) (iArr[1] - iArr2[1]));
			// Glide loads the thumbnail at 100×100 with full disk caching only when no drawable
			// was passed in and the activity is alive; otherwise the given drawable is set as is.
			if (!(drawable != null || isDestroyed())) {
				RequestBuilder requestBuilder = Glide.with(this).asBitmap();
				requestBuilder.load(item.getPath());
				((RequestBuilder) ((RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL)).override(100, 100)).into(imageView);
			} else {
				imageView.setImageDrawable(drawable);
			}

			this.container.addView(imageView);

			// fly the thumbnail from the touched item to the counter
			PointF pointF = new PointF();
			PointF pointF2 = new PointF();
			PointF pointF3 = new PointF();
			pointF.x = (float) (iArr[0] - iArr2[0]);
			pointF.y = (float) (iArr[1] - iArr2[1]);
			// End point is the counter's window position made relative to the container. Example:
			// counter at (500, 1700) gives (500, 1500).
			pointF2.x = (float) (iArr3[0] - iArr2[0]);
			pointF2.y = (float) (iArr3[1] - iArr2[1]);
			// The third point takes the end's x and the start's y, so with the numbers above it is
			// (500, 600); it is handed to PointEvaluator.
			pointF3.x = pointF2.x;
			pointF3.y = pointF.y;

			// ObjectAnimator drives a setter on StyledImageView derived from the property name
			// "mPointF", going from the start point to the end point over 500 ms.
			// SelectVideoAnimatorListener is attached to the animation.
			ObjectAnimator ofObject = ObjectAnimator.ofObject(imageView, "mPointF", new PointEvaluator(pointF3), new Object[]{pointF, pointF2});
			ofObject.setDuration(500);
			ofObject.addListener(new SelectVideoAnimatorListener(this));
			ofObject.start();
		}
	}

	@Override
	public final void onVideoFileClick(MediaItem videoEntity) {
		if (isDestroyed()) {
			return;
		}
		String dir = android.support.v4.media.session.AppHelpers.rootFolder() + "VideoToMP3/";
		String name = videoEntity.getName();
		String string = androidx.concurrent.futures.a_2.a(dir, name, "_MP3.mp3");
		// append a counter until the output file name is unused
		int i = 1;
		while (new File(string).exists()) {
			string = androidx.concurrent.futures.a_2.a(dir, name + i, "_MP3.mp3");
			i++;
		}
		Log.d("TAG", "onVideoFileClick: " + string);
		VideoToMp3ActivityEx.openVideoToMp3(this, videoEntity.getPath(),
				string, videoEntity.getDuration());
	}

	@Override
	protected final void onActivityResult(int i, int i2, Intent intent) {
		super.onActivityResult(i, i2, intent);
		// Only request code 0 with a result intent is handled. "MediaEntitySelect" true adds the
		// item and runs finishAddAnimation without an animator; false removes the item if it is
		// present.
		if (i == 0 && intent != null) {
			boolean result = intent.getBooleanExtra("MediaEntitySelect", false);
			MediaItem item = (MediaItem) intent.getSerializableExtra("MediaEntityData");
			if (result) {
				adapter.addVideo(item);
				finishAddAnimation(null);
			} else {
				int position = getItemPosition(item);
				if (position != -1) {
					removeItemAt(position);
				}
			}
			// The item is updated in MediaManager in both cases, and the loading view is then
			// hidden.
			MediaManager.getInstance().updateItem(item);
			loadingView.setVisibility(View.GONE);
			ActivityHelper.runOnFinish(new ActionRunnable(this, 1));
		}
	}

	@Override
	public final void onPanelSlide(View panel, float slideOffset) {
	}

	@Override
	public final void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState panelState, SlidingUpPanelLayout.PanelState panelState2) {

		// panelState is the previous state and panelState2 the new one. Leaving EXPANDED shows the
		// up arrow and gives the tips a height of dp_120; leaving COLLAPSED shows the down arrow
		// and lets the tips and list fill the parent (-1 is MATCH_PARENT).
		if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED && panelState2 == SlidingUpPanelLayout.PanelState.DRAGGING) {
			directImage.setImageResource(R.drawable.vector_up);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1,
					(int) getResources().getDimension(R.dimen.dp_120));
			tipsLayout.setLayoutParams(layoutParams);
		} else if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED && panelState2 == SlidingUpPanelLayout.PanelState.DRAGGING) {
			directImage.setImageResource(R.drawable.vector_down);
			tipsLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
			recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
		}
		if (panelState2 == SlidingUpPanelLayout.PanelState.COLLAPSED) {
			// After collapsing, the list is limited to dp_167 in height, but only when it has
			// items.
			if (adapter.getItemCount() != 0) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,
						(int) getResources().getDimension(R.dimen.dp_167));
				recyclerView.setLayoutParams(params);
			}
		} else if (panelState2 == SlidingUpPanelLayout.PanelState.ANCHORED) {
			// ANCHORED is never kept; the panel is pushed straight to COLLAPSED, so it rests
			// either collapsed or expanded.
			slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
	}

	// show fragment
	private void showVideoFragments(List arrayList, Map map) {
		// Stores the list and map in MediaManager before VideoFileFragment replaces the container
		// content.
		MediaManager.getInstance().setVideoData(arrayList, map);
		FragmentTransaction fragmentTeamsSetupActivityTransactions = getSupportFragmentManager().beginTransaction();
		fragmentTeamsSetupActivityTransactions.replace(R.id.container, new VideoFileFragment(), "VideoFileFragmentTag");
		fragmentTeamsSetupActivityTransactions.commitAllowingStateLoss();
	}

	@Override
	public final void onPointerCaptureChanged(boolean hasCapture) {
	}

	@Override
	public final boolean hasMedia() {
		return MediaManager.getInstance().hasVideos();
	}

	@Override
	public final int getItemPosition(MediaItem item) {
		return adapter.indexOf(item);
	}

	@Override
	public final void onDirectoryChanged(Map map, List arrayList, String name) {
		if (isDestroyed()) {
			return;
		}
		// The title is kept when the new folder name is null or empty.
		if (!ObjectUtils.isEmpty(name)) {
			toolbarLayout.setTitle(name);
		}
		showVideoFragments(arrayList, map);
		// Picking a folder also hides the folder menu.
		menuFrame.setVisibility(View.GONE);
	}

	@Override
	public final void onSelectionReset() {
	}

	@Override
	protected final void loadVideoData() {
		MediaManager.getInstance().addListener(new ActivityCallback(this));
	}

	@Override
	public final String getOperationType() {
		return selectType;
	}

	final void finishAddAnimation(Animator animation) {
		// animation is null when called from onActivityResult. Otherwise its target is the flying
		// thumbnail, which is removed from the container here.
		if (animation != null) {
			View objectAnimator = (View) ((ObjectAnimator) animation).getTarget();
			container.removeView(objectAnimator);
		}
		int itemCount = adapter.getItemCount();
		// Refreshes and scrolls to the last row, where addVideo placed the new item. The count is
		// posted to the main thread through SelectVideoCountRunnable.
		adapter.notifyItemChanged(itemCount - 1);
		recyclerView.scrollToPosition(itemCount - 1);
		synchronized (this) {
			MainThreadExecutor.getInstance().post(new SelectVideoCountRunnable(this, itemCount));
		}
		nextButton.setEnabled(true);
		dragTip.setVisibility(View.VISIBLE);
		tipsLayout.setVisibility(View.INVISIBLE);
	}

	final void removeItemAt(int position) {
		adapter.removeItem(position);
		final int itemCount = adapter.getItemCount();
		synchronized (this) {
			MainThreadExecutor.getInstance().post(new SelectVideoCountRunnable(this, itemCount));
		}
		// With an empty list the drag tip is hidden and the empty-state tips are shown; with items
		// it is the other way round.
		dragTip.setVisibility(adapter.getItemCount() == 0 ? View.INVISIBLE : View.VISIBLE);
		tipsLayout.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.image_direct) {
			// Toggles the panel. EXPANDED goes to COLLAPSED; COLLAPSED or HIDDEN goes to EXPANDED;
			// any other state, such as ANCHORED or DRAGGING, is left unchanged.
			if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
				if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
					slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
					return;
				}
				if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
					return;
				}
				if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
					slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
					return;
				}
			}
			slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else if (id == R.id.button_next) {
			ArrayList<String> pathList = new ArrayList<>();
			Iterator<MediaItem> it = ((ArrayList<MediaItem>) adapter.getVideos()).iterator();
			while (it.hasNext()) {
				MediaItem videoEntity = it.next();
				pathList.add(videoEntity.isNamed() ? videoEntity.getTitle() : videoEntity.getPath());
			}
		}
	}
}
