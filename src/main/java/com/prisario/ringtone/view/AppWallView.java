/*
 * Clickable container for the gift wall entry: a tap opens GiftActivity, and the child badge with
 * id main_gift_count is kept in step with AppWallManager's gift count. The view observes the
 * manager between attach and detach. A scale animation replays whenever the view or its window
 * becomes visible after being in another state. settedVisibility holds the last visibility seen
 * from either callback, so a repeated notice of the same value does not restart the animation.
 */
package com.prisario.ringtone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.prisario.appwall.display.GiftActivity;

import app.gift.AppWallManager;
import app.wall.gift.AppWallDataListener;

import tool.music.ringtonemaker.R;

public class AppWallView extends RelativeLayout implements View.OnClickListener, AppWallDataListener {
	private AppWallCountView countView;
	private int settedVisibility;
	private final Animation showAnimation;

	public AppWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starting from GONE makes the first VISIBLE notice after construction count as a change,
		// so the animation plays.
		settedVisibility = GONE;
		showAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
		setOnClickListener(this);
	}

	@Override
	protected final void onAttachedToWindow() {
		onDataChanged();
		AppWallManager.getInstance().addGiftObserver(this);
		super.onAttachedToWindow();
	}

	@Override
	protected final void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (settedVisibility != visibility) {
			settedVisibility = visibility;
			if (visibility == VISIBLE) {
				startAnimation(this.showAnimation);
			}
		}
	}

	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (settedVisibility != visibility) {
			settedVisibility = visibility;
			if (visibility == VISIBLE) {
				startAnimation(this.showAnimation);
			}
		}
	}

	@Override
	protected final void onFinishInflate() {
		super.onFinishInflate();
		// Until this lookup runs, countView is null and onDataChanged does nothing.
		countView = findViewById(R.id.main_gift_count);
	}

	@Override
	public final void onClick(View v) {
		AppWallManager.getInstance();
		GiftActivity.open(getContext());
	}

	@Override
	protected final void onDetachedFromWindow() {
		AppWallManager.getInstance().removeGiftObserver(this);
		super.onDetachedFromWindow();
	}

	@Override
	public final void onDataChanged() {
		// The count badge is hidden with INVISIBLE rather than GONE, so the layout does not shift
		// when the count drops to zero.
		if (countView != null) {
			AppWallManager instance = AppWallManager.getInstance();
			int count = instance.getGiftCount();
			if (count > 0) {
				countView.setCountText(String.valueOf(count));
			}
			countView.setVisibility(count > 0 ? VISIBLE : INVISIBLE);
		}
	}
}
