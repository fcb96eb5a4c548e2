package app.filter;

import com.prisario.appwall.GiftEntity;

import query.GiftConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts that can still be offered (not installed, not excluded) besides the given one, in list
 * order.
 */
public final class GiftList extends GiftConsumer {
    private final GiftEntity except;

    public GiftList(GiftEntity except) {
        this.except = except;
    }

    @Override
    public Object accept(List gifts) {
        ArrayList result = new ArrayList();
        for (Object item : gifts) {
            GiftEntity gift = (GiftEntity) item;
            if (!gift.equals(except) && !gift.isInstalled() && !gift.isExcluded()) {
                result.add(gift);
            }
        }
        return result;
    }
}
