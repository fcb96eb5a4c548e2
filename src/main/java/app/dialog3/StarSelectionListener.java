package app.dialog3;

/**
 * Told which star (0 to 4) the user picked.
 */
public interface StarSelectionListener {
    void applyRating(int index);
}
