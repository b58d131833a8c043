import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.securitycoverage.model.BackendInfo;
import com.securitycoverage.model.MachineInfo;

/**
 * The FileSystemBrowser jobs through the stand-in's file-system browser.
 */
class FileSystemBrowserClientTest {

    @Test
    void browsesTheMachinesOfTheAccount() throws Exception {
        String key = StandIn.newKey();
        StandIn.upload(key, "laptop", "docs", "letter.txt", "dear".getBytes());
        StandIn.upload(key, "laptop", "docs/old", "invoice.txt", "paid".getBytes());
        BackendInfo info = new RegularBackend().fetchBackendInfo(key);

        FileSystemBrowser browser = new FileSystemBrowserClient();
        browser.connect(info::getFsBrowserHost, info::getFsBrowserPort, () -> "user", () -> key);
        try {
            assertEquals("letter.txt\r\nold/\r\n", browser.listFolderContents("/laptop/docs"));
            assertEquals("letter.txt\r\nold/\r\nold/invoice.txt\r\n", browser.getTreeContents("/laptop/docs"));
            assertEquals("docs/old/invoice.txt\r\n", browser.findInFolder("voice", new MachineInfo("laptop", true)));
            assertThrows(IllegalArgumentException.class, () -> browser.findInFolder("", new MachineInfo("laptop", true)));
        } finally {
            browser.disconnect();
        }
        assertNull(browser.listFolderContents("/laptop/docs"));
        assertNull(browser.findInFolder("voice", new MachineInfo("laptop", true)));
    }

    @Test
    void answerThatIsNotUtf8IsReadAsLatin1() throws Exception {
        assertEquals("caf\u00e9", FileSystemBrowserClient.decodeAnswer(new byte[] {'c', 'a', 'f', (byte) 0xc3, (byte) 0xa9}, 0, 5));
        assertEquals("caf\u00e9", FileSystemBrowserClient.decodeAnswer(new byte[] {'x', 'c', 'a', 'f', (byte) 0xe9}, 1, 4));
    }
}
