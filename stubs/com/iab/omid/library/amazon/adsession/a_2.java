// Stand-in for the ad SDK's (Open Measurement) ad session, which is not rebuilt here: an id and
// the publisher that the walker tasks hand their state to.
package com.iab.omid.library.amazon.adsession;

import com.iab.omid.library.amazon.publisher.AdSessionStatePublisher;

public class a_2 {
    private final String adSessionId;
    private final AdSessionStatePublisher publisher = new AdSessionStatePublisher();

    public a_2(String adSessionId) {
        this.adSessionId = adSessionId;
    }

    public String getAdSessionId() {
        return adSessionId;
    }

    public AdSessionStatePublisher getAdSessionStatePublisher() {
        return publisher;
    }
}
