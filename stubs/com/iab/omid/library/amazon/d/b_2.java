// Stand-in for the ad SDK's (Open Measurement) JSON helpers, which are not rebuilt here.
package com.iab.omid.library.amazon.d;

import org.json.JSONObject;

public class b_2 {
    /** True when both trees are there and hold the same keys and values. */
    public static boolean b(JSONObject first, JSONObject second) {
        return first != null && second != null && first.toString().equals(second.toString());
    }
}
