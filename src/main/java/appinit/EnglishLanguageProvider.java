/*
 * Answers the language check from the saved "use_english" preference, and reports false when that
 * key was never written.
 */
package appinit;

import app.language.LanguageChecker;
import app.ringtone.util.AppPreferences;

final class EnglishLanguageProvider implements
        LanguageChecker
{
    @Override
    public final boolean isEnglish()
    {
        AppPreferences preferences =
                AppPreferences.getInstance2();
        return preferences.getBoolean("use_english", false);
    }
}
