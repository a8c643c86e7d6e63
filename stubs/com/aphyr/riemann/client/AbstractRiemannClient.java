// Stand-in for the client library's base client: a serialized Proto.Msg each way over TCP to an event
// server on localhost:5555. Methods call one another through this, so an override is what the rest use.
package com.aphyr.riemann.client;

import com.aphyr.riemann.Proto;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class AbstractRiemannClient {
    private Socket socket;
    private ObjectOutputStream out;
    private ObjectInputStream in;
    private RiemannScheduler scheduler;

    public synchronized void connect() {
        try {
            // The address is fixed in this stub, unlike the library's client, which connects to
            // the server address it was built with.
            socket = new Socket("localhost", 5555);
            out = new ObjectOutputStream(socket.getOutputStream());
            // The peer's input stream waits for this header before it opens.
            out.flush();
            in = new ObjectInputStream(socket.getInputStream());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    public synchronized void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void disconnect() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public synchronized Proto.Msg sendRecvMessage(Proto.Msg message) {
        if (!isConnected())
            throw new IllegalStateException("not connected");
        try {
            out.writeObject(message);
            // Sends a changed message anew, not as a back-reference.
            out.reset();
            out.flush();
            return (Proto.Msg) in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Proto.Msg sendMaybeRecvMessage(Proto.Msg message) {
        // Over TCP the server answers every message.
        return sendRecvMessage(message);
    }

    public IPromise aSendRecvMessage(Proto.Msg message) {
        return CompletableFuture.supplyAsync(() -> sendRecvMessage(message))::join;
    }

    public IPromise aSendMaybeRecvMessage(Proto.Msg message) {
        return CompletableFuture.supplyAsync(() -> sendMaybeRecvMessage(message))::join;
    }

    private static Proto.Msg message(List events) {
        Proto.Msg message = new Proto.Msg();
        message.events = new ArrayList<>(events);
        return message;
    }

    public void sendEvents(List events) {
        sendMaybeRecvMessage(message(events));
    }

    public void sendEvents(Proto.Event[] events) {
        sendEvents(Arrays.asList(events));
    }

    public Boolean sendEventsWithAck(List events) {
        return sendRecvMessage(message(events)).ok;
    }

    public Boolean sendEventsWithAck(Proto.Event[] events) {
        return sendEventsWithAck(Arrays.asList(events));
    }

    public IPromise aSendEventsWithAck(List events) {
        return aSendRecvMessage(message(events));
    }

    public IPromise aSendEventsWithAck(Proto.Event[] events) {
        return aSendEventsWithAck(Arrays.asList(events));
    }

    public List query(String query) {
        Proto.Msg message = new Proto.Msg();
        message.query = query;
        Proto.Msg answer = sendRecvMessage(message);
        if (!answer.ok)
            throw new IllegalArgumentException(answer.error);
        return answer.events;
    }

    public void sendException(String service, Throwable t) {
        event().service(service).state("error").description(t.toString()).send();
    }

    public EventDSL event() {
        return new EventDSL(this);
    }

    public synchronized RiemannScheduler scheduler() {
        if (scheduler == null)
            scheduler = new RiemannScheduler();
        return scheduler;
    }

    public ScheduledFuture every(long delay, long interval, TimeUnit unit, Runnable task) {
        return scheduler().every(delay, interval, unit, task);
    }

    public ScheduledFuture every(long delay, long interval, Runnable task) {
        return every(delay, interval, TimeUnit.SECONDS, task);
    }

    public ScheduledFuture every(long delay, TimeUnit unit, Runnable task) {
        return every(delay, delay, unit, task);
    }

    public ScheduledFuture every(long delay, Runnable task) {
        return every(delay, delay, task);
    }

    public ScheduledFuture every(long delay, long interval, TimeUnit unit, RiemannScheduler.Task task) {
        return every(delay, interval, unit, () -> task.run(this));
    }

    public ScheduledFuture every(long delay, long interval, RiemannScheduler.Task task) {
        return every(delay, interval, TimeUnit.SECONDS, task);
    }

    public ScheduledFuture every(long delay, TimeUnit unit, RiemannScheduler.Task task) {
        return every(delay, delay, unit, task);
    }

    public ScheduledFuture every(long delay, RiemannScheduler.Task task) {
        return every(delay, delay, task);
    }
}
