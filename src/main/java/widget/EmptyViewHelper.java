/*
 * Shows or hides the placeholder of a list. The placeholder may start as a ViewStub, which is
 * inflated the first time ensureView runs. An image resource and a text can be set at any time;
 * they are kept in fields and applied whenever the image and text views exist, so values set
 * before inflation appear once the view does. refresh chooses between show and hide from the list
 * adapter's item count.
 */
package widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the "nothing here" view of a list. The empty view may be a ViewStub, inflated the first
 * time it is needed; its first ImageView takes the image and its first TextView the text.
 */
public final class EmptyViewHelper {
    private final RecyclerView list;
    /**
     * Replaced by the inflated view once a ViewStub is inflated, so later calls see the real view.
     */
    private View emptyView;
    private ImageView imageView;
    private TextView textView;
    private int imageRes;
    private CharSequence text;

    public EmptyViewHelper(RecyclerView list, View emptyView) {
        this.list = list;
        this.emptyView = emptyView;
    }

    /**
     * Inflation happens at most once, since the field no longer holds a stub afterwards. The child
     * views are looked up and the stored content applied only while neither child has been found
     * yet.
     */
    private View ensureView() {
        if (emptyView instanceof ViewStub) {
            emptyView = ((ViewStub) emptyView).inflate();
        }
        // When the view has neither an ImageView nor a TextView, both stay null and this search
        // runs again on every call.
        if (emptyView != null && imageView == null && textView == null) {
            imageView = findFirst(emptyView, ImageView.class);
            textView = findFirst(emptyView, TextView.class);
            applyContent();
        }
        return emptyView;
    }

    /**
     * Depth-first and pre-order: the view itself counts first, then each child subtree in index
     * order. A subclass such as Button also matches TextView.
     */
    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void applyContent() {
        // 0 means no image has been set, so an image already in the layout is left alone.
        if (imageView != null && imageRes != 0) {
            imageView.setImageResource(imageRes);
        }
        // null text likewise keeps whatever text the layout already has.
        if (textView != null && text != null) {
            textView.setText(text);
        }
    }

    public void setEmptyImage(int resId) {
        // Stored so the image still reaches a view found later; applied now if the view already
        // exists.
        imageRes = resId;
        applyContent();
    }

    public void setEmptyIcon(int resId) {
        setEmptyImage(resId);
    }

    public void setEmptyText(CharSequence value) {
        text = value;
        applyContent();
    }

    public void setText(String value) {
        setEmptyText(value);
    }

    public void setMessage(String value) {
        setEmptyText(value);
    }

    public void show() {
        View view = ensureView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        // A stub that was never needed stays uninflated.
        if (emptyView != null && !(emptyView instanceof ViewStub)) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void showEmpty() {
        show();
    }

    public void hideEmpty() {
        hide();
    }

    public void showEmptyView() {
        show();
    }

    public void hideEmptyView() {
        hide();
    }

    /** Prepares the empty view, hidden. */
    public void init() {
        // Inflates a stub now so the stored content is applied, then hides it until show or
        // refresh needs it.
        ensureView();
        hide();
    }

    public void setup() {
        init();
    }

    /** Shows or hides the empty view by whether the list's adapter has items. */
    public void refresh() {
        RecyclerView.Adapter<?> adapter = list != null ? list.getAdapter() : null;
        // No list or no adapter counts as empty, so the placeholder is shown.
        if (adapter == null || adapter.getItemCount() == 0) {
            show();
        } else {
            hide();
        }
    }
}
