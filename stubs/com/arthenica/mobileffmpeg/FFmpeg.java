// Replacement for the FFmpeg wrapper that the app was built with (mobile-ffmpeg is not served here,
// and the app calls a five-callback form of it that no release has). It hands the same arguments to
// Debian's ffmpeg program and reports the real run back through the callback on the main thread:
// onStart, one onProgress per line that ffmpeg logs, then onSuccess (exit code 0), onFailure (with
// the whole log) or onCancelled (killed through the returned FFtask).
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    public static FFtask execute(String[] cmd, ExecuteCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(callback::onStart);
        Process process;
        try {
            process = builder("ffmpeg", cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            String message = e.toString();
            Config.setLastCommandOutput(message);
            main.post(() -> callback.onFailure(message));
            return new FFtask(null);
        }
        FFtask task = new FFtask(process);
        Thread reader = new Thread(() -> {
            StringBuilder log = new StringBuilder();
            int rc;
            try (InputStream in = new BufferedInputStream(process.getInputStream())) {
                // ffmpeg ends its progress lines with '\r', the others with '\n'.
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                for (int b = in.read(); b != -1; b = in.read()) {
                    if (b != '\r' && b != '\n') {
                        line.write(b);
                    } else if (line.size() > 0) {
                        String text = line.toString("UTF-8");
                        line.reset();
                        log.append(text).append('\n');
                        main.post(() -> callback.onProgress(text));
                    }
                }
                rc = process.waitFor();
            } catch (IOException | InterruptedException e) {
                log.append(e).append('\n');
                rc = -1;
            }
            String output = log.toString();
            Config.setLastCommandOutput(output);
            if (task.killed) {
                main.post(callback::onCancelled);
            } else if (rc == 0) {
                main.post(callback::onSuccess);
            } else {
                main.post(() -> callback.onFailure(output));
            }
        }, "ffmpeg");
        reader.setDaemon(true);
        reader.start();
        return task;
    }

    /** A builder for program with args, reading nothing from standard input, as on a device. */
    static ProcessBuilder builder(String program, String[] args) {
        List<String> command = new ArrayList<>();
        command.add(program);
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
    }
}
