import com.securitycoverage.behavior.settings.ISetting;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.securitycoverage.model.MachineInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileSystemBrowserClient implements FileSystemBrowser {
  private static final Logger LOGGER = LogManager.getLogger(FileSystemBrowserClient.class);

  /**
   * Each read pulls at most this many bytes. An answer can span several reads, and the terminator
   * check runs after each one.
   */
  private static final int answerBufferSize = 2550;
  /**
   * Code point U+FFFD. The JDK's UTF-8 decoder emits it for malformed input, so finding it means
   * the bytes were not valid UTF-8.
   */
  private static final int replacementChar = 65533; //In Utf8, the replacement char is 239, 191, 189

  private Socket socket;
  private InputStream inputStream;
  private OutputStream outputStream;

  @Override
  public synchronized void connect(final ISetting serverFilesystemBrowserHost, final ISetting serverFileSystemBrowserPort, final ISetting accountUsername,
    final ISetting accountKey) {

    // Already connected, so this call does nothing. Call disconnect first to reconnect with other
    // settings.
    if(socket != null) {
      return;
    }

    try {
      socket = new Socket();
      socket.connect(new InetSocketAddress(serverFilesystemBrowserHost.getValue(), serverFileSystemBrowserPort.intValue()));
      inputStream = socket.getInputStream();
      outputStream = socket.getOutputStream();
      socket.setSendBufferSize(BackendProtocol.ProtocolCommands.BUFFER_SIZE);
      socket.setReceiveBufferSize(BackendProtocol.ProtocolCommands.BUFFER_SIZE);
      socket.setKeepAlive(true);
      // The server expects the key first and then the username, each as its own CRLF-terminated
      // line.
      send(accountKey.getValue());
      send(accountUsername.getValue());
    } catch (IOException ex) {
      // Clearing the socket leaves the client disconnected, and the request methods then return
      // null instead of writing to a half-open stream.
      socket = null;
      LOGGER.error("Could not connect to Server Filesystem Browser: " + serverFilesystemBrowserHost.getValue(), ex);
    }
  }

  @Override
  public synchronized String findInFolder(final String needle, final MachineInfo haystack) {
    if(needle == null || needle.isEmpty()) {
      throw new IllegalArgumentException("The needle can't be null or empty");
    }

    if(!haystack.isDevice()) {
      throw new IllegalArgumentException("The haystack must be a device");
    }

    // Returns null when not connected. This runs after the argument checks, so bad arguments still
    // throw even while disconnected.
    if(socket == null) {
      return null;
    }

    try {
      send(BackendProtocol.ProtocolCommands.SET_CURRENT_MACHINE_COMMAND + haystack.getServerName());

      // The server echoes the machine name once it has been selected
      if(!haystack.getServerName().equals(readAnswer())) {
        throw new IllegalStateException("set_current_machine did not work");
      }

      send(BackendProtocol.ProtocolCommands.FIND_COMMAND + needle);
      String answer = readAnswer();
      LOGGER.trace("Find Answer: {}", answer);
      return answer;
    } catch (IOException ex) {
      LOGGER.warn("IO Exception while searching folder contents. Disconnecting. ", ex);
      // After an IO failure the stream position is unknown, so the connection is dropped rather
      // than reused.
      disconnect();
    }
    return null;
  }

  /**
   * This function will list the contents of a folder remotely stored.
   * @param remotePath The path of the folder.
   * @return The answer of the server, or null if not connected or the request failed.
   */
  @Override
  public synchronized String listFolderContents(final String remotePath) {
    if(socket == null) {
      return null;
    }

    try {
      send(BackendProtocol.ProtocolCommands.LS + remotePath);
      String answer = readAnswer();
      LOGGER.trace("List Folder Contents Answer: {}", answer);
      return answer;
    } catch (IOException ex) {
      LOGGER.warn("IO Exception while listing folder contents. Disconnecting. ", ex);
      disconnect();
    }

    return null;
  }

  /**
   * This function will list the contents of the tree under a remotely stored folder.
   * @param remotePath The path of the folder.
   * @return The answer of the server, or null if not connected or the request failed.
   */
  @Override
  public synchronized String getTreeContents(final String remotePath) {
    if(socket == null) {
      return null;
    }

    try {
      send(BackendProtocol.ProtocolCommands.GET_TREE_CONTENTS_COMMAND + remotePath);
      String answer = readAnswer();
      LOGGER.trace("Get Tree Contents Answer: {}", answer);
      return answer;
    } catch (IOException ex) {
      LOGGER.warn("IO Exception while searching folder contents. Disconnecting. ", ex);
      disconnect();
    }
    return null;
  }

  @Override
  public void disconnect() {
    try {
      if(socket != null) {
        socket.close();
      }
    } catch (IOException ex) {
      LOGGER.catching(ex);
    }  finally {
      socket = null;
    }
  }

  private synchronized void send(final String message) throws IOException {
    LOGGER.trace("Send to File System Browser: {}", message);
    // Commands are sent as UTF-8, the encoding that answers are first decoded with.
    outputStream.write(message.getBytes(BackendProtocol.CHARSET_NAME));
    outputStream.write(BackendProtocol.ProtocolCommands.CRLF.getBytes());
  }

  // Reads until the answer terminator ".\r\n" arrives, then strips the terminator. A stream that
  // ends before it throws EOFException.
  private synchronized String readAnswer() throws IOException {
    LOGGER.trace("Waiting for File System Browser answer");
    ByteArrayOutputStream answerBytes = new ByteArrayOutputStream();
    while(true) {

      // The bytes are collected and decoded once at the end, so a multi-byte UTF-8 character split
      // across two reads decodes whole.
      byte[] buffer = new byte[answerBufferSize];

      int bytesRead = inputStream.read(buffer);

      if(bytesRead == -1) {
        throw new EOFException("The stream ended before the answer terminator");
      }

      // InputStream.read on a non-empty buffer blocks rather than return 0. This branch is only a
      // guard.
      if(bytesRead <= 0) {
        continue;
      }

      answerBytes.write(buffer, 0, bytesRead);

      if(answerBytes.toString("iso8859-1").endsWith(BackendProtocol.ProtocolCommands.END_OF_RESPONSE)) {
        break;
      }
    }

    String answer = decodeAnswer(answerBytes.toByteArray(), 0, answerBytes.size() - BackendProtocol.ProtocolCommands.END_OF_RESPONSE.length());
    LOGGER.trace("Receive from File System Browser: {}", answer);

    return answer;
  }

  // Decodes as UTF-8, falling back to ISO-8859-1 when the bytes are not valid UTF-8
  public static String decodeAnswer(final byte[] buffer, final int start, final int len) throws UnsupportedEncodingException {
    // Example: the bytes 0xC3 0xA9 decode to "é". A lone 0xE9 is invalid UTF-8, so it yields
    // U+FFFD and is re-decoded as ISO-8859-1 "é".
    String utf8String = new String(buffer, start, len, BackendProtocol.CHARSET_NAME);

    // A genuine U+FFFD sent by the server also triggers the fallback, because it cannot be told
    // apart from a decode error.
    if(utf8String.contains(new String(new int[] {replacementChar}, 0, 1))) {
      return new String(buffer, start, len, "iso8859-1");
    } else {
      return utf8String;
    }
  }
}
