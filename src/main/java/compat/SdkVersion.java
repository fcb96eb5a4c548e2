/*
 * Reads Android's Build.VERSION.SDK_INT by reflection once, when the class loads. sdkInt stays
 * null off Android, on any lookup error, or when the value is not positive.
 */
package compat;

final class SdkVersion {
    public static final Integer sdkInt;

    static {
        Integer realBuild;
        try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            realBuild = value instanceof Integer ? (Integer) value : null;
        } catch (Throwable e) {
            realBuild = null;
        }

        sdkInt = realBuild != null && realBuild > 0 ? realBuild : null;
    }
}
