package record;

import app.giftstore.GiftDatabase;

import java.util.ArrayList;

/**
 * The game wall's records, kept in the gift database under their own kind.
 */
public final class GiftRecordDao {
    private static final GiftRecordDao instance = new GiftRecordDao();

    private GiftRecordDao() {
    }

    public static GiftRecordDao getInstance() {
        return instance;
    }

    public int countGifts(String version) {
        return GiftDatabase.getInstance().count(GiftDatabase.KIND_GAME, version);
    }

    public void insertGifts(ArrayList gifts) {
        GiftDatabase.getInstance().insert(GiftDatabase.KIND_GAME, gifts);
    }
}
