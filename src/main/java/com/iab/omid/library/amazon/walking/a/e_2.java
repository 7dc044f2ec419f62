/*
 * Task whose background step only turns the payload into a JSON string. On the main thread it
 * passes that string and the timestamp to b(...) on the state publisher of each current ad session
 * whose id is in the target set, then notifies the listener.
 */
package com.iab.omid.library.amazon.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

public class e_2 extends com.iab.omid.library.amazon.walking.a.a_2 {
    public e_2(b_2.b_3 provider, HashSet<String> sessionIds, JSONObject json, long timestamp) {
        super(provider, sessionIds, json, timestamp);
    }

    private void b(String result) {
        com.iab.omid.library.amazon.b.a_2 instance = com.iab.omid.library.amazon.b.a_2.a();
        // With no instance there are no sessions to update, but c still notifies the listener.
        if (instance != null) {
            for (com.iab.omid.library.amazon.adsession.a_2 session : instance.b()) {
                if (this.c.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().b(result, this.e);
                }
            }
        }
    }

    @Override
    protected void c(String result) {
        b(result);
        super.c(result);
    }

    protected String d(Object... params) {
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
