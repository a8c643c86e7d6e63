// Stand-in for the client library's promise of a server answer; Clojure's @ waits on it.
package com.aphyr.riemann.client;

import clojure.lang.IDeref;
import com.aphyr.riemann.Proto;

public interface IPromise extends IDeref {
    Proto.Msg deref();
}
