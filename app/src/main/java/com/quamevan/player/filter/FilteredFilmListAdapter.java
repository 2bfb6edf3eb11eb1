/*
 * Feeds a RecyclerView with film rows from a raw list, plus one optional footer row that shows
 * either a loading spinner or an end message. Each row either hands its layout, view binding and
 * filling to its own FilterItemController copy, or falls back to views bound by ViewUtils and
 * filled from FilmDBUtil.FilmInfo. The footer state lives in hasMoreData and is pushed to the
 * footer views whenever they exist, so callers switch it through loading() and noMoreData(). Score
 * colours come from a 100-step gradient cached in a static list that all instances share.
 */
package com.quamevan.player.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevan.player.base.R;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.widget.utils.GlideRoundTransform;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.altevia.player.db.film.FilmDBUtil;

import java.lang.reflect.Field;
import java.util.List;

public class FilteredFilmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_ITEM = 1;

    private boolean isShowLoadMore = true;

    private FootViewHolder footViewHolder;
    private boolean hasMoreData = true;
    /**
     * Static, so one transform built from the application context is shared by every adapter
     * instance and every holder.
     */
    private static GlideRoundTransform glideRoundTransform;

    private List data;
    private Context context;

    private OnItemClickListener onItemClickListener;
    /**
     * Lazily filled gradient from getColor, shared by all instances and never rebuilt.
     */
    private static List<Integer> colors = null;

    private FilterItemController videoItemViewHolderInterface;

    FilteredFilmListAdapter(Context context, List data, FilterItemController videoItemViewHolderInterface) {
        this.context = context;
        this.data = data;
        this.videoItemViewHolderInterface = videoItemViewHolderInterface;

        // The first adapter creates the shared transform; later adapters reuse it.
        if (glideRoundTransform == null)
            glideRoundTransform = new GlideRoundTransform(UtilBase.getAppContext());
    }

    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // The footer is only counted when there is at least one item, so an empty list shows
        // nothing at all. Example: 20 films give 21 with load-more on and 20 with it off.
        int size = 0;
        if (isShowLoadMore) {
            if (data != null && data.size() != 0)
                size = data.size() + 1;
        }else{
            if (data != null)
                size = data.size();
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position becomes the footer, and only while load-more is on; with 20
        // films, position 20 is the footer.
        return (isShowLoadMore && position + 1 == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_ITEM) {
            int layout = R.layout.item_video_filter_list;
            // A positive layout id from the controller replaces the default row layout; zero or
            // less keeps the default.
            if (videoItemViewHolderInterface != null && videoItemViewHolderInterface.getLayoutId() > 0)
                layout = videoItemViewHolderInterface.getLayoutId();
            View inflate = inflateItem(layout, parent);
            viewHolder = new VideoItemViewHolder(inflate, videoItemViewHolderInterface);
        } else if (viewType == TYPE_FOOTER) {
            View inflate = inflateItem(R.layout.item_home_rec_foot, parent);
            viewHolder = new FootViewHolder(inflate);
            // The adapter keeps the most recently created footer so loading() and noMoreData() can
            // update it later.
            footViewHolder = (FootViewHolder) viewHolder;
            // Applies the flag that was set before the footer existed; both calls also write the
            // same value back to hasMoreData.
            if (hasMoreData) {
                loading();
            } else {
                noMoreData();
            }
        }

        return viewHolder;
    }

    private View inflateItem(int layout, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer holders need no binding because their content is set by loading() and
        // noMoreData().
        if (holder instanceof VideoItemViewHolder) {
            ((VideoItemViewHolder) holder).update(holder.itemView.getContext(), data, position, onItemClickListener);
        }
    }

    /**
     * Only positions below data.size() are valid, because the footer position has no entry in the
     * list.
     */
    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Maps a score to a green-yellow-red colour. The score is scaled by 10 to index the 100-step
     * gradient, so 7.5 picks entry 75.
     */
    static int getColor(double score) {
        int leveColors[] = new int[]{
                Color.parseColor("#01d009"),
                Color.parseColor("#f7e11e"),
                Color.parseColor("#e12016"),
        };

        // The gradient is computed once from these three stops, on the first call; later calls
        // only read the cached list.
        if (colors == null)
            colors = ColorUtil.getLineGradientColors(leveColors, 100);

        return ColorUtil.getColor(colors, (int) (score * 10));
    }

    private static class VideoItemViewHolder extends RecyclerView.ViewHolder {

        ImageView list_item_img;

        TextView title;
        TextView actor;
        TextView category;
        TextView issue_date;
        AppCompatTextView score;
        AppCompatImageView score_icon;

        static SparseArray<Field> fieldSparseArray;

        FilterItemController filterItemController;

        /**
         * Each holder gets its own controller from newInstance(), so per-row state kept by the
         * controller is not shared between rows.
         */
        VideoItemViewHolder(View view, FilterItemController videoItemViewHolderInterface) {
            super(view);
            if (videoItemViewHolderInterface != null)
                this.filterItemController = videoItemViewHolderInterface.newInstance();
            bindView(view);
        }

        /**
         * With a controller, all view lookup is its job and this holder's own view fields stay
         * null.
         */
        public void bindView(View view) {
            if (filterItemController != null)
                filterItemController.bindView(view);
            else {

                // The first holder builds the field map through ViewUtils and keeps it in the
                // static; later holders pass it back so the map is not built again.
                if (fieldSparseArray == null) {
                    fieldSparseArray = ViewUtils.bindViews(view, this);
                } else {
                    ViewUtils.bindViews(view, this, fieldSparseArray);
                }
            }
        }

        public void update(Context context, final List data, final int position, final OnItemClickListener onItemClickListener) {

            if (filterItemController != null) {
                filterItemController.update(context, data, position, onItemClickListener);
            }else {
                // Skips binding when the hosting activity is finishing, or on API 17 and above
                // when it is already destroyed, because isDestroyed() only exists from API 17.
                if (context != null && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                    } else {
                        if (activity.isFinishing()) {
                            return;
                        }
                    }
                }
                // Without a controller, every list entry must be a FilmInfo, or this cast throws.
                FilmDBUtil.FilmInfo filmInfo = (FilmDBUtil.FilmInfo) data.get(position);

                if (list_item_img != null) {

                    // Clears the recycled image first so the previous row's poster does not show
                    // while the new one loads.
                    list_item_img.setImageDrawable(null);

                    GlideUtils.load(context, filmInfo.getImageUrl(), list_item_img,
                            DiskCacheStrategy.AUTOMATIC, R.mipmap.ic_video_place_holder, glideRoundTransform
                            , GlideUtils.transition(R.anim.home_rec_glide_img_show));

                }

                title.setText(filmInfo.getName());

                if (!TextUtil.isEmpty(filmInfo.getActor())) {
                    actor.setVisibility(View.VISIBLE);
                    String actorText = context.getString(R.string.actor) + ": " + filmInfo.getActor();
                    actor.setText(actorText);
                } else
                    actor.setVisibility(View.GONE);

                // A non-empty region gets a slash appended and is placed before the category.
                // Example: region "US" and category "Drama" give "US/Drama", while an empty region
                // leaves just "Drama".
                String region = filmInfo.getRegion();
                if (TextUtil.isEmpty(region))
                    region = "";
                else
                    region += "/";
                String categoryText = context.getString(R.string.category) + ": " + region + filmInfo.getCategory();
                category.setText(categoryText);

                String issueTime = context.getString(R.string.time) + ": " + filmInfo.getIssueTime();
                issue_date.setText(issueTime);

                // A null score becomes -1. It is coloured as 0 and later hidden the same way as a
                // real 0.
                double _score = filmInfo.getScore() == null ? -1 : filmInfo.getScore();
                int color = getColor(_score == -1 ? 0 : _score);
                score.setTextColor(color);
                score_icon.setColorFilter(color);

                score_icon.setImageResource(R.drawable.ic_film_score);
                // INVISIBLE rather than GONE keeps the row layout the same size whether or not a
                // score is shown.
                if (_score == -1 || _score == 0) {
                    score.setVisibility(View.INVISIBLE);
                    score_icon.setVisibility(View.INVISIBLE);
                } else {
                    score.setVisibility(View.VISIBLE);
                    score_icon.setVisibility(View.VISIBLE);
                    score.setText(String.valueOf(filmInfo.getScore()));
                }

                // The click listeners capture the position this row was bound at, not a value read
                // when the click happens.
                if (onItemClickListener != null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClickListener.onItemClick(v, position);
                        }
                    });
                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            onItemClickListener.onItemLongClick(v, position);
                            // Returning true consumes the long press so a normal click does not
                            // fire after it.
                            return true;
                        }
                    });
                }
            }
        }


    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView textView;

        FootViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            textView = (TextView) view.findViewById(R.id.load_more_msg);
        }
    }

    /**
     * Only stores the flag; the footer views are not touched until the footer is next created or
     * loading()/noMoreData() is called.
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    /**
     * Updates the footer immediately if it has been created; otherwise the flag makes
     * onCreateViewHolder apply this state later.
     */
    public void loading() {
        if (footViewHolder != null) {
            footViewHolder.progressBar.setVisibility(View.VISIBLE);
            footViewHolder.textView.setText(TextUtil.getString(R.string.loading));
        }
        hasMoreData = true;
    }

    public void noMoreData() {
        if (footViewHolder != null) {
            footViewHolder.progressBar.setVisibility(View.GONE);
            footViewHolder.textView.setText(TextUtil.getString(R.string.to_the_end));
        }
        hasMoreData = false;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Changes the item count by one, so the RecyclerView has to be told the data changed before it
     * relies on the new count.
     */
    public void setShowLoadMore(boolean showLoadMore) {
        isShowLoadMore = showLoadMore;
    }
}
