;; Does the host's part: proxy, evaluated in namespace riemann.client, loads the first commit's class.
(ns riemann.client
  (:import [com.aphyr.riemann Proto$Event]
           [com.aphyr.riemann.client AbstractRiemannClient]
           [standin EventServer]))

(defn event [service metric]
  (doto (Proto$Event.)
    (-> .-service (set! service))
    (-> .-metric (set! metric))))

(let [server (EventServer. 5555)
      client (proxy [AbstractRiemannClient] []
               (sendEvents [events]
                 (println "sending" (count events) "event(s)")
                 (proxy-super sendEvents events)))]
  (println "client class:" (.getName (class client)))
  (.connect client)
  (-> client .event (.service "cpu") (.metric 0.5) .send)
  (println "ack:" (.sendEventsWithAck client [(event "memory" 0.75) (event "disk" 0.25)]))
  (doseq [^Proto$Event e (.query client "true")]
    (println (.-service e) (.-metric e)))
  (.disconnect client)
  (.close server))
