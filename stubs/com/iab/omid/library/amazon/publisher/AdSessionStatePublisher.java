// Stand-in for the ad SDK's (Open Measurement) state publisher, which is not rebuilt here: it
// keeps the last state handed to it instead of sending it to an ad's web view.
package com.iab.omid.library.amazon.publisher;

public class AdSessionStatePublisher {
    public String state;
    public long timestamp;

    /** A new state. */
    public void a(String state, long timestamp) {
        this.state = state;
        this.timestamp = timestamp;
    }

    /** The state again, unchanged since the last one. */
    public void b(String state, long timestamp) {
        a(state, timestamp);
    }
}
