/*
 * Background task that, unless d.b_2.b returns true for the payload and the provider's current
 * JSON, stores the payload in the provider and returns it as a string. On the main thread, a
 * non-empty result is passed with the timestamp to a(...) on the state publisher of each targeted
 * ad session. The listener is notified either way.
 */
package com.iab.omid.library.amazon.walking.a;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class f_2 extends com.iab.omid.library.amazon.walking.a.a_2 {
    public f_2(b_2.b_3 provider, HashSet<String> sessionIds, JSONObject json, long timestamp) {
        super(provider, sessionIds, json, timestamp);
    }

    private void b(String result) {
        com.iab.omid.library.amazon.b.a_2 instance = com.iab.omid.library.amazon.b.a_2.a();
        if (instance != null) {
            for (com.iab.omid.library.amazon.adsession.a_2 session : instance.b()) {
                if (this.c.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().a(result, this.e);
                }
            }
        }
    }

    @Override
    protected void c(String result) {
        // A null result from d skips the session update, but the result still reaches the
        // listener.
        if (!TextUtils.isEmpty(result)) {
            b(result);
        }
        super.c(result);
    }

    protected String d(Object... params) {
        if (com.iab.omid.library.amazon.d.b_2.b(this.d, this.b.b())) {
            return null;
        }
        // The provider is updated on the background thread before the string is built, so b()
        // returns this payload from then on.
        this.b.a(this.d);
        return this.d.toString();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return d(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        c((String) result);
    }
}
