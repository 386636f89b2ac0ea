package k7;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alneto.mazuhd.MainActivity;
import com.alneto.mazuhd.bean.GameItem;

import java.util.ArrayList;

import x3.RefreshController;

/**
 * Pull to refresh reloads the grid and syncs the remote games; the grid's end loads the next page.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final MainActivity activity;

    public RefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadGameList();
        activity.adapter.getRefreshController().enabled = true;
        activity.fetchRemoteGames();
    }

    public void onLoadMore() {
        RefreshController controller = activity.adapter.getRefreshController();
        ArrayList<GameItem> items = activity.database.queryGames(activity.page + 1);
        if (items.isEmpty()) {
            // Nothing past this page: stop asking until the next refresh.
            controller.enabled = false;
        } else {
            activity.page++;
            int start = activity.gameItems.size();
            activity.gameItems.addAll(items);
            activity.adapter.notifyItemRangeInserted(start, items.size());
        }
        controller.start();
    }
}
