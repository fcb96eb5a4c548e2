package events;

import com.prisario.ringtone.download.Category;

/**
 * A category was read from the online category list (posted for "Most Download").
 */
public final class CategoryEvent {
    public CategoryEvent(Category category) {
    }
}
