/*
 * Lets each overridden Riemann client method be replaced at runtime by a Clojure function, falling
 * back to the AbstractRiemannClient implementation when none is bound. Every override looks up its
 * own method name in fnMap with RT.get and, if a function is found, invokes it with the receiver
 * first, then the original arguments. Long arguments are boxed with Numbers.num, and results are
 * cast to the declared return type. The map is installed with __initClojureFnMappings and can
 * later be merged with __updateClojureFnMappings, and overloads with the same name share one
 * function.
 */
package riemann.client.proxy$com.aphyr.riemann.client;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.Numbers;
import clojure.lang.RT;

import com.aphyr.riemann.Proto;
import com.aphyr.riemann.client.AbstractRiemannClient;
import com.aphyr.riemann.client.EventDSL;
import com.aphyr.riemann.client.IPromise;
import com.aphyr.riemann.client.RiemannScheduler;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Proxy base class straight from clojure itself
 */
public class AbstractRiemannClient$ff19274a extends AbstractRiemannClient implements IProxy {
    /**
     * Volatile so a map installed or merged on one thread is seen by callers on other threads, and
     * each override reads it only once per call.
     */
    private volatile IPersistentMap fnMap;

    /**
     * Replaces the whole mapping, so any method whose name is missing from m goes back to the
     * superclass behaviour.
     */
    public void __initClojureFnMappings(IPersistentMap m) {
        fnMap = m;
    }

    /**
     * Merges m into the current map, with m's entries winning, so {"flush" f} updated with
     * {"flush" g, "connect" h} yields flush→g and connect→h. fnMap must already be set, since a
     * null field here throws NullPointerException.
     */
    public void __updateClojureFnMappings(IPersistentMap m) {
        fnMap = (IPersistentMap) fnMap.cons(m);
    }

    public IPersistentMap __getClojureFnMappings() {
        return fnMap;
    }

    /**
     * The List and Proto.Event[] overloads share the key "sendEvents", so a bound function may
     * receive either a List or an array as its second argument.
     */
    public void sendEvents(List events) {

        // The receiver is passed as the first argument so the bound function can call back into
        // this client.
        Object f = RT.get(fnMap, "sendEvents");
        if (f != null)
            ((IFn) f).invoke(this, events);
        else
            super.sendEvents(events);
    }

    public ScheduledFuture every(long delay, RiemannScheduler.Task task) {
        // All eight every overloads share the single key "every", so one function must accept each
        // arity used here: (this, delay, task), (this, delay, unit, task), (this, delay, interval,
        // task) and (this, delay, interval, unit, task). The task may be a RiemannScheduler$Task
        // or a plain Runnable, so the function has to dispatch on argument count and types.
        Object f = RT.get(fnMap, "every");
        // A delay of 5000 is boxed by Numbers.num into a Long before the call.
        return (f != null) ? (ScheduledFuture) ((IFn) f).invoke(this, Numbers.num(delay), task) : super.every(delay, task);
    }

    public Boolean sendEventsWithAck(Proto.Event[] events) {
        Object f = RT.get(fnMap, "sendEventsWithAck");
        // The function's result is cast directly, so it must return a Boolean or nil, and any
        // other type raises ClassCastException.
        return (f != null) ? (Boolean) ((IFn) f).invoke(this, events) : super.sendEventsWithAck(events);
    }

    public ScheduledFuture every(long delay, TimeUnit unit, Runnable task) {
        Object f = RT.get(fnMap, "every");
        return (f != null) ? (ScheduledFuture) ((IFn) f).invoke(this, Numbers.num(delay), unit, task) : super.every(delay, unit, task);
    }

    public Boolean sendEventsWithAck(List events) {
        Object f = RT.get(fnMap, "sendEventsWithAck");
        return (f != null) ? (Boolean) ((IFn) f).invoke(this, events) : super.sendEventsWithAck(events);
    }

    public void sendEvents(Proto.Event[] events) {
        Object f = RT.get(fnMap, "sendEvents");
        if (f != null)
            ((IFn) f).invoke(this, events);
        else
            super.sendEvents(events);
    }

    /**
     * A bound function's return value is discarded for void methods such as this one.
     */
    public void disconnect() {
        Object f = RT.get(fnMap, "disconnect");
        if (f != null)
            ((IFn) f).invoke(this);
        else
            super.disconnect();
    }

    public int hashCode() {
        Object f = RT.get(fnMap, "hashCode");
        // The function must return a Number, and intValue keeps only the low 32 bits, so a Long of
        // 4294967303 becomes 7.
        return (f != null) ? ((Number) ((IFn) f).invoke(this)).intValue() : super.hashCode();
    }

    /**
     * The bound function must return a Proto.Msg or nil to pass the cast.
     */
    public Proto.Msg sendRecvMessage(Proto.Msg message) {
        Object f = RT.get(fnMap, "sendRecvMessage");
        return (f != null) ? (Proto.Msg) ((IFn) f).invoke(this, message) : super.sendRecvMessage(message);
    }

    public ScheduledFuture every(long delay, long interval, RiemannScheduler.Task task) {
        Object f = RT.get(fnMap, "every");
        return (f != null) ? (ScheduledFuture) ((IFn) f).invoke(this, Numbers.num(delay), Numbers.num(interval), task) : super.every(delay, interval, task);
    }

    public Proto.Msg sendMaybeRecvMessage(Proto.Msg message) {
        Object f = RT.get(fnMap, "sendMaybeRecvMessage");
        return (f != null) ? (Proto.Msg) ((IFn) f).invoke(this, message) : super.sendMaybeRecvMessage(message);
    }

