/**
 * The backup service refused an upload because it is busy or the quota is used up.
 */
public class ServerBusyException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so callers of uploadChunks must handle it; AppConfig.notifyServerBusy logs such a
     * refusal.
     */
    public ServerBusyException() {
        super("The backup service is busy");
    }
}
