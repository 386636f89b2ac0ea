package game;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alneto.mazuhd.ui.WebViewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Serves https://localhost/... from the unpacked games in the app's files and hides the progress bar
 * when a page has loaded.
 */
public final class GameWebViewClient extends WebViewClient {

    private final WebViewActivity activity;

    public GameWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Hides the progress bar at the end of every page load, including the first.
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if ("https".equals(uri.getScheme()) && "localhost".equals(uri.getHost())) {
            File file = new File(activity.getFilesDir(), uri.getPath());
            try {
                // The MIME type is guessed from the file name's extension, and a missing file gets
                // a 404 answer instead of a network fetch.
                return new WebResourceResponse(URLConnection.guessContentTypeFromName(file.getName()), "UTF-8",
                        new FileInputStream(file));
            } catch (FileNotFoundException e) {
                return new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", null, null);
            }
        }
        return super.shouldInterceptRequest(view, request);
    }
}