    public void sendException(String string, Throwable t) {
        Object f = RT.get(fnMap, "sendException");
        if (f != null)
            ((IFn) f).invoke(this, string, t);
        else
            super.sendException(string, t);
    }

    public String toString() {
        Object f = RT.get(fnMap, "toString");
        // The result must be a String or nil, since it is cast rather than converted.
        return (f != null) ? (String) ((IFn) f).invoke(this) : super.toString();
    }

    public ScheduledFuture every(long delay, TimeUnit unit, RiemannScheduler.Task task) {
        Object f = RT.get(fnMap, "every");
        return (f != null) ? (ScheduledFuture) ((IFn) f).invoke(this, Numbers.num(delay), unit, task) : super.every(delay, unit, task);
    }

    public ScheduledFuture every(long delay, long interval, TimeUnit unit, RiemannScheduler.Task task) {
        Object f = RT.get(fnMap, "every");
        // This overload passes five arguments, the widest arity the shared "every" function must
        // accept.
        return (f != null) ? (ScheduledFuture) ((IFn) f).invoke(this, Numbers.num(delay), Numbers.num(interval), unit, task) : super.every(delay, interval, unit, task);
    }

    public void flush() {
        Object f = RT.get(fnMap, "flush");
        if (f != null)
            ((IFn) f).invoke(this);
        else
            super.flush();
    }

    public List query(String string) {
        Object f = RT.get(fnMap, "query");
        return (f != null) ? (List) ((IFn) f).invoke(this, string) : super.query(string);
    }

    public void connect() {
        Object f = RT.get(fnMap, "connect");
        if (f != null)
            ((IFn) f).invoke(this);
        else
            super.connect();
    }

    public ScheduledFuture every(long delay, long interval, TimeUnit unit, Runnable task) {
        Object f = RT.get(fnMap, "every");
        return (f != null) ? (ScheduledFuture) ((IFn) f).invoke(this, Numbers.num(delay), Numbers.num(interval), unit, task) : super.every(delay, interval, unit, task);
    }

    /**
     * The async variants expect the function to return an IPromise, which the caller then waits
     * on.
     */
    public IPromise aSendRecvMessage(Proto.Msg request) {
        Object f = RT.get(fnMap, "aSendRecvMessage");
        return (f != null) ? (IPromise) ((IFn) f).invoke(this, request) : super.aSendRecvMessage(request);
    }

    public void reconnect() {
        Object f = RT.get(fnMap, "reconnect");
        if (f != null)
            ((IFn) f).invoke(this);
        else
            super.reconnect();
    }

    public IPromise aSendEventsWithAck(Proto.Event[] events) {
        Object f = RT.get(fnMap, "aSendEventsWithAck");
        return (f != null) ? (IPromise) ((IFn) f).invoke(this, events) : super.aSendEventsWithAck(events);
    }

    public boolean equals(Object other) {
        Object f = RT.get(fnMap, "equals");
        // The result is unboxed with booleanValue, so a function returning nil throws
        // NullPointerException instead of yielding false.
        return (f != null) ? ((Boolean) ((IFn) f).invoke(this, other)).booleanValue() : super.equals(other);
    }

    public IPromise aSendMaybeRecvMessage(Proto.Msg request) {
        Object f = RT.get(fnMap, "aSendMaybeRecvMessage");
        return (f != null) ? (IPromise) ((IFn) f).invoke(this, request) : super.aSendMaybeRecvMessage(request);
    }

    public ScheduledFuture every(long delay, Runnable task) {
        Object f = RT.get(fnMap, "every");
        return (f != null) ? (ScheduledFuture) ((IFn) f).invoke(this, Numbers.num(delay), task) : super.every(delay, task);
    }

    public Object clone() throws CloneNotSupportedException {
        Object f = RT.get(fnMap, "clone");
        // The function's result is returned uncast, so any object type passes through.
        return (f != null) ? ((IFn) f).invoke(this) : super.clone();
    }

    public EventDSL event() {
        Object f = RT.get(fnMap, "event");
        return (f != null) ? (EventDSL) ((IFn) f).invoke(this) : super.event();
    }

    public IPromise aSendEventsWithAck(List events) {
        Object f = RT.get(fnMap, "aSendEventsWithAck");
        return (f != null) ? (IPromise) ((IFn) f).invoke(this, events) : super.aSendEventsWithAck(events);
    }

    /**
     * Overriding scheduler changes only what this method returns, and the every overloads still go
     * through their own "every" lookup or the superclass.
     */
    public RiemannScheduler scheduler() {
        Object f = RT.get(fnMap, "scheduler");
        return (f != null) ? (RiemannScheduler) ((IFn) f).invoke(this) : super.scheduler();
    }

    public boolean isConnected() {
        Object f = RT.get(fnMap, "isConnected");
        // As with equals, the function must return a non-null Boolean because the result is
        // unboxed.
        return (f != null) ? ((Boolean) ((IFn) f).invoke(this)).booleanValue() : super.isConnected();
    }

    /**
     * This overload calls the shared function with three arguments, and its task is a Runnable
     * rather than a RiemannScheduler.Task.
     */
    public ScheduledFuture every(long delay, long interval, Runnable task) {
        Object f = RT.get(fnMap, "every");
        return (f != null) ? (ScheduledFuture) ((IFn) f).invoke(this, Numbers.num(delay), Numbers.num(interval), task) : super.every(delay, interval, task);
    }
}
