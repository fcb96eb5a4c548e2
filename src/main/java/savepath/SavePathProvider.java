package savepath;

/**
 * Where a downloaded file of the given url is stored.
 */
public interface SavePathProvider {
    String getSavePath(String url);
}
