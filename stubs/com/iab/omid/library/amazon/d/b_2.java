// Stand-in for the ad SDK's (Open Measurement) JSON helpers, which are not rebuilt here.
package com.iab.omid.library.amazon.d;

import org.json.JSONObject;

public class b_2 {
    /** True when both trees are there and print the same (so keys in another order differ). */
    public static boolean b(JSONObject first, JSONObject second) {
        return first != null && second != null && first.toString().equals(second.toString());
    }
}
