/**
 * Handed in by the library's caller to follow a transfer and to cancel it.
 */
public interface ProgressMonitor {

    /**
     * Example's monitor always answers false, so its transfers run to the end.
     */
    boolean isCancelled();

    /**
     * Called after each block of a transfer.
     *
     * @param bytes the bytes of that block
     * @param type the direction of the transfer, or null when it is not told
     */
    void transferred(long bytes, ProgressType type);
}
