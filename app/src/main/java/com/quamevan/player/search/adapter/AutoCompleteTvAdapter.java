/*
 * Offers film-name suggestions to an auto-complete search bar. Typing runs WordsFilter, which
 * builds a new match list on a worker thread and then, on the main thread, replaces shownWords and
 * notifies the adapter. getCount, getItem and getView read only shownWords, so the dropdown
 * changes only when publishResults runs. The source name list is read through a copy, so names the
 * caller adds meanwhile appear on a later filter pass.
 */
package com.quamevan.player.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.altevia.player.db.film.DBFilmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Film-name suggestions for the search bar. The source list is the caller's list (all film names),
 * which it may still be filling; typed text matches every name that contains it, and a word of
 * Latin letters also matches film names by pinyin (short form, then long form).
 */
public class AutoCompleteTvAdapter extends AutoCompleteBaseAdapter {
    /**
     * Caps the whole result, covering substring matches and both pinyin lookups together.
     */
    private static final int MAX_SUGGESTIONS = 20;

    private final ArrayList<String> allWords;
    private final Context context;
    /**
     * Replaced as a whole by publishResults and never edited in place; it starts empty, so no rows
     * show before the first filter pass.
     */
    private List<String> shownWords = new ArrayList<String>();
    private Filter filter;

    public AutoCompleteTvAdapter(ArrayList<String> allWords, Context context) {
        this.allWords = allWords;
        this.context = context;
    }

    @Override
    public int getCount() {
        return shownWords.size();
    }

    @Override
    public String getItem(int position) {
        return shownWords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused when the list passes one in; the platform one-line dropdown layout's
            // root is a TextView, which is why getView casts it.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Created once and reused, so every call to getFilter returns the same filter.
            filter = new WordsFilter();
        }
        return filter;
    }

    /**
     * Runs performFiltering on the filter's worker thread and publishResults on the main thread.
     */
    private class WordsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> matched = new ArrayList<String>();
            // Null, empty or whitespace-only input gives an empty result, which clears the
            // dropdown.
            if (constraint != null && constraint.toString().trim().length() > 0) {
                String word = constraint.toString().trim();
                // Locale.ROOT keeps lower-casing the same on every device locale; typing "Ab"
                // matches a name containing "ab", such as "The Abyss".
                String lower = word.toLowerCase(Locale.ROOT);
                // A copy, because the caller may still be adding names on another thread.
                for (String name : new ArrayList<String>(allWords)) {
                    if (name != null && name.toLowerCase(Locale.ROOT).contains(lower)) {
                        matched.add(name);
                        if (matched.size() >= MAX_SUGGESTIONS) break;
                    }
                }
                // The pinyin lookups run only when there is still room and the lowered text is
                // letters a to z alone: "ab" qualifies, "ab1" and "a b" do not.
                if (matched.size() < MAX_SUGGESTIONS && lower.matches("[a-z]+")) {
                    addAll(matched, DBFilmManager.getMatchFilmName(context, true, lower, 0, MAX_SUGGESTIONS));
                    addAll(matched, DBFilmManager.getMatchFilmName(context, false, lower, 0, MAX_SUGGESTIONS));
                }
            }
            FilterResults results = new FilterResults();
            results.values = matched;
            results.count = matched.size();
            return results;
        }

        /**
         * Adds names in order and skips nulls and names already present, so a film found by
         * substring and again by pinyin shows once; it stops at the cap.
         */
        private void addAll(List<String> matched, List<String> more) {
            if (more == null) return;
            for (String name : more) {
                if (matched.size() >= MAX_SUGGESTIONS) return;
                if (name != null && !matched.contains(name)) matched.add(name);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            shownWords = results.values == null ? new ArrayList<String>() : (List<String>) results.values;
            // An empty result invalidates the data set instead of only notifying a change, so the
            // dropdown shows nothing.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Gives the text the bar takes when a suggestion is picked; a null value becomes an
            // empty string.
            return resultValue == null ? "" : resultValue.toString();
        }
    }
}
