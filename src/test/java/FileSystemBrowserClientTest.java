/*
 * Exercises FileSystemBrowserClient over a socket, first against the browser that StandIn.SERVER
 * serves and then against a one-shot ServerSocket that sends its answer in two writes. Calls made
 * before connect or after disconnect return null rather than throwing. The static decodeAnswer is
 * also checked directly for its fallback from UTF-8 to Latin-1.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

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
        // Before connect, queries return null.
        assertNull(browser.getTreeContents("/laptop/docs"));
        browser.connect(info::getFsBrowserHost, info::getFsBrowserPort, () -> "user", () -> key);
        try {
            // Answers are CRLF-ended lines, folder names end in "/", and a listing covers one
            // level while the tree also includes the subfolders' entries.
            assertEquals("letter.txt\r\nold/\r\n", browser.listFolderContents("/laptop/docs"));
            assertEquals("letter.txt\r\nold/\r\nold/invoice.txt\r\n", browser.getTreeContents("/laptop/docs"));
            // Matches are given relative to the machine, starting at "docs/", and the search text
            // may be part of a name.
            assertEquals("docs/old/invoice.txt\r\n", browser.findInFolder("voice", new MachineInfo("laptop", true)));
            // An empty search text is refused with IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> browser.findInFolder("", new MachineInfo("laptop", true)));
        } finally {
            browser.disconnect();
        }
        assertNull(browser.listFolderContents("/laptop/docs"));
        assertNull(browser.findInFolder("voice", new MachineInfo("laptop", true)));
    }

    @Test
    void characterSplitBetweenTwoReadsIsReadWhole() throws Exception {
        // Port 0 picks a free port, with a backlog of one on the loopback address.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answering = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // The answering side reads three lines from the client before it writes.
                    in.readLine();
                    in.readLine();
                    in.readLine();
                    OutputStream out = socket.getOutputStream();
                    // The two bytes 0xc3 0xa9 make one UTF-8 character; the 300 ms pause lets the
                    // client read the first half on its own, so the client must hold the partial
                    // byte until the rest arrives.
                    out.write(new byte[] {'c', 'a', 'f', (byte) 0xc3});
                    out.flush();
                    Thread.sleep(300);
                    out.write(new byte[] {(byte) 0xa9, '.', '\r', '\n'});
                    out.flush();
                    // Waits for one more line from the client before the socket closes.
                    in.readLine();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            });
            answering.start();
            FileSystemBrowser browser = new FileSystemBrowserClient();
            browser.connect(() -> "localhost", () -> String.valueOf(server.getLocalPort()), () -> "user", () -> "key");
            // The answer ends at the "." line, which is not part of the result.
            assertEquals("caf\u00e9", browser.listFolderContents("/laptop"));
            browser.disconnect();
            answering.join();
        }
    }

    @Test
    void answerThatIsNotUtf8IsReadAsLatin1() throws Exception {
        // Bytes that form valid UTF-8 are decoded as UTF-8; the lone 0xe9 is not valid UTF-8, so
        // it falls back to Latin-1, and offset 1 with length 4 skips the leading 'x'.
        assertEquals("caf\u00e9", FileSystemBrowserClient.decodeAnswer(new byte[] {'c', 'a', 'f', (byte) 0xc3, (byte) 0xa9}, 0, 5));
        assertEquals("caf\u00e9", FileSystemBrowserClient.decodeAnswer(new byte[] {'x', 'c', 'a', 'f', (byte) 0xe9}, 1, 4));
    }
}
