package app.guide;

import java.util.ArrayList;

/**
 * Receives the result of a permission guide (the request code and the refused permissions).
 */
public interface GuideHandler {
    void onGuideResult(int requestCode, ArrayList permissions);
}
