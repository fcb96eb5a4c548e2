package app.platform;

/**
 * Platform operations that older runtimes may lack.
 */
public class PlatformSupport {
    public static final PlatformSupport instance = new PlatformSupport();

    public void addSuppressed(Throwable cause, Throwable exception) {
        cause.addSuppressed(exception);
    }
}
