/*
 * Checks for a game's unpacked files and, if they are missing, downloads and unpacks them before
 * the WebView opens the game. Whether the index file exists decides the path: if it exists,
 * nothing is fetched; if not, activity.url is streamed as a zip and each entry is written beside
 * where the index should be. The page is loaded only after that, through runOnUiThread, so run()
 * is meant for a thread other than the UI thread.
 */
package com.alneto.mazuhd.ui;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a game's zip and unpacks it into the app's files, unless its index page is there already,
 * then loads the local page.
 */
public final class ZipGameLoader implements Runnable {

    private final WebViewActivity activity;
    private final String indexPath;

    public ZipGameLoader(WebViewActivity activity, String indexPath) {
        this.activity = activity;
        this.indexPath = indexPath;
    }

    @Override
    public void run() {
        // indexPath is relative to the app's files directory, and whether this one file exists is
        // the only check for a cached game.
        File index = new File(activity.getFilesDir(), indexPath);
        if (!index.exists()) {
            // Entries unpack relative to the index's folder, so a zip with index.html at its root
            // fits an indexPath such as game/index.html.
            File dir = index.getParentFile();
            try (InputStream in = new URL(activity.url).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    File file = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        // A file entry may come before any entry for its folder, so its parent
                        // folders are created here as well.
                        file.getParentFile().mkdirs();
                        // Files.copy stops at the end of the current entry, because ZipInputStream
                        // reports end of stream there.
                        Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If anything fails, the page is not loaded and the WebView stays as it was.
                return;
            }
        }
        // The WebView must be touched on the UI thread.
        activity.runOnUiThread(() -> activity.webView.loadUrl(activity.localPageUrl));
    }
}
