/*
 * Task that, in the background, clears the provider's JSON by passing null and returns no result.
 */
package com.iab.omid.library.amazon.walking.a;

public class d_2 extends b_2 {
    public d_2(b_2.b_3 provider) {
        super(provider);
    }

    protected String d(Object... params) {
        this.b.a(null);
        return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return d(params);
    }
}
