/*
 * Dialog with an optional title, an optional message and a row of up to two text buttons, all
 * built from TextDialogParams. Each part appears only when its text is non-null, stacked top to
 * bottom in that order. Button clicks go through NegativeClickListener and PositiveClickListener,
 * which either call the params' listeners or dismiss the dialog. getOrCreate and showDialog look
 * up the dialog already registered under the params' key and build a new one only when none
 * exists; showDialog also shows it.
 */
package app.dialog;

import app.util.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.f0_2;

public final class TextDialog extends BaseDialog {
    /**
     * Called from the base constructor; the cast relies on the constructor taking
     * TextDialogParams.
     */
    @Override
    protected final LinearLayout createContentLayout(Context context, DialogParams dialogParams) {
        TextDialogParams textParams = (TextDialogParams) dialogParams;
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(textParams.paddingLeft,
                textParams.paddingTop,
                textParams.paddingRight,
                textParams.paddingBottom);

        // Build title
        if (textParams.title != null) {
            // Text sizes in this method are set in pixels, so titleSize, messageSize and
            // buttonTextSize must already hold pixel values.
            TextView titleView = new TextView(context);
            titleView.setTextColor(textParams.titleColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textParams.titleSize);
            titleView.setText(textParams.title);
            // Long titles are cut off after two lines.
            titleView.setMaxLines(2);
            if (textParams.titleTypeface != null) {
                titleView.setTypeface(textParams.titleTypeface);
            }
            LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLp.bottomMargin = 0;
            titleLp.topMargin = titleLp.bottomMargin;
            // The title gets equal side margins and a bottom margin that separates it from the
            // message.
            titleLp.rightMargin = titleLp.leftMargin = f0_2.d(context, 24.0F);
            titleLp.bottomMargin = f0_2.d(context, 20.0F);
            titleLp.gravity = Gravity.START;
            contentLayout.addView(titleView, titleLp);
        }

        // Build message
        if (textParams.message != null) {
            // The message fills the width, with side and bottom margins and none on top.
            TextView messageView = new TextView(context);
            messageView.setTextColor(textParams.messageColor);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textParams.messageSize);
            messageView.setText(textParams.message);
            // Each line is 1.2 times the font's normal spacing, with no extra added.
            messageView.setLineSpacing(0, 1.2F);
            LinearLayout.LayoutParams msgLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            msgLp.topMargin = 0;
            msgLp.rightMargin =
                    msgLp.leftMargin =
                            msgLp.bottomMargin =
                                    f0_2.d(context, 24.0F);
            contentLayout.addView(messageView, msgLp);
        }

        // Build buttons row
        if (textParams.negativeButtonText != null
                || textParams.positiveButtonText != null) {
            int btnHeight = f0_2.d(getContext(), 36.0F);
            int btnPadH = f0_2.d(getContext(), 8.0F);
            int btnMarginH = f0_2.d(getContext(), 8.0F);
            int btnMinWidth = f0_2.d(getContext(), 64.0F);

            // The row is only built when at least one button has text, so a dialog with neither
            // label has no button row.
            LinearLayout btnRow = new LinearLayout(context);
            btnRow.setOrientation(LinearLayout.HORIZONTAL);
            // Padding goes on the start side: on the right for right-to-left layouts and on the
            // left otherwise, as ToastUtil.isRtl decides.
            if (ToastUtil.isRtl(context)) {
                btnRow.setPadding(0, 0, btnMarginH, 0);
            } else {
                btnRow.setPadding(btnMarginH, 0, 0, 0);
            }
            // Buttons gather at the end edge and are centred vertically in a row of fixed height
            // btnHeight.
            btnRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    btnHeight);
            rowLp.topMargin = btnMarginH;
            rowLp.bottomMargin = btnMarginH;
            contentLayout.addView(btnRow, rowLp);

            // Negative button
            if (textParams.negativeButtonText != null) {
                // Added before the positive button, so it comes first in reading order.
                TextView negBtn = new TextView(context);
                negBtn.setTextColor(textParams.negativeTextColor);
                negBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textParams.buttonTextSize);
                negBtn.setText(textParams.negativeButtonText);
                // With allCaps, which TextDialogParams turns on by default, the label is
                // upper-cased in the default locale, replacing the text set just above.
                if (textParams.allCaps) {
                    negBtn.setText(textParams.negativeButtonText.toUpperCase());
                } else {
                    negBtn.setText(textParams.negativeButtonText);
                }
                negBtn.setSingleLine();
                negBtn.setGravity(Gravity.CENTER);
                negBtn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                if (textParams.buttonTypeface != null) {
                    negBtn.setTypeface(textParams.buttonTypeface);
                }
                // Each button has side padding, a minimum width and an end margin, and fills the
                // row's height.
                negBtn.setPadding(btnPadH, 0, btnPadH, 0);
                negBtn.setMinWidth(btnMinWidth);
                negBtn.setBackground(textParams.negativeBackground);
                negBtn.setOnClickListener(new NegativeClickListener(this, textParams));
                LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                btnLp.setMarginEnd(btnMarginH);
                btnRow.addView(negBtn, btnLp);
            }

            // Positive button
            if (textParams.positiveButtonText != null) {
                // Added after the negative button, so it sits at the end edge of the row.
                TextView posBtn = new TextView(context);
                posBtn.setTextColor(textParams.positiveTextColor);
                posBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        textParams.buttonTextSize);
                posBtn.setText(textParams.positiveButtonText);
                posBtn.setSingleLine();
                if (textParams.buttonTypeface != null) {
                    posBtn.setTypeface(textParams.buttonTypeface);
                }
                if (textParams.allCaps) {
                    posBtn.setText(textParams.positiveButtonText.toUpperCase());
                } else {
                    posBtn.setText(textParams.positiveButtonText);
                }
                posBtn.setPadding(btnPadH, 0, btnPadH, 0);
                posBtn.setGravity(Gravity.CENTER);
                posBtn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                posBtn.setMinWidth(btnMinWidth);
                posBtn.setBackground(textParams.positiveBackground);
                posBtn.setOnClickListener(new PositiveClickListener(this, textParams));
                LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                btnLp.setMarginEnd(btnMarginH);
                btnRow.addView(posBtn, btnLp);
            }
        }

        return contentLayout;
    }

    public TextDialog(Context context, TextDialogParams params) {
        super(context, params);
    }

    /**
     * Returns the registered dialog for these params, or a new one that is registered but not
     * shown.
     */
    public static BaseDialog getOrCreate(Activity activity, TextDialogParams params) {
        String key = params.buildKey(activity);
        BaseDialog dialog = (BaseDialog) activeDialogs.get(key);
        if (dialog == null) {
            dialog = new TextDialog(activity, params);
        }
        return dialog;
    }

    public static void showDialog(Activity activity, TextDialogParams params) {
        // A finishing activity gets no dialog.
        if (activity.isFinishing()) {
            return;
        }
        String key = params.buildKey(activity);
        BaseDialog dialog = (BaseDialog) activeDialogs.get(key);
        if (dialog == null) {
            dialog = new TextDialog(activity, params);
        }
        // A dialog that already exists is shown again with the body built from its first params;
        // later edits to the params' text fields do not rebuild it.
        dialog.show();
    }
}
