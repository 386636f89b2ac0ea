/*
 * Binds the list of games it is given to a RecyclerView and starts paging: binding the last cell
 * posts RefreshController.loadMore. The list is kept as passed, so whoever changes it must notify
 * this adapter. A tap goes through AdManager.showInterstitialAd with the opening step as the
 * follow-up.
 */
package m7;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alneto.mazuhd.MainActivity;
import com.alneto.mazuhd.R;
import com.alneto.mazuhd.bean.GameItem;
import com.alneto.mazuhd.ui.WebViewActivity;

import java.util.ArrayList;

import x3.RefreshController;

/**
 * One cell per game, showing its name; a tap shows the interstitial, then opens the game.
 */
public final class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.Holder> {

    private final ArrayList<GameItem> items;
    /**
     * One controller per adapter; RefreshListener and ApiCallback switch its enabled flag, and
     * RefreshListener calls start.
     */
    private final RefreshController refreshController = new RefreshController();

    public GameListAdapter(ArrayList<GameItem> items) {
        this.items = items;
    }

    public RefreshController getRefreshController() {
        return refreshController;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        GameItem item = items.get(position);
        holder.name.setText(item.getName());
        // The cell's context is cast to MainActivity, so this grid has to live in that activity.
        holder.itemView.setOnClickListener(v -> open((MainActivity) v.getContext(), item));
        // Reaching the last cell is what asks for the next page.
        if (position == items.size() - 1) {
            // Posted: the list may not change while the grid is laying out.
            holder.itemView.post(refreshController::loadMore);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static void open(MainActivity activity, GameItem item) {
        // The intent is built inside the follow-up, so the game opens only when the interstitial
        // step calls it.
        activity.adManager.showInterstitialAd(activity, () -> {
            Intent intent = new Intent();
            // openType 2 opens an activity of this app by class name; any other value opens
            // WebViewActivity with the game's url, id, orientation and openType as extras.
            if (item.getOpenType() == 2) {
                // zipUrl holds the class name of a game built into the app.
                intent.setClassName(activity, item.getZipUrl());
            } else {
                intent.setClass(activity, WebViewActivity.class)
                        .putExtra("url", item.getZipUrl())
                        .putExtra("id", item.getId())
                        .putExtra("screenOrientation", item.getScreenOrientation())
                        .putExtra("openType", item.getOpenType());
            }
            activity.startActivity(intent);
        });
    }

    /**
     * Keeps the name view so that binding needs no lookup.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.game_name);
        }
    }
}
