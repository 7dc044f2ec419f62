/*
 * Base AsyncTask built on a provider that reads JSON through b() and writes it through
 * a(JSONObject). onPostExecute casts the result to String and passes it to c, which subclasses
 * extend before the listener is told the task finished.
 */
package com.iab.omid.library.amazon.walking.a;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class b_2 extends AsyncTask {
    protected final b_3 b;
    private a_2 a;

    public interface b_3 {
        JSONObject b();

        void a(JSONObject json);
    }

    public interface a_2 {
        void a(b_2 task);
    }

    public b_2(b_3 provider) {
        this.b = provider;
    }

    public void a(a_2 listener) {
        this.a = listener;
    }

    public void a(ThreadPoolExecutor executor) {
        // Runs doInBackground on the given pool with no arguments.
        executeOnExecutor(executor, new Object[0]);
    }

    protected void c(String result) {
        a_2 listener = this.a;
        // With no listener set, completion goes unreported.
        if (listener != null) {
            listener.a(this);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        c((String) result);
    }
}
