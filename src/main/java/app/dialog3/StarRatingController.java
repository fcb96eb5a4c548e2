/*
 * Turns the star views of a container into a selectable rating row. The constructor finds a view
 * tagged "rate" in each child and numbers these views from 0 as their ids. It posts a StarAnimator
 * for each in 100 ms steps so they animate in sequence, plus one for the dot view alongside the
 * star with id 4. A click selects every star up to the clicked one, stops their animations and
 * passes the index to the listener.
 */
package app.dialog3;

import app.util.ToastUtil;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tool.music.ringtonemaker.R;

public final class StarRatingController implements View.OnClickListener {
    /**
     * -1 means no star is chosen yet; RateDialog's later button checks this.
     */
    private int selectedIndex = -1;
    private StarSelectionListener listener;
    private final ArrayList starViews = new ArrayList<>(5);
    /**
     * Package-visible so DotAnimationListener can start its pulse on it.
     */
    View dotView;

    public StarRatingController(ViewGroup starContainer) {
        dotView = starContainer.findViewById(R.id.adv_rate_dot);

        int delay = 0;
        // Example: with five tagged children the stars get ids 0 to 4 and start delays 0, 100,
        // 200, 300 and 400 ms; a child without a tagged view gets no id and does not advance the
        // delay.
        for (int i = 0; i < starContainer.getChildCount(); i++) {
            View rawContainer = starContainer.getChildAt(i);
            View starView = rawContainer.findViewWithTag("rate");
            if (starView != null) {
                starView.setBackground(ToastUtil.createRoundedBackground(436207616));
                // The star's index doubles as its view id
                starView.setId(starViews.size());
                starView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                starView.setSelected(false);
                starView.setOnClickListener(this);
                starViews.add(starView);

                StarAnimator starTask = new StarAnimator(this, starView);
                starView.postDelayed(starTask, delay);
                if (starView.getId() == 4) {
                    StarAnimator dot = new StarAnimator(this, dotView);
                    dotView.postDelayed(dot, delay);
                }
                delay = delay + 100;
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setListener(StarSelectionListener starSelectionListener) {
        listener = starSelectionListener;
    }

    @Override
    public void onClick(View view) {
        int clickedId = view.getId();
        for (int i = 0; i < starViews.size(); i++) {
            ((View) starViews.get(i)).clearAnimation();
            ((View) starViews.get(i)).setSelected(i <= clickedId);
        }
        // The listener is cast to RateDialog before the call, so it must be one.
        if (listener != null) {
            ((RateDialog) listener).applyRating(clickedId);
        }
        selectedIndex = clickedId;
    }
}
