/**
 * Follows the reading of a protected file. It is handed to PasswordEncryptor.decryptTo, which
 * reports nothing to it.
 */
public class DownloadListener {
}
