package events;

import com.prisario.ringtone.download.Category;

/**
 * A category was read from the online category list (posted for "Most Download").
 */
public final class CategoryEvent {
    private final Category category;

    public CategoryEvent(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }
}
