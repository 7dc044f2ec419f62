// Stand-in for the ad SDK's (Open Measurement) session registry, which is not rebuilt here:
// it only holds the sessions that the walker tasks of com.iab.omid.library.amazon.walking.a publish to.
package com.iab.omid.library.amazon.b;

import java.util.ArrayList;
import java.util.Collection;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final ArrayList<com.iab.omid.library.amazon.adsession.a_2> sessions = new ArrayList<>();

    /** The one registry. */
    public static a_2 a() {
        return INSTANCE;
    }

    /** The open ad sessions. */
    public Collection<com.iab.omid.library.amazon.adsession.a_2> b() {
        return sessions;
    }
}
