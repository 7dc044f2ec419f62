package com.iab.omid.library.amazon.walking.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.iab.omid.library.amazon.adsession.a_2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WalkerTasksTest {
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<>(4));
    private final a_2 asked = new a_2("asked");
    private final a_2 other = new a_2("other");
    private JSONObject kept;
    private final b_2.b_3 provider = new b_2.b_3() {
        @Override public JSONObject b() { return kept; }
        @Override public void a(JSONObject json) { kept = json; }
    };

    @After
    public void clearSessions() {
        com.iab.omid.library.amazon.b.a_2.a().b().clear();
        executor.shutdownNow();
    }

    private void run(b_2 task) throws Exception {
        com.iab.omid.library.amazon.b.a_2.a().b().addAll(Arrays.asList(asked, other));
        task.a(executor);
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChangedTreeIsKeptAndPublishedToTheAskedSessionsOnly() throws Exception {
        JSONObject tree = new JSONObject().put("view", 1);
        b_2[] finished = new b_2[1];
        f_2 task = new f_2(provider, new HashSet<>(Arrays.asList("asked")), tree, 42L);
        task.a(done -> finished[0] = done);

        run(task);

        assertSame(tree, kept);
        assertEquals(tree.toString(), asked.getAdSessionStatePublisher().state);
        assertEquals(42L, asked.getAdSessionStatePublisher().timestamp);
        assertNull(other.getAdSessionStatePublisher().state);
        assertSame(task, finished[0]);
    }

    @Test
    public void anUnchangedTreeIsSkippedButTheListenerHearsOfIt() throws Exception {
        kept = new JSONObject().put("view", 1);
        JSONObject same = new JSONObject().put("view", 1);
        b_2[] finished = new b_2[1];
        f_2 task = new f_2(provider, new HashSet<>(Arrays.asList("asked")), same, 7L);
        task.a(done -> finished[0] = done);

        run(task);

        assertNull(asked.getAdSessionStatePublisher().state);
        assertSame(task, finished[0]);
    }

    @Test
    public void theUnchangedStateGoesToTheAskedSessions() throws Exception {
        JSONObject tree = new JSONObject().put("view", 2);
        run(new e_2(provider, new HashSet<>(Arrays.asList("other")), tree, 9L));
        assertEquals(tree.toString(), other.getAdSessionStatePublisher().state);
        assertNull(asked.getAdSessionStatePublisher().state);
    }

    @Test
    public void theEmptyingTaskHandsNullToTheProvider() throws Exception {
        kept = new JSONObject();
        run(new d_2(provider));
        assertNull(kept);
    }
}
