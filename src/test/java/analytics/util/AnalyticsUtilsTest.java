/*
 * Robolectric tests for AnalyticsUtils, kept in the same package so they can reach its handler
 * field. They check list partitioning, map-to-JSON conversion, and how posts are scheduled,
 * replaced and run on the handler's looper. The looper's clock is advanced by hand.
 */
package analytics.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilsTest {

    @Test
    public void partitionsIntoPartsOfTheGivenSizeWithAShortLastOne() {
        List<List<Integer>> parts = AnalyticsUtils.partitionList(Arrays.asList(1, 2, 3, 4, 5), 2);
        // Five items in parts of 2 give parts of 2, 2 and 1; an empty list gives no parts.
        assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Arrays.asList(5)), parts);
        assertTrue(AnalyticsUtils.partitionList(new ArrayList<Integer>(), 3).isEmpty());
    }

    @Test
    public void turnsNestedMapsAndListsIntoJsonDroppingEmptyKeysAndNullValues() throws Exception {
        Map<String, Object> inner = new HashMap<>();
        inner.put("b", 2);
        inner.put("gone", null);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("a", Arrays.asList(1, inner, Arrays.asList("x")));
        // An empty key is expected to be dropped, as are null values at any depth.
        map.put("", "empty key");
        map.put("n", null);
        map.put("m", inner);

        JSONObject json = AnalyticsUtils.toJsonObject(map);

        // Only "a" and "m" remain once the empty key and "n" are dropped.
        assertEquals(2, json.length());
        JSONArray a = json.getJSONArray("a");
        assertEquals(1, a.getInt(0));
        // A map inside a list becomes a JSONObject, and a list inside a list becomes a JSONArray.
        assertEquals(2, a.getJSONObject(1).getInt("b"));
        assertFalse(a.getJSONObject(1).has("gone"));
        assertEquals("x", a.getJSONArray(2).getString(0));
        assertEquals(2, json.getJSONObject("m").getInt("b"));
    }

    @Test
    public void runsPostsOnItsThreadAndAReplacedPostRunsOnce() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        Runnable task = runs::incrementAndGet;
        Looper looper = AnalyticsUtils.handler.getLooper();

        AnalyticsUtils.schedulePost(task, 100);
        // Replacing the same task with the same delay must leave one pending post, so the task
        // runs once within 200 ms.
        AnalyticsUtils.replacePost(task, 100);
        // Robolectric's paused looper runs nothing until its clock is advanced here.
        Shadows.shadowOf(looper).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(1, runs.get());

        // On its own thread a zero delay runs inline, before the queued work.
        List<String> order = new ArrayList<>();
        // Posting onto the handler's looper makes the next two calls run on that looper's own
        // thread.
        new Handler(looper).post(() -> {
            AnalyticsUtils.schedulePost(() -> order.add("queued"), 10);
            AnalyticsUtils.runOnHandler(() -> order.add("inline"));
        });
        Shadows.shadowOf(looper).idleFor(java.time.Duration.ofMillis(50));
        assertEquals(Arrays.asList("inline", "queued"), order);
    }
}
