// Stand-in for the event server that the client talks to: it keeps every event that it is sent and
// answers queries over them.
package standin;

import com.aphyr.riemann.Proto;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class EventServer {
    // `true` matches every event, `service = "name"` those of that service.
    private static final Pattern QUERY = Pattern.compile("true|service = \"(.*)\"");

    // Every event received, in arrival order.
    public final List<Proto.Event> events = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private final Thread acceptor;

    public EventServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor = start(this::accept);
    }

    private static Thread start(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                start(() -> serve(socket));
            }
        } catch (IOException e) {
            // close() ends the loop.
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            while (true) {
                out.writeObject(answer((Proto.Msg) in.readObject()));
                // Kept events go out again; reset sends them anew, not as back-references.
                out.reset();
                out.flush();
            }
        } catch (IOException | ClassNotFoundException e) {
            // The client has gone.
        }
    }

    private Proto.Msg answer(Proto.Msg message) {
        events.addAll(message.events);
        Proto.Msg answer = new Proto.Msg();
        answer.ok = true;
        if (message.query == null)
            return answer;
        Matcher query = QUERY.matcher(message.query);
        if (query.matches()) {
            String service = query.group(1);
            answer.events = events.stream().filter(e -> service == null || service.equals(e.service)).collect(Collectors.toList());
        } else {
            // Anything else, such as metric > 1, is refused by this stub, unlike Riemann's query
            // language, which accepts comparisons on metric.
            answer.ok = false;
            answer.error = "unsupported query: " + message.query;
        }
        return answer;
    }

    public void close() throws IOException, InterruptedException {
        server.close();
        // The port stays open until the blocked accept has returned.
        acceptor.join();
    }
}
