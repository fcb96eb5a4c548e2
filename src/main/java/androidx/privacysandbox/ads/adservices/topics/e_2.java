package androidx.privacysandbox.ads.adservices.topics;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Theme object: colours and backgrounds that views are skinned with. o()/p() tell a light theme
 * (dark text on light surfaces). The same base also serves as a result callback through q(int).
 */
public class e_2 {

    /** Screen background. */
    public ColorDrawable a() {
        return new ColorDrawable(o() ? -1 : -16777216);
    }

    /** Dialog background. */
    public ColorDrawable b() {
        return new ColorDrawable(o() ? -1 : -13421773);
    }

    /** Primary (title) text colour. */
    public int c() {
        return o() ? -553648128 : -1;
    }

    /** Secondary (message) text colour. */
    public int d() {
        return o() ? -1979711488 : -1275068417;
    }

    /** Divider colour. */
    public int e() {
        return o() ? 520093696 : 536870911;
    }

    /** Item pressed colour. */
    public int f() {
        return o() ? 855638016 : 872415231;
    }

    /** Popup background. */
    public Drawable h() {
        return b();
    }

    /** Theme (accent) colour. */
    public int j() {
        return -12075888;
    }

    /** Toolbar background. */
    public ColorDrawable k() {
        return new ColorDrawable(0);
    }

    /** Called when the theme is applied. */
    public void l() {
    }

    /** Colour of enabled action text. */
    public int m() {
        return j();
    }

    /** Light status bar. */
    public boolean o() {
        return false;
    }

    /** Light surfaces. */
    public boolean p() {
        return o();
    }

    /** Result callback. */
    public void q(int resultCode) {
    }

    public int getThemeColor() {
        return j();
    }

    public int getStyle() {
        return j();
    }

    public Drawable getDialogBackground() {
        return b();
    }
}
