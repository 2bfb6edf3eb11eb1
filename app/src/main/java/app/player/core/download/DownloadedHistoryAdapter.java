/*
 * Binds HistoryItem rows from a DownloadedHistoryProvider to list views and keeps the select-mode
 * state: the showSelect flag and a selection set held apart from the provider's data. Selection
 * queries walk the provider in order and test membership, so they count only items still in the
 * list. Taps on a row's action views post TorrentFilesEvents through EventBusHelper. Callers
 * change the selection or the mode and then call notifyDataSetChanged, because getView redraws
 * every row from those two fields.
 */
package app.player.core.download;

import android.content.Context;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.player.core.util.EventBusHelper;
import app.player.core.util.download.TorrentFilesEvent;

import com.quamevan.player.download.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Rows of a downloaded torrent folder: name, size, and the actions cast (1057), copy path (1054)
 * and open folder (1043), posted on the bus like the fragment's own events. In select mode each
 * row shows a check box.
 */
public class DownloadedHistoryAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The provider is the only data source and the adapter keeps no copy, so changes made through
     * clear and add show at the next notifyDataSetChanged.
     */
    private final DownloadedHistoryProvider provider;
    /** Selected rows, by item, so a reload of the folder drops them. */
    private final Set<HistoryItem> selected = Collections.newSetFromMap(new IdentityHashMap<HistoryItem, Boolean>());
    /**
     * Read only in getView, so a change made through setShowSelect appears on screen only after
     * the rows are redrawn.
     */
    private boolean showSelect = false;

    /** The handler and fragment manager are not used by this list (no dialogs of its own). */
    public DownloadedHistoryAdapter(Context context, DownloadedHistoryProvider provider, Handler handler,
                                    FragmentManager manager) {
        // The handler and the manager are dropped here.
        this.context = context;
        this.provider = provider;
    }

    public boolean isShowSelect() {
        return showSelect;
    }

    public void setShowSelect(boolean show) {
        showSelect = show;
    }

    /**
     * Set.remove returns false for an item that was not selected, and that item is then added. For
     * example, the first tap on row 2 selects it and a second tap clears it. An out-of-range
     * position gives a null item, which is ignored.
     */
    public void toggleSelection(int position) {
        HistoryItem item = provider.getItem(position);
        if (item != null && !selected.remove(item)) {
            selected.add(item);
        }
    }

    /**
     * Adds every current row and keeps the earlier selections; the set ignores items that are
     * already in it.
     */
    public void selectAll() {
        for (int i = 0; i < provider.getCount(); i++) {
            selected.add(provider.getItem(i));
        }
    }

    public void clearSelection() {
        selected.clear();
    }

    /**
     * Walks the provider rather than the set, so the result follows list order and skips selected
     * items that are no longer in the list.
     */
    public ArrayList<HistoryItem> getSelectedItems() {
        ArrayList<HistoryItem> list = new ArrayList<>();
        for (int i = 0; i < provider.getCount(); i++) {
            if (selected.contains(provider.getItem(i))) {
                list.add(provider.getItem(i));
            }
        }
        return list;
    }

    /**
     * Builds the whole list on each call, so the count is linear in the number of rows and
     * reflects only rows currently present.
     */
    public int getSelectedCount() {
        return getSelectedItems().size();
    }

    /**
     * An empty list is never all selected; for example, 3 rows with 3 selected gives true, and 0
     * rows gives false.
     */
    public boolean isAllSelected() {
        return provider.getCount() > 0 && getSelectedCount() == provider.getCount();
    }

    @Override
    public int getCount() {
        return provider.getCount();
    }

    @Override
    public HistoryItem getItem(int position) {
        return provider.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever rows are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view still shows the previous row, so every field below is set again on each
        // bind.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_torrent_file, parent, false);
        final HistoryItem item = provider.getItem(position);
        CheckBox check = row.findViewById(R.id.chk_select);
        // Visibility and checked state are reset for every bind, so a recycled row never keeps
        // another row's check mark.
        check.setVisibility(showSelect ? View.VISIBLE : View.GONE);
        check.setChecked(selected.contains(item));
        ((TextView) row.findViewById(R.id.txt_name)).setText(item.name);
        ((TextView) row.findViewById(R.id.txt_size)).setText(item.isDirectory
                ? context.getString(R.string.torrent_files_folder) : Formatter.formatFileSize(context, item.size));
        // New listeners replace the old ones on every bind. Cast posts the row index, while copy
        // and folder post the item's path, captured for this bind.
        row.findViewById(R.id.txt_cast).setOnClickListener(v -> post(1057, position));
        row.findViewById(R.id.txt_copy).setOnClickListener(v -> post(1054, item.path));
        row.findViewById(R.id.txt_folder).setOnClickListener(v -> post(1043, item.path));
        return row;
    }

    /** TorrentFilesActivity hands these to its fragment (TorrentFilesFragment.onEvent). */
    private static void post(int code, Object data) {
        // Static because it needs no adapter state; it goes through EventBusHelper to the default
        // bus.
        EventBusHelper.post(new TorrentFilesEvent(code, data));
    }
}
