package app.language;

/**
 * Tells whether the user chose English over the system language.
 */
public interface LanguageChecker {
    boolean isEnglish();
}
