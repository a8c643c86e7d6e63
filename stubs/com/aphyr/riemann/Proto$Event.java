// Stand-in for the client library's event: only the fields that the client and the server use.
package com.aphyr.riemann;

import java.io.Serializable;

public class Proto$Event implements Serializable {
    public String service, state, description;
    public double metric;
}
