package x3;

import k7.RefreshListener;

/**
 * Asks its listener for the next page when the grid's last cell is shown, one load at a time.
 */
public final class RefreshController {

    public RefreshListener listener;
    public boolean enabled;
    private boolean loading;

    /** Ready for the next load. */
    public void start() {
        loading = false;
    }

    public void loadMore() {
        if (enabled && !loading && listener != null) {
            loading = true;
            listener.onLoadMore();
        }
    }
}
