/*
 * connect takes host, port, user name and key as ISetting values, whose intValue can parse a port,
 * and disconnect ends the session. The three queries answer as plain strings.
 */
import com.securitycoverage.behavior.settings.ISetting;
import com.securitycoverage.model.MachineInfo;

/**
 * Browses the account's storage through the service's file-system browser.
 */
public interface FileSystemBrowser {

    void connect(ISetting serverFilesystemBrowserHost, ISetting serverFileSystemBrowserPort, ISetting accountUsername, ISetting accountKey);

    String findInFolder(String needle, MachineInfo haystack);

    String listFolderContents(String remotePath);

    String getTreeContents(String remotePath);

    void disconnect();
}
