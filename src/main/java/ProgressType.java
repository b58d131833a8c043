/**
 * The direction of a transfer reported to a ProgressMonitor.
 */
public enum ProgressType {
    /**
     * Monitors may receive null in place of a direction.
     */
    UPLOAD,
    DOWNLOAD
}
