/*
 * STAND-IN for the service's file-system browser, part of StandInServer: a TCP port that speaks
 * the line protocol at the end of ../shared/gateway.md over the storage of StandInStorage. A
 * client sends its account key and user name, then commands; each answer ends with "." CRLF.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StandInFileSystemBrowser {

    private static final Logger LOGGER = LogManager.getLogger(StandInFileSystemBrowser.class);

    private static final String CRLF = "\r\n";

    private final StandInStorage storage;
    private final ServerSocket serverSocket;

    public StandInFileSystemBrowser(StandInStorage storage, String host, int port) throws IOException {
        this.storage = storage;
        this.serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(host, port));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = serverSocket.accept();
                    Thread session = new Thread(() -> serve(client), "stand-in browser session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException ex) {
                    LOGGER.debug("Browser stopped accepting", ex);
                }
            }
        }, "stand-in browser");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket client) {
        try (Socket socket = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = socket.getOutputStream();
            Path account = storage.accountFolder(in.readLine());
            String username = in.readLine();
            LOGGER.info("Browser session of " + username);
            Path machine = null;
            String command;
            while ((command = in.readLine()) != null) {
                String[] nameAndArgument = command.split(" ", 2);
                String argument = nameAndArgument.length > 1 ? nameAndArgument[1] : "";
                String answer;
                switch (nameAndArgument[0]) {
                    case "set_current_machine":
                        machine = account.resolve(argument);
                        answer = argument;
                        break;
                    case "ne_lsc":
                        answer = lines(entries(account.resolve(argument.replaceFirst("^/+", "")), false));
                        break;
                    case "get_tree_contents":
                        answer = lines(entries(account.resolve(argument.replaceFirst("^/+", "")), true));
                        break;
                    case "find":
                        answer = lines(machine == null ? List.of() : entries(machine, true).stream()
                                .filter(path -> !path.endsWith("/") && path.substring(path.lastIndexOf('/') + 1).contains(argument))
                                .collect(Collectors.toList()));
                        break;
                    default:
                        answer = "";
                }
                out.write((answer + "." + CRLF).getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException ex) {
            LOGGER.warn("Browser session failed", ex);
        }
    }

    private static String lines(List<String> entries) {
        return entries.stream().map(entry -> entry + CRLF).collect(Collectors.joining());
    }

    /**
     * The entries in the folder, or below it all, as paths from the folder on; folders end in "/".
     */
    private static List<String> entries(Path folder, boolean wholeTree) throws IOException {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> tree = wholeTree ? Files.walk(folder).skip(1) : StandInStorage.list(folder).stream()) {
            return tree.sorted()
                    .map(path -> StandInStorage.separators(folder.relativize(path)) + (Files.isDirectory(path) ? "/" : ""))
                    .collect(Collectors.toList());
        }
    }
}
