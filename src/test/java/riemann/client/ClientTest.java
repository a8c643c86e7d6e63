/*
 * Tests Clojure proxies of AbstractRiemannClient against an EventServer on port 5555. client()
 * builds a proxy from override forms and eval() runs them in namespace riemann.client. Overrides
 * write their arguments to the static field seen through set!, so Java assertions can inspect
 * them. The server is started once for the class, and its event list is cleared before each test.
 * The field c is connected before each test and disconnected after it. connection() closes the
 * server and then opens a new one, so later tests still have a server to reach.
 */
package riemann.client;

import static org.junit.Assert.*;

import clojure.java.api.Clojure;
import clojure.lang.IFn;
import clojure.lang.RT;
import com.aphyr.riemann.Proto;
import com.aphyr.riemann.client.AbstractRiemannClient;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.*;
import riemann.client.proxy$com.aphyr.riemann.client.AbstractRiemannClient$ff19274a;
import standin.EventServer;

public class ClientTest {
    static EventServer server;
    public static Object seen;
    /**
     * JUnit makes a new instance for each test method, so each test starts with a fresh proxy that
     * has no overrides.
     */
    AbstractRiemannClient c = client("");

    // Evaluates forms in namespace riemann.client, where proxy loads the first commit's class.
    static Object eval(String forms) {
        // load-string returns the value of the last form, and the leading ns form lets that form
        // name AbstractRiemannClient without its package.
        return Clojure.var("clojure.core", "load-string").invoke(
                "(ns riemann.client (:import [com.aphyr.riemann.client AbstractRiemannClient])) " + forms);
    }

    static AbstractRiemannClient client(String overrides) {
        // With empty overrides, every call goes to the base class.
        return (AbstractRiemannClient) eval("(proxy [AbstractRiemannClient] [] " + overrides + ")");
    }

    static Proto.Event event(String service) {
        Proto.Event event = new Proto.Event();
        event.service = service;
        return event;
    }

    static List<String> services(List<Proto.Event> events) {
        return events.stream().map(e -> e.service).collect(Collectors.toList());
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new EventServer(5555);
    }

    @Before
    public void connect() {
        // Clearing the events keeps index checks such as events.get(4) in sending() tied to the
        // current test's own sends.
        server.events.clear();
        c.connect();
    }

    @After
    public void disconnect() {
        c.disconnect();
    }

    @Test
    public void overrideTableAndResults() {
        assertSame(AbstractRiemannClient$ff19274a.class, c.getClass());
        c = client("(toString [] \"a\") (hashCode [] 7)");
        ((IFn) eval("#(update-proxy % {\"toString\" (fn [_] \"b\")})")).invoke(c);
        assertEquals("b7", c.toString() + c.hashCode());
        // init-proxy replaces the whole table, which drops hashCode, and a nil entry makes
        // toString fall back to Object's class-name@hash form.
        assertEquals(RT.map("toString", null), ((IFn) eval("#(proxy-mappings (init-proxy % {\"toString\" nil}))")).invoke(c));
        assertTrue(c.toString().startsWith(AbstractRiemannClient$ff19274a.class.getName() + "@"));
        // The override returns the long 2147483648, and the test expects it to wrap to
        // Integer.MIN_VALUE as an int.
        assertEquals(Integer.MIN_VALUE, client("(hashCode [] (inc Integer/MAX_VALUE))").hashCode());
        // A nil result for a boolean return type cannot be unboxed, so the call throws.
        assertThrows(NullPointerException.class, () -> client("(isConnected [] nil)").isConnected());
        assertThrows(NullPointerException.class, () -> client("(equals [o] nil)").equals(c));
    }

