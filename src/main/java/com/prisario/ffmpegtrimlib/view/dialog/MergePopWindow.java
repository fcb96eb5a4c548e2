/*
 * Shows a full-screen popup with a wave progress view, a percentage label and five images that fly
 * out with staggered fade animations, plus a back button whose click handling is set up here. The
 * constructor inflates the layout, starts the animations in initView and wraps everything in a
 * CustomPopWindow. Callers then show it with showAtLocation, feed it setProgress values and close
 * it with dismiss. showBackDialog builds a separate confirmation dialog, which dismiss also closes
 * if it is still open.
 */
package com.prisario.ffmpegtrimlib.view.dialog;

import app.util.AppUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.f0_2;

import tool.music.ringtonemaker.R;
import com.prisario.ffmpegtrimlib.view.DynamicWave;

public class MergePopWindow {

    private final Context mContext;
    private final CustomPopWindow mMergePopWindow;
    /**
     * Package-private with no getter here; it is assigned only through setOnCancelMergeListener.
     */
    MergePopWindow$OnOperationListener mOnOperationListener;
    private DynamicWave mDynamicWave;
    private TextView mProgressText;
    /**
     * Holds only the dialog from the latest showBackDialog call and stays null until the first
     * call, which is why dismiss checks it.
     */
    AlertDialog mCancelDialog;
    /**
     * Screen centre in pixels, x at index 0 and y at index 1, filled in initView before the
     * animation targets are computed.
     */
    private final int[] waveLocation = new int[2];

    @SuppressLint("InflateParams")
    public MergePopWindow(Context context) {
        mContext = context;
        View mMergeLayout = LayoutInflater.from(mContext).inflate(R.layout.vt_murge_video_aimation_layout, null);
        initView(mMergeLayout);
        AppCompatImageView mBack = mMergeLayout.findViewById(R.id.murge_back);
        // Below API 23 (M) the back button's top margin is replaced with f0_2.d(mContext, 26);
        // newer versions keep the margin from the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBack.getLayoutParams();
            layoutParams.topMargin = f0_2.d(mContext, 26);
            mBack.setLayoutParams(layoutParams);
        }

        mBack.setOnClickListener(new MergePopWindow$1(this));

        // Per the builder settings, the popup fills the parent in both directions, is not
        // focusable and dims the background to 0.5 alpha.
        mMergePopWindow = new CustomPopWindow$PopupWindowBuilder(mContext)
                .setView(mMergeLayout)
                .enableBackgroundDark(true)
                .setFocusable(false)
                .setBgDarkAlpha(0.5f)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setShowStatusBar(false)
                .create();
    }

    private void initView(View view) {
        mDynamicWave = view.findViewById(R.id.wave_view);
        mProgressText = view.findViewById(R.id.txt_progress);
        AppCompatImageView mImgView1 = view.findViewById(R.id.img_one_left);
        AppCompatImageView mImgView2 = view.findViewById(R.id.img_one_right);
        AppCompatImageView mImgView3 = view.findViewById(R.id.img_two_left);
        AppCompatImageView mImgView4 = view.findViewById(R.id.img_two_right);
        AppCompatImageView mImgView5 = view.findViewById(R.id.img_three_center);

        // Half the display width and height; e.g. a 1080×2340 display gives 540 and 1170.
        waveLocation[0] = AppUtils.getDisplayMetrics(mContext).widthPixels / 2;
        waveLocation[1] = AppUtils.getDisplayMetrics(mContext).heightPixels / 2;

        // Left and right images get mirrored x targets: the centre x minus an offset for one and
        // its negation for the other. Each pair lands lower and starts later than the previous
        // one, with delays of 0, 1000 and 2000 ms. The centre image moves only vertically.
        handleAnimate(mImgView1, waveLocation[0] - f0_2.d(mContext, 78), f0_2.d(mContext, 172), 0);
        handleAnimate(mImgView2, -waveLocation[0] + f0_2.d(mContext, 78), f0_2.d(mContext, 172), 0);
        handleAnimate(mImgView3, waveLocation[0] - f0_2.d(mContext, 94), f0_2.d(mContext, 223), 1000);
        handleAnimate(mImgView4, -waveLocation[0] + f0_2.d(mContext, 94), f0_2.d(mContext, 223), 1000);
        handleAnimate(mImgView5, 0, f0_2.d(mContext, 274), 2000);
    }

    /**
     * Despite their names, startX and startY are the end translations, and every view starts at
     * translation 0. All three animators last 800 ms and run together after mStartDelay. X moves
     * linearly, y accelerates, and alpha rises to 0.98 and falls back to 0, so the view is
     * invisible at both ends.
     */
    private void handleAnimate(View view, int startX, int startY, long mStartDelay) {
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, "translationX", 0, startX);
        objectAnimatorX.setDuration(800);
        objectAnimatorX.setInterpolator(new LinearInterpolator());

        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "translationY", 0, startY);
        objectAnimatorY.setDuration(800);
        objectAnimatorY.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator objectAnimatorA = ObjectAnimator.ofFloat(view, "alpha", 0f, 0.98f, 0f);
        objectAnimatorA.setDuration(800);
        objectAnimatorA.setInterpolator(new LinearInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.play(objectAnimatorX).with(objectAnimatorY).with(objectAnimatorA);
        set.setStartDelay(mStartDelay);
        // The listener receives the set and its delay; what it does on animation events lives in
        // MergePopWindow$2.
        set.addListener(new MergePopWindow$2(this, set, mStartDelay));
        set.start();
    }

    /**
     * Closes the popup first, then any confirmation dialog still showing, so no dialog outlives
     * the popup.
     */
    public void dismiss() {
        mMergePopWindow.dismiss();
        if (mCancelDialog != null && mCancelDialog.isShowing()) {
            mCancelDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mMergePopWindow != null && mMergePopWindow.getPopupWindow().isShowing();
    }

    public void setOnCancelMergeListener(MergePopWindow$OnOperationListener operationListener) {
        mOnOperationListener = operationListener;
    }

    @SuppressLint("SetTextI18n")
    public void setProgress(int progress) {
        mProgressText.setText(progress + "%");
        mDynamicWave.updateProgress(progress);
    }

    public void showAtLocation(View parent) {
        // Anchors at the bottom of the parent's window, offset by the negative status bar height.
        mMergePopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, -AppUtils.getStatusBarHeight(mContext));
    }


    /**
     * Each call inflates a new layout and overwrites mCancelDialog, so dismiss reaches only the
     * most recently created dialog. The message is replaced with the export-stop string, and the
     * ok and cancel clicks go to MergePopWindow$3 and $4.
     */
    public void showBackDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vt_dialog_save_draft_layout, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Dialog_Alert);
        TextView ok = view.findViewById(R.id.ok);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView tvmes = view.findViewById(R.id.message);
        tvmes.setText(mContext.getResources().getString(R.string.vt_export_stop));
        builder.setView(view);
        mCancelDialog = builder.create();
        ok.setOnClickListener(new MergePopWindow$3(this));
        cancel.setOnClickListener(new MergePopWindow$4(this));
        mCancelDialog.show();
    }
}
