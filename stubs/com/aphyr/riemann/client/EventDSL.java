// Stand-in for the client library's event builder: sets an event's fields and sends it.
package com.aphyr.riemann.client;

import com.aphyr.riemann.Proto;
import java.util.List;

public class EventDSL {
    private final AbstractRiemannClient client;
    private final Proto.Event event = new Proto.Event();

    public EventDSL(AbstractRiemannClient client) {
        this.client = client;
    }

    public EventDSL service(String service) {
        event.service = service;
        return this;
    }

    public EventDSL state(String state) {
        event.state = state;
        return this;
    }

    public EventDSL description(String description) {
        event.description = description;
        return this;
    }

    public EventDSL metric(double metric) {
        event.metric = metric;
        return this;
    }

    public void send() {
        client.sendEvents(List.of(event));
    }
}
