package androidx.work;

public final class c0_2 {
    private c0_2() {
    }

    /**
     * Encoder quality level (1 low, 2 medium, 3 high, 4 best) to a bitrate in kbps.
     */
    public static int a(int quality) {
        switch (quality) {
            case 1:
                return 96;
            case 3:
                return 192;
            case 4:
                return 320;
            default:
                return 128;
        }
    }

    public static String b(StringBuilder builder, String middle, String suffix) {
        builder.append(middle);
        builder.append(suffix);
        return builder.toString();
    }
}
