/*
 * Splits a list of film stages into pages of rowLimit × columnLimit episode buttons, each page a
 * RecyclerView grid shown in a ViewPager with a matching TabLayout tab, and tracks which stages
 * are checked. initEpisodesView must run first: it builds the pages, the tabs and the EpisodeUtils
 * that holds the selected stage, and most other methods read those fields. The manager listens to
 * both widgets, so choosing a tab moves the pager and paging selects the tab. Checked state lives
 * in radioButtonMap, keyed by stage index, and in a set of extra marked indexes;
 * notifyDataSetChange recomputes it and refreshes the grids.
 */
package com.quamevan.player.play;

import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quamevan.player.common.CanWrapContentViewPaper;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.utils.EpisodeUtils;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 每个集数视图都有显示范围
 */
public class EpisodeManager implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
    /**
     * Grid rows per page; with columnLimit it sets the page size, e.g. 2 rows × 5 columns gives 10
     * stages per page.
     */
    private int rowLimit;
    /**
     * Grid columns per page: 5, or 4 when the first stage's film has channel id 3; set in
     * initEpisodesView.
     */
    private int columnLimit;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<FilmStage> filmStages;
    /**
     * Created anew on each initEpisodesView and given the stage list and the selected index;
     * selection and next-stage queries go through it.
     */
    EpisodeUtils episodeUtils;
    /**
     * One grid per page in page order, so a grid's position in this list is its page and tab
     * position.
     */
    private List<RecyclerView> stageRangeViews;
    /**
     * Extra stage indexes marked by addSelectStage, shown checked by notifyDataSetChange(false)
     * besides the selected one; cleared on each initEpisodesView.
     */
    private Set<Long> selectedIndexSet = new ConcurrentSkipListSet<>();
    /**
     * Checked-state entries keyed by stage index as int; a later put for the same index replaces
     * the earlier entry.
     */
    private Map<Integer, EpisodeListAdapter.StageButtonInfo> radioButtonMap = new ConcurrentHashMap<>();

    EpisodeManager(){
    }

    /**
     * Takes EpisodeUtils' next stage and checks its entry if one was recorded; with no next stage
     * or no entry nothing changes. Only the entry's flag is set, the grids aren't refreshed here.
     */
    void nextStage(){
        LogUtil.d("Get next stage to play");
        FilmStage next = episodeUtils.getNextStage();
        if(next != null && radioButtonMap.containsKey(next.getStage_index().intValue())){
            radioButtonMap.get(next.getStage_index().intValue()).setChecked(true);
        }

    }

    /**
     * Stores a fresh StageButtonInfo, replacing any entry for the same index; the stage index must
     * not be null since it is unboxed.
     */
    void addStageInfo(FilmStage stage,boolean isChecked){
        radioButtonMap.put(stage.getStage_index().intValue(),new EpisodeListAdapter.StageButtonInfo(stage,isChecked));
    }

    /**
     * Only the button's checked state at this moment is kept, not the button itself.
     */
    void addRadioButton(FilmStage filmStage, RadioButton radioButton){
        addStageInfo(filmStage,radioButton.isChecked());
    }

    void notifyDataSetChange(){
        notifyDataSetChange(false);
    }

    /**
     * With false, recomputes every recorded entry and refreshes all pages; with true, refreshes
     * only the pages of the previous and current selection.
     */
    void notifyDataSetChange(boolean oneIndex){
        if(!oneIndex){
            for(EpisodeListAdapter.StageButtonInfo stageButtonInfo: radioButtonMap.values()){
                if(stageButtonInfo == null) continue;
                if(stageButtonInfo.getFilmStage() != null) {
                    int stageIndex = stageButtonInfo.getFilmStage().getStage_index().intValue();
                    // An entry is checked when nothing is selected, when it is the selected stage,
                    // or when addSelectStage marked it; e.g. selected 3 with marked {5} checks 3
                    // and 5 and clears the rest.
                    if(episodeUtils.getSelectedIndex() == null || episodeUtils.getSelectedIndex() == stageIndex || isSelectedStage(stageIndex)){
                        stageButtonInfo.setChecked(true);
                    }else {
                        stageButtonInfo.setChecked(false);
                    }
                }
            }
            // Every page is refreshed because recorded entries can sit on any page.
            for(RecyclerView recyclerView:stageRangeViews){
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }else {
            // Both indexes must be non-null, as pageOfStage calls equals on them.
            Long lastSelectIndex = episodeUtils.getLastSelectedIndex();
            Long selectIndex = episodeUtils.getSelectedIndex();
            // A stage maps to the page holding its position in filmStages, position / (columnLimit * rowLimit).
            // Only the previous and current selection pages are refreshed,
            // and only if that page exists.
            int lastSelectPage = pageOfStage(lastSelectIndex);
            int selectPage =  pageOfStage(selectIndex);
            if(lastSelectPage < stageRangeViews.size()){
                stageRangeViews.get(lastSelectPage).getAdapter().notifyDataSetChanged();
            }
            if(selectPage < stageRangeViews.size()){
                stageRangeViews.get(selectPage).getAdapter().notifyDataSetChanged();
            }
        }

    }

    /**
     * Same as the full overload with btnBackground -1.
     */
    public void initEpisodesView(int rowLimit, final List<FilmStage> filmStages, FilmStage playFilm, TabLayout tabLayout, CanWrapContentViewPaper viewPager, CompoundButton.OnCheckedChangeListener listener){
        initEpisodesView(rowLimit,filmStages,playFilm,tabLayout,viewPager,listener,-1);
    }

    /**
     * Rebuilds from scratch: resets the grid list, entries and marked set, then, for a non-empty
     * list, builds one tab and one grid per page and wires them to the pager. With a null or empty
     * list only the reset runs and the existing tabs and pager pages stay.
     */
    public void initEpisodesView(int rowLimit, final List<FilmStage> filmStages, FilmStage playFilm, TabLayout tabLayout, CanWrapContentViewPaper viewPager, CompoundButton.OnCheckedChangeListener listener, int btnBackground){
        this.rowLimit = rowLimit;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        stageRangeViews = Collections.synchronizedList(new ArrayList<RecyclerView>());
        radioButtonMap.clear();
        clearSelectedIndexCache();
        this.filmStages = filmStages;
        episodeUtils = new EpisodeUtils();
        episodeUtils.setFilmStages(filmStages);
        // Default column count, lowered to 4 below for channel id 3; rowLimit comes from the
        // caller.
        columnLimit = 5;
        if (filmStages != null && filmStages.size() > 0) {
            FilmStage firstFilm = filmStages.get(0);
            if (firstFilm.getFilmMain().getChannel_id() == 3) {
                columnLimit = 4;
            }
            // The playing stage becomes the selected one, so its entry starts checked and its tab
            // is chosen at the end.
            if(playFilm != null){
                episodeUtils.setSelectedIndex(playFilm.getStage_index().intValue());
            }

            // This manager is unregistered from both widgets before the rebuild and added back
            // after it, so repeated calls don't register it twice.
            tabLayout.removeAllTabs();
            tabLayout.removeOnTabSelectedListener(this);

            viewPager.removeOnPageChangeListener(this);

            // Read once before the loop; each page's first entry is checked against it.
            Long selectedStageIndex = episodeUtils.getSelectedIndex();
            //生成page
            for (int start = 0; start < filmStages.size(); start += (columnLimit * rowLimit)) {
                // Each pass builds one page starting at position start, stepping by the page size:
                // with 23 stages and 10 per page, start runs 0, 10, 20.
                TabLayout.Tab tab = tabLayout.newTab();
                // Position of the page's last stage, capped at the list end: for start 20 of 23 it
                // is 22, so that page holds positions 20 to 22.
                int end = Math.min(filmStages.size(), start + rowLimit * columnLimit) - 1;
                if (filmStages.get(0).getFilmMain().getChannel_id() == 3) {
                    // Channel 3 tabs are labelled from the names of the page's first and last
                    // stage through TextUtil.convertDateFormat; other tabs from their stage
                    // indexes, e.g. 1-10.
                    tab.setText(TextUtil.convertDateFormat("yyyyMMdd", "MM-dd期", filmStages.get(start).getName(),filmStages.get(start).getName()) + "-" + TextUtil.convertDateFormat("yyyyMMdd", "MM-dd期", filmStages.get(end).getName(),filmStages.get(end).getName()));
                }else {
                    tab.setText(filmStages.get(start).getStage_index() + "-" + filmStages.get(end).getStage_index());
                }
                tabLayout.addTab(tab);
                GridLayoutManager layoutManager = new GridLayoutManager(tabLayout.getContext(), columnLimit);
                View vv = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.fragment_episode_list, null);
                // The adapter gets a subList view of filmStages for this page, positions start to
                // end inclusive, plus a reference to this manager.
                EpisodeListAdapter adapter = new EpisodeListAdapter(filmStages.subList(start, end + 1), listener,this,btnBackground);


                RecyclerView episodeRecycleView = (RecyclerView) vv.findViewById(R.id.list);
                episodeRecycleView.setNestedScrollingEnabled(false);
                episodeRecycleView.setLayoutManager(layoutManager);
                episodeRecycleView.setAdapter(adapter);
                stageRangeViews.add(episodeRecycleView);
                // Records an entry only for each page's first stage, checked when it is the
                // selected stage.
                addStageInfo(filmStages.get(start),selectedStageIndex != null && filmStages.get(start).getStage_index().equals(selectedStageIndex));
            }

            tabLayout.addOnTabSelectedListener(this);

            // The pager adapter gets the grid list and tab count, so pages and tabs line up by
            // position.
            viewPager.setAdapter(new EpisodeFPAdapter(stageRangeViews,tabLayout.getTabCount()));
            viewPager.addOnPageChangeListener(this);
            // An offscreen limit equal to the page count keeps every page's grid alive while
            // paging.
            viewPager.setOffscreenPageLimit(tabLayout.getTabCount());
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.requestLayout();
            // Shows the page holding the playing stage.
            if(playFilm != null){
                selectedTab(playFilm.getStage_index().longValue());
            }
        }
    }

    /**
     * Selects each page whose stage range contains the index. The ends are read as item 0 and the
     * last item, and the sign of direction decides which end is lower, so ascending and descending
     * pages both match; e.g. a page 11..20 gives direction -9 and index 15 selects it. Adapters
     * other than EpisodeListAdapter are skipped.
     */
    public void selectedTab(long index) {
        for(int i = 0; i < stageRangeViews.size(); i++) {
            RecyclerView rv = stageRangeViews.get(i);
            if(rv.getAdapter() instanceof EpisodeListAdapter){
                EpisodeListAdapter adapter = (EpisodeListAdapter) rv.getAdapter();
                FilmStage firstStage =adapter.getItem(adapter.getItemCount() - 1);
                FilmStage lastStage = adapter.getItem(0);
                long direction = (lastStage.getStage_index() - firstStage.getStage_index());
                if(direction >= 0 && index >= firstStage.getStage_index() && index <= lastStage.getStage_index()){
                    selectedTab(i);
                }else if(direction < 0 && index <= firstStage.getStage_index() && index >= lastStage.getStage_index()){
                    selectedTab(i);
                }
            }
        }
    }

    /**
     * Ignores positions at or past the tab count; selecting a tab that wasn't selected also moves
     * the pager through onTabSelected, and setScrollPosition moves the tab strip to it.
     */
    public void selectedTab(int position){
        if(tabLayout.getTabCount() > position) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
                tabLayout.setScrollPosition(position, 0, true);
            }
        }
    }

    public void addSelectStage(long index){
        selectedIndexSet.add(index);
    }

    /**
     * stageIndex must not be null. An index not in the list gives stageRangeViews.size(), one past
     * the last page, which callers treat as no page; e.g. position 23 with 10 per page gives page
     * 2.
     */
    private int pageOfStage(Long stageIndex){
        for(int i = 0; i < filmStages.size(); i++){
            if(stageIndex.equals(filmStages.get(i).getStage_index().longValue())){
                return i / (columnLimit * rowLimit);
            }
        }
        return stageRangeViews.size();
    }

    /**
     * True only for indexes marked by addSelectStage since the last clear; the selected index
     * isn't in this set unless marked.
     */
    public boolean isSelectedStage(long index){
        return selectedIndexSet.contains(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only selects an unselected tab, so a page change that onTabSelected caused doesn't
        // select the tab again.
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
        // Relays out and refreshes the page now shown, if it has a grid.
        if(position < stageRangeViews.size()) {
            stageRangeViews.get(position).requestLayout();
            stageRangeViews.get(position).getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Pager follows the chosen tab; with onPageSelected this keeps both widgets on the same
        // position.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void clearSelectedIndexCache(){
        selectedIndexSet.clear();
    }

    /**
     * Empties the entries, the stage list, the pager and the tabs. filmStages is the list passed
     * to initEpisodesView, so the caller's list is emptied too; it needs a prior initEpisodesView,
     * since it uses the stored widgets.
     */
    public void clearCache(){
        radioButtonMap.clear();
        filmStages.clear();
        viewPager.setAdapter(null);
        viewPager.removeAllViews();
        tabLayout.removeAllTabs();
        stageRangeViews.clear();
    }

    /**
     * Changes only the selection in EpisodeUtils; entries update on the next notifyDataSetChange.
     */
    public void setSelectedIndex(int selectedIndex){
        episodeUtils.setSelectedIndex(selectedIndex);
    }

    public FilmStage getMaxStage(){
        return EpisodeUtils.getMaxStage(filmStages);
    }

    public Long getSelectedIndex(){
        return episodeUtils.getSelectedIndex();
    }

    public FilmStage getNextStage(){
        return episodeUtils.getNextStage();
    }
}
