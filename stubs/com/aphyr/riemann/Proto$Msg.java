// Stand-in for the client library's message: events or a query going out, the answer coming back.
package com.aphyr.riemann;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Proto$Msg implements Serializable {
    public List<Proto$Event> events = new ArrayList<>();
    public String query, error;
    public boolean ok;
}