    @Test
    public void sharedKeysAndBoxing() {
        // One fn per method name serves all overloads: the variadic every receives any arity, and
        // the nil it returns stands for the ScheduledFuture.
        c = client("(sendEvents [es] (set! riemann.client.ClientTest/seen es))"
                + " (every [& args] (set! riemann.client.ClientTest/seen args) nil)");
        Proto.Event[] array = {};
        c.sendEvents(array);
        // assertSame shows that the array overload reaches the override with the caller's own
        // array.
        assertSame(array, seen);
        c.sendEvents(List.of());
        assertEquals(List.of(), seen);
        c.every(3, 4, () -> { });
        // The overload every(long, long, Runnable) is chosen, so the ints 3 and 4 arrive boxed as
        // Long.
        assertEquals(List.of(3L, 4L), ((List<?>) seen).subList(0, 2));
    }

    @Test
    public void sending() {
        // Each send path below adds one event, and each one waits for the server's answer, so the
        // services read back as "a" to "f" in order.
        c.sendEvents(List.of(event("a")));
        c.sendEvents(new Proto.Event[] {event("b")});
        assertTrue(c.sendEventsWithAck(List.of(event("c"))));
        // @ works because IPromise is an IDeref, and it waits for the answer before .ok is read.
        assertEquals(true, ((IFn) eval("#(.ok @(.aSendEventsWithAck %1 %2))")).invoke(c, List.of(event("d"))));
        c.event().service("e").metric(0.5).send();
        c.sendException("f", new IllegalStateException("boom"));
        assertEquals(List.of("a", "b", "c", "d", "e", "f"), services(server.events));
        assertEquals(0.5, server.events.get(4).metric, 0);
        Proto.Event e = server.events.get(5);
        // sendException sets state to "error" and description to the Throwable's toString.
        assertEquals("error java.lang.IllegalStateException: boom", e.state + " " + e.description);
    }

    @Test
    public void messageExchangeAndQuery() {
        Proto.Msg message = new Proto.Msg();
        message.events.add(event("x"));
        // The server stores the events of all three sends, which accounts for three "x" events.
        assertTrue(c.sendRecvMessage(message).ok && c.aSendRecvMessage(message).deref().ok
                && c.aSendMaybeRecvMessage(message).deref().ok);
        c.sendEvents(List.of(event("y")));
        assertEquals(List.of("x", "x", "x"), services(c.query("service = \"x\"")));
        // The server accepts only "true" or service = "...", so it rejects this query, and the
        // error it returns carries the query text.
        Exception e = assertThrows(IllegalArgumentException.class, () -> c.query("metric > 1"));
        assertTrue(e.getMessage().contains("metric > 1"));
        // The base query sends through this, so it uses the override of sendRecvMessage.
        c = client("(sendRecvMessage [m] (set! (.-query m) \"true\") (proxy-super sendRecvMessage m))");
        // The new proxy starts unconnected.
        c.connect();
        // The override rewrites the query to "true", so the result is all stored events: three "x"
        // plus "y", which is 4.
        assertEquals(4, c.query("metric > 1").size());
    }

    @Test
    public void connection() throws Exception {
        c.disconnect();
        assertFalse(c.isConnected());
        // Sending while disconnected fails before any I/O.
        assertThrows(IllegalStateException.class, () -> c.sendEvents(List.of()));
        c.reconnect();
        // An empty list still gets ok, because the server answers every message.
        assertTrue(c.isConnected() && c.sendEventsWithAck(List.of()));
        c.disconnect();
        server.close();
        // With the server closed, the socket connect fails, and the stub wraps that failure as
        // UncheckedIOException.
        assertThrows(UncheckedIOException.class, c::connect);
        server = new EventServer(5555);
    }

    @Test
    public void scheduling() throws Exception {
        CountDownLatch runs = new CountDownLatch(2), tasks = new CountDownLatch(2);
        c.every(10, TimeUnit.MILLISECONDS, runs::countDown);
        // The Task overload runs task.run(this), so the client handed to the task is c itself.
        c.every(0, 10, TimeUnit.MILLISECONDS, client -> {
            if (client == c)
                tasks.countDown();
        });
        // Each latch needs two runs at a 10 ms rate and is given up to 5 seconds.
        assertTrue(runs.await(5, TimeUnit.SECONDS) && tasks.await(5, TimeUnit.SECONDS));
    }
}
