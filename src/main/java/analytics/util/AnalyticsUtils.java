/*
 * Helpers that run tasks on one shared background thread, split lists into chunks, turn nested
 * List/Map data into org.json values, and close or flush streams while swallowing errors. All
 * scheduling goes through the single static handler, so posted tasks run in order on the same
 * thread. schedulePost runs a zero-delay task inline when already on that thread, and replacePost
 * combines cancelCallbacks with schedulePost. toJsonArray and toJsonObject call each other to walk
 * nested structures.
 */
package analytics.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.Flushable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsUtils {

    /**
     * Set in the static block, so the background thread starts when the class first loads and is
     * never quit here.
     */
    @NonNull
    public static final Handler handler;

    static {
        HandlerThread handlerThread = new HandlerThread("BMAnalyticHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Cuts the list into consecutive slices of up to size items, the last one shorter; e.g. 7
     * items with size 3 give ranges [0,3), [3,6) and [6,7). The slices are subList views, so they
     * reflect the source list. size must be positive because i advances by it.
     */
    @NonNull
    public static <T> List<List<T>> partitionList(@NonNull final List<T> list, final int size) {
        final List<List<T>> parts = new ArrayList<>();
        final int itemCount = list.size();
        for (int i = 0; i < itemCount; i += size) {
            parts.add(list.subList(i, Math.min(i + size, itemCount)));
        }

        return parts;
    }

    @NonNull
    public static JSONArray toJsonArray(@NonNull List<?> list) {
        JSONArray jsonArray = new JSONArray();
        for (final Object object : list) {
            final Object value;

            if (object instanceof List) {
                value = toJsonArray((List<?>) object);
            } else if (object instanceof Map) {
                value = toJsonObject((Map<?, ?>) object);
            } else {
                value = object;
            }

            jsonArray.put(value);
        }

        return jsonArray;
    }

    @NonNull
    public static JSONObject toJsonObject(@NonNull Map<?, ?> map) {
        JSONObject jsonObject = new JSONObject();
        for (final Map.Entry<?, ?> entry : map.entrySet()) {
            try {
                final String key = entry.getKey().toString();
                final Object objValue = entry.getValue();

                // Entries with an empty key or a null value are dropped; a null key throws at
                // toString above, and the catch skips that entry the same way.
                if (TextUtils.isEmpty(key) || objValue == null) {
                    continue;
                }

                final Object value;
                if (objValue instanceof List) {
                    value = toJsonArray((List<?>) objValue);
                } else if (objValue instanceof Map) {
                    value = toJsonObject((Map<?, ?>) objValue);
                } else {
                    value = objValue;
                }

                jsonObject.put(key, value);
            } catch (Exception e) {
                //ignore
            }
        }

        return jsonObject;
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    public static void flushQuietly(@Nullable Flushable flushable) {
        try {
            if (flushable != null) {
                flushable.flush();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    public static void cancelCallbacks(@NonNull Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public static void schedulePost(@NonNull Runnable runnable, long delayMillis) {
        // With zero delay on the handler's own thread the task runs at once instead of being
        // queued behind the caller.
        if (delayMillis == 0 && isOnLooperThread(handler)) {
            runnable.run();
        } else {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    public static boolean isOnLooperThread(@NonNull Handler handler) {
        return Looper.myLooper() == handler.getLooper();
    }

    public static void runOnHandler(@NonNull Runnable runnable) {
        schedulePost(runnable, 0);
    }

    /**
     * Removal matches the Runnable instance, so callers must pass the same object each time for
     * earlier pending posts to be dropped.
     */
    public static void replacePost(@NonNull Runnable runnable, long delayMillis) {
        cancelCallbacks(runnable);
        schedulePost(runnable, delayMillis);
    }
}
