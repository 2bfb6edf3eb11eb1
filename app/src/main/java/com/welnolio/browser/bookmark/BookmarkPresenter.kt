/*
 * Drives a bookmark list screen: it binds the layout's views, loads the bookmarks of the first
 * bookmark group into a list adapter, and offers an edit mode for checking and deleting entries. A
 * shared CheckHelper.State holds the editing flag; toggleEdit flips it, and an observer registered
 * in onCreate resets the toolbar buttons and switches every attached row holder. setupBookmarkList
 * builds a fresh adapter and reloads data on each call, which happens on create, on resume, on
 * pull-to-refresh and after a batch delete. UI changes made after loading are posted through
 * handler.
 */
package com.welnolio.browser.bookmark

import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quamevan.btso.R
import com.quamevan.btso.databinding.BookmarkBinding
import com.welnolio.browser.base.BindingPresenter
import com.welnolio.browser.view.rv.BaseHolder
import com.welnolio.browser.view.rv.BaseListAdapter
import com.altevia.player.db.user.BookMarkService
import com.altevia.player.db.user.UserManager
import com.altevia.player.db.user.bean.BookMark
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

class BookmarkPresenter(binding: BookmarkBinding) : BindingPresenter(binding) {
    /**
     * Shared with the data binding and with every CheckHelper; its editing LiveData is the one
     * switch for edit mode.
     */
    private val bookmarkState = CheckHelper.State()
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Built with no looper argument, so posted blocks run on the looper of the thread that
     * constructs the presenter.
     */
    val handler: Handler = Handler()
    private lateinit var bookmarks: RecyclerView
    private lateinit var swipeLayout: SwipeRefreshLayout
    private lateinit var editBtn: Button
    private lateinit var checkAllBtn: CheckBox
    private lateinit var pieceEmpty: View
    private lateinit var delBtn: Button
    /**
     * Null until a group loads; it is replaced on every reload, so delete and check-all act on the
     * latest list.
     */
    private var items: List<BookmarkItem>? = null
    private lateinit var toolBar: Toolbar
    /**
     * Rebuilt with each loaded list; while it is null the check-all box does nothing.
     */
    private var checkHelper: CheckHelper? = null

    override fun onCreate(owner: LifecycleOwner) {
        // Setup stops silently when a view is missing from the layout
        run {
            // The return inside the inline run leaves onCreate itself, not just the block, so none
            // of the listeners or observers below get attached.
            bookmarks =
                findViewById(owner, R.id.rv_bookmarks) as RecyclerView? ?: return
            swipeLayout =
                findViewById(owner, R.id.sw_bookmarks_refresh) as SwipeRefreshLayout? ?: return
            editBtn = findViewById(owner, R.id.btn_edit) as Button? ?: return
            checkAllBtn = findViewById(owner, R.id.cb_check_all) as CheckBox? ?: return
            pieceEmpty = findViewById(owner, R.id.piece_empty) ?: return
            delBtn = findViewById(owner, R.id.btn_del) as Button? ?: return
            toolBar = findViewById(owner, R.id.toolbar) as Toolbar? ?: return
        }
        getAct(owner)?.setSupportActionBar(toolBar)
        toolBar.setNavigationIcon(R.drawable.ic_arrow_back_black)
        toolBar.setTitle(R.string.bookmark_title)
        toolBar.setNavigationOnClickListener({
            getAct(owner)?.finish()
        })
        // Without an owner, LiveData fields in the bound state would not refresh the layout.
        binding.lifecycleOwner = owner
        (binding as BookmarkBinding).state = bookmarkState
        editBtn.setOnClickListener({ toggleEdit() })
        checkAllBtn.setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { _, checked ->
                checkHelper?.toggleCheckAll(checked) })
        // Runs on every editing change, including the first value observed once the owner is
        // active.
        bookmarkState.editing.observe(owner, Observer<Boolean> { edit ->
            val len = bookmarks.getChildCount()
            if (edit) {
                checkAllBtn.setVisibility(View.VISIBLE)
                editBtn.setText(R.string.bookmarkEditorOk)
                delBtn.setVisibility(View.VISIBLE)
                // If the box was checked, this also reaches checkHelper.toggleCheckAll(false)
                // through the listener set above.
                checkAllBtn.setChecked(false)
                // The loop walks the attached child views, so every holder currently attached
                // is switched. Both
                // branches call switchEditMode, so each found holder is flipped once per change.
                for (i in 0 until len) {
                    val h = bookmarks.getChildViewHolder(bookmarks.getChildAt(i)) as BookmarkVH?
                    if (h != null) {
                        h.switchEditMode()
                    }
                }
            } else {
                checkAllBtn.setVisibility(View.GONE)
                editBtn.setText(R.string.bookmarkEditor)
                delBtn.setVisibility(View.GONE)
                for (i in 0 until len) {
                    val h = bookmarks.getChildViewHolder(bookmarks.getChildAt(i)) as BookmarkVH?
                    if (h != null) {
                        h.switchEditMode()
                    }
                }
            }
        })

