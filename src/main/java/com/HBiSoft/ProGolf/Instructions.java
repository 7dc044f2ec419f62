/*
 * Shows a remote instructions page in a WebView, but first checks on a background thread that the
 * page's server can be reached. onCreate wires up the views and starts CheckInternet. Its result
 * either loads the page, only on a fresh start and with caching off, or shows a toast and closes
 * the activity. The WebViewClient shows the progress circle while a page loads, and hides it and
 * the swipe spinner once loading finishes. Back presses step through the WebView's history before
 * leaving, and the WebView's state is saved to and restored from the activity bundle when the
 * activity is recreated.
 */
package com.HBiSoft.ProGolf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.HBiSoft.ProGolf.Utils.CustomToastMessage;

import java.net.URL;
import java.net.URLConnection;

public class Instructions extends AppCompatActivity {
    /**
     * Keeps the bundle passed to onCreate so CheckInternet can tell a fresh start (null) from a
     * recreation, where the WebView's page comes back through restoreState instead.
     */
    Bundle savedInstanceState;

    String instructionsUrl = "https://instructions.example/ProGolfInstructions//index.html";
    ProgressBar progressCircular;
    SwipeRefreshLayout swipeContainer;
    private WebView webview;

    /**
     * Returns true only if a connection to the instructions server opens within timeout
     * milliseconds; any exception, such as a timeout or an unknown host, gives false. It does
     * network I/O, so it runs from doInBackground rather than on the main thread.
     */
    public boolean isConnectedToServer(int timeout) {
        try {
            URL myUrl = new URL("https://instructions.example/ProGolfInstructions//index.html");
            URLConnection connection = myUrl.openConnection();
            connection.setConnectTimeout(timeout);
            connection.connect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the reachability check off the main thread and acts on the answer on the main thread,
     * passing it as the string "true" or "false".
     */
    @SuppressLint("StaticFieldLeak")
    private class CheckInternet extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... params) {
            String value = "";
            // With a 4000 ms connect timeout, an unreachable server is reported within about four
            // seconds.
            if (isConnectedToServer(4000)) {
                value = "true";
            } else {
                value = "false";
            }
            return value;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("true")) {
                // Loads only on first creation; after recreation onRestoreInstanceState has
                // already put back the saved page, and loading again would replace it.
                if (savedInstanceState == null) {
                    webview.loadUrl(instructionsUrl);
                    webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                }
            } else {
                // With no reachable server, the user is told and the activity closes instead of
                // staying on an empty page.
                new CustomToastMessage(Instructions.this, "Please check your internet connection");
                finish();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history, so leaving the activity takes as many presses as
        // pages visited plus one.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        this.savedInstanceState = savedInstanceState;

        webview = findViewById(R.id.webView);
        progressCircular = findViewById(R.id.progress_circular);
        swipeContainer = findViewById(R.id.swipeContainer);
        // Pull-to-refresh reloads the current page; onPageFinished turns the refresh spinner off
        // again.
        swipeContainer.setOnRefreshListener(() -> webview.reload());


        // The check can start before the WebViewClient is set below, because onPostExecute runs on
        // the main thread and so cannot run until onCreate has returned.
        new CheckInternet().execute();


        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Page done: hide the progress circle and end any pull-to-refresh animation.
                if (progressCircular.getVisibility() == View.VISIBLE) {
                    progressCircular.setVisibility(View.GONE);
                }
                swipeContainer.setRefreshing(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start, including link clicks and reloads, brings the progress circle
                // back.
                if (progressCircular.getVisibility() != View.VISIBLE) {
                    progressCircular.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A followed link is loaded in this same WebView, so it joins the history that
                // onBackPressed walks.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Brings back the page and history saved in onSaveInstanceState, which is why
        // CheckInternet skips loading when the bundle is not null.
        webview.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's page and back history in the bundle so they survive recreation, for
        // example on rotation.
        webview.saveState(outState);
    }
}
