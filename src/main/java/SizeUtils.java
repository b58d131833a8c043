/**
 * Converts the sizes that the service sends.
 */
public final class SizeUtils {

    private SizeUtils() {
    }

    /**
     * @param quota an account quota in Settings.Storage.SizeUnit units
     * @return the quota in bytes
     */
    public static long convertQuota(long quota) {
        // For example, 5 gives 5368709120. Above 8589934591 units the product overflows long
        // without any error.
        return quota * Settings.Storage.SizeUnit.UNIT.getBytes();
    }
}