        // Shows the spinner for the first load; every branch of loadBookmarks posts isRefreshing =
        // false.
        swipeLayout.isRefreshing = true
        setupBookmarkList(owner)
        swipeLayout.setOnRefreshListener(
            SwipeRefreshLayout.OnRefreshListener {
                setupBookmarkList(owner)
            })
        delBtn.setOnClickListener {
            // Only items whose checked value is exactly true are taken, so null counts as
            // unchecked; with nothing checked, an empty list still goes to batchDel.
            val batch = items.orEmpty()
                .filter { item -> item.checked.getValue() == true }
                .map { bookmarkItem -> bookmarkItem.bookMark }
            batchDel(batch, owner)
        }
        initMenuClick(owner)
    }

    private fun initMenuClick(owner: LifecycleOwner) {
        // Returns false, meaning not handled, when getAct yields null.
        toolBar.setOnMenuItemClickListener { item: MenuItem ->
            getAct(owner)?.onOptionsItemSelected(item) ?: false
        }

    }

    /**
     * Sorts a copy of the first group's bookmarks, wraps each one in a BookmarkItem with its edit
     * state reset, and posts the list to the adapter. Each outcome does its UI work through
     * handler. A missing group and any exception both end the same way: the empty view is shown,
     * the subtitle count is 0, and the spinner stops.
     */
    private fun loadBookmarks(owner: LifecycleOwner, adapter: BaseListAdapter<BookmarkItem>) {
        try {
            UserManager.getInstance()
            val group = UserManager.getBookMarkGroups().firstOrNull()
            if (group != null) {
                // toMutableList makes a new list, so sorting leaves the group's own list
                // untouched.
                val list = group.bookMarkList.toMutableList()
                Collections.sort(list, BookmarkComparator())
                items = list
                    .map({ bookMark -> BookmarkItem(bookMark).apply {
                        // postValue may be called from any thread, and its values reach observers
                        // later on the main thread.
                        this.checkVisibility.postValue(View.GONE)
                        this.checked.postValue(false)
                        this.state.postValue(0)
                    } })
                // Built before the post, so check-all already works on this list before submitList
                // runs.
                checkHelper = CheckHelper(items.orEmpty(), bookmarkState)
                handler.post({
                    adapter.submitList(items)
                    swipeLayout.isRefreshing = false
                    pieceEmpty.setVisibility(View.GONE)
                    toolBar.setSubtitle(
                        String.format("%d 个书签", items?.size ?: 0))
                })
            } else {
                handler.post({
                    pieceEmpty.setVisibility(View.VISIBLE)
                    toolBar.setSubtitle(String.format("%d 个书签", 0))
                    swipeLayout.isRefreshing = false
                })
            }
        } catch (e: Exception) {
            handler.post({
                pieceEmpty.setVisibility(View.VISIBLE)
                toolBar.setSubtitle(String.format("%d 个书签", 0))
                swipeLayout.isRefreshing = false
            })
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        setupBookmarkList(owner)
    }

    /**
     * Installs a new layout manager and adapter on each call, then loads on the calling thread;
     * the returned adapter is the one now attached.
     */
    fun setupBookmarkList(owner: LifecycleOwner): BaseListAdapter<BookmarkItem> {
        bookmarks.layoutManager = LinearLayoutManager(
            getAct(owner)!!, RecyclerView.VERTICAL, false)
        val adapter: BaseListAdapter<BookmarkItem> = object : BaseListAdapter<BookmarkItem>(
            object : DiffUtil.ItemCallback<BookmarkItem>() {
                override fun areItemsTheSame(
                    oldItem: BookmarkItem,
                    newItem: BookmarkItem
                ): Boolean {
                    // Rows match by bookmark id; for example, a reloaded bookmark with id 7 is
                    // diffed against the old row with id 7.
                    return oldItem.bookMark.id == newItem.bookMark.id
                }

                override fun areContentsTheSame(
                    oldItem: BookmarkItem,
                    newItem: BookmarkItem
                ): Boolean {
                    // Only checkVisibility and state are compared, null-safely; a change in
                    // checked alone does not count as a content change.
                    return java.util.Objects.equals(oldItem.checkVisibility.getValue(), newItem.checkVisibility.getValue())
                            && java.util.Objects.equals(oldItem.state.getValue(), newItem.state.getValue())
                }
            }) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
                return BaseHolder.createDataBindingHolder(parent, getLayoutId(viewType), getHolderClass(viewType), owner)
            }

            override fun getLayoutId(type: Int): Int {
                return R.layout.item_bookmark
            }

            override fun getHolderClass(type: Int): Class<out BaseHolder> {
                return BookmarkVH::class.java
            }

            override fun onBindViewHolder(holder: BaseHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                val h = holder as? BookmarkVH
                if (h != null) {
                    // Every bind installs a callback that rebinds all rows when this holder
                    // reports that editing is done.
                    h.setEditorDone { notifyDataSetChanged() }
                }
            }
        }
        bookmarks.adapter = adapter
        loadBookmarks(owner, adapter)
        return adapter
    }

    override fun onPause(owner: LifecycleOwner) {}
    fun toggleEdit() {
        // A null editing value counts as false, so the first call enters edit mode.
        bookmarkState.editing.setValue(!(bookmarkState.editing.getValue() ?: false))
        // Read after the set, so delete is enabled exactly while editing.
        delBtn.setEnabled(bookmarkState.editing.getValue() ?: false)
    }

    override fun onDestroy(owner: LifecycleOwner) {}
    fun batchDel(batch: List<BookMark>, owner: LifecycleOwner) {
        // singleRun receives the work, a success callback and an error callback; the error
        // callback here does nothing.
        singleRun(
            {
                BookMarkService.getInstance().batchDel(batch)
                true
            },
            { ok: Boolean ->
                if (bookmarkState.editing.getValue() == true) toggleEdit()
                // Edit mode is left first if it is active, then the list is rebuilt and reloaded
                // so the deleted bookmarks drop out.
                setupBookmarkList(owner) },
            { e: Throwable? -> })
    }

}
