/*
 * Shows the current venue's storefront page in music mode inside a WebView, with a progress bar
 * over each load. When apolloApp.olympus is null, nothing is set up and the bare layout is
 * returned. Navigations in sub-frames leave the WebView for an external app, and so do http and
 * https links on the older callback, while main-frame loads stay inside. The bar appears when a
 * page starts, and a shared Timer hides it three seconds after the latest page finish, posting the
 * change back to the UI thread.
 */
package com.jallerio.apollo.Olympus.ui.Music;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jallerio.apollo.BuildConfig;
import com.jallerio.apollo.Ops.ApolloApp;
import com.jallerio.apollo.R;

import java.util.Timer;
import java.util.TimerTask;

public class OlympusMusicFragment extends Fragment {

    ApolloApp apolloApp;
    WebView webView;
    /**
     * Holds the one pending hide task. onPageStarted and onPageFinished cancel it before anything
     * new happens, so at most one hide is waiting at a time.
     */
    Timer timer;
    ProgressBar progressBar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_olympus_music, container, false);

        apolloApp = (ApolloApp) getActivity().getApplication();

        // Without a venue there is no id to build the address from, so the WebView is never
        // configured or loaded.
        if(apolloApp.olympus == null){
            return root;
        }

        progressBar = root.findViewById(R.id.progressBar);

        webView = root.findViewById(R.id.webview);
        // Enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Web content debugging is for debug builds only.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.clearCache(true);
        // The address is the base string resource, then "storefront/", the venue id and the
        // music-mode query. For example, id "abc" gives base + "storefront/abc?musicMode=true".
        webView.loadUrl(getString(R.string.apolloVenuesURL)+"storefront/"+apolloApp.olympus.getId()+"?musicMode=true");

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d("WEBVIEWEWW", "shouldOverrideUrlLoading: shouldOverrideUrlLoading");
                // Main-frame navigations return false, so the WebView loads them itself. Only
                // sub-frame requests are handed to another app, and returning true tells the
                // WebView not to load them.
                if(!request.isForMainFrame() && url != null) {
                    // open the link outside the WebView; a link that no installed app handles is
                    // not opened
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }
                return false;
            }

            // Overload used by platforms older than API 24. http and https links go to an external
            // app, and any other scheme is loaded in this same WebView. Both paths return true
            // because the load is already handled here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("WEBVIEWEWW", "shouldOverrideUrlLoading: shouldOverrideUrlLoading");
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    // open the link outside the WebView
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A pending hide from an earlier page would otherwise hide the bar during this load.
                if(timer != null){
                    timer.cancel();
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Cancelling first drops a hide still pending from an earlier finish, so the
                // three-second countdown restarts from the latest finish. A cancelled Timer cannot
                // schedule again, which is why a new one is created.
                if(timer != null){
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new hideProgressBar(), 3000);
                // The WebView is made visible once a page has finished.
                webView.setVisibility(View.VISIBLE);
            }
        });

        return root;
    }

    /**
     * A TimerTask runs on the Timer's background thread, and views may only be changed on the UI
     * thread. The hide is therefore posted through the app's current activity.
     */
    class hideProgressBar extends TimerTask {
        @Override
        public void run() {
            apolloApp.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

}
