import java.io.File;

/**
 * Handed in by the library's caller to restore downloaded backups.
 */
public interface FileDecryptor {

    /**
     * @return true when the file was an encrypted, compressed backup and was restored in place
     */
    boolean decrypt(File file);
}
