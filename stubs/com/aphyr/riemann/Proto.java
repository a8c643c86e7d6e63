// Stand-in for the client library's messages: only the fields that the client and the server use.
package com.aphyr.riemann;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Proto {
    public static class Event implements Serializable {
        public String service, state, description;
        public double metric;
    }

    // Events or a query going out, the answer coming back.
    public static class Msg implements Serializable {
        public List<Event> events = new ArrayList<>();
        public String query, error;
        public boolean ok;
    }
}
