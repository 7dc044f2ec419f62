/*
 * Abstract b_2 task that also holds a JSON payload, a copy of the target session ids and a
 * timestamp.
 */
package com.iab.omid.library.amazon.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class a_2 extends b_2 {
    protected final JSONObject d;
    protected final HashSet<String> c;
    protected final long e;

    public a_2(b_2.b_3 provider, HashSet<String> sessionIds, JSONObject json, long timestamp) {
        super(provider);
        // Copies the caller's set, so later changes to it don't reach this task.
        this.c = new HashSet<>(sessionIds);
        this.d = json;
        this.e = timestamp;
    }
}
