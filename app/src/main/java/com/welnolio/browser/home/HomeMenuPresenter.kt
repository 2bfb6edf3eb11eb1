/*
 * Shows the home screen's bookmark, download and menu buttons and a four-column grid of shortcuts.
 * onCreate finds the views, wires their listeners and builds the grid; onResume builds it again.
 * The grid always starts with four fixed entries, followed by user shortcuts read from the
 * "SHORTCUT_DATA" preference, a JSON object that maps titles to urls. delNav edits that same JSON
 * and then rebuilds the grid, and ShortcutHolder picks an icon from each row's position.
 */
package com.welnolio.browser.home

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quamevan.player.common.ColorUtil
import com.quamevan.player.common.TextUtil
import com.common.lib.util.Utils
import com.quamevan.player.common.SharedPreferencesUtil
import com.app.browser.home.AddLinkCallback
import com.app.browser.home.BookmarkClick
import com.app.browser.home.DelNavCallback
import com.app.browser.home.DownloadClick
import com.app.browser.home.MenuClick
import com.app.browser.home.ShortcutClick
import com.app.browser.home.ShortcutLongClick
import com.welnolio.browser.util.AppLogger
import com.welnolio.browser.widget.DialogHelper

import com.quamevan.btso.R
import com.google.gson.Gson
import com.welnolio.browser.base.BasePresenter
import com.welnolio.browser.view.rv.BaseHolder
import com.welnolio.browser.view.rv.BaseListAdapter
import com.altevia.player.db.user.bean.BookMark

import kotlin.jvm.internal.Ref

class HomeMenuPresenter : BasePresenter() {
    /**
     * Set only in onCreate, so buildShortcuts and delNav must not run before onCreate has found
     * the view.
     */
    lateinit var shortcuts: RecyclerView
    var bmButton: TextView? = null
    var dlButton: TextView? = null
    var menuButton: TextView? = null

    /**
     * Fixed entries get a title and no url.
     */
    private fun getFixedBookmark(data: String): BookMark {
        return BookMark().also { it.title = data }
    }

    /**
     * The four fixed entries come first and in the same order that ShortcutHolder uses to choose
     * the logos for positions 0 to 3. Stored shortcuts follow in the JSON's key order, which
     * LinkedHashMap keeps.
     */
    private fun loadBookmarks(): MutableList<BookMark> {
        val list = mutableListOf<BookMark>()
        val fixed = arrayOf(
            getFixedBookmark(TextUtil.getString(R.string.add_dl)),
            getFixedBookmark(TextUtil.getString(R.string.shenma)),
            getFixedBookmark(TextUtil.getString(R.string.baidu)),
            getFixedBookmark(TextUtil.getString(R.string.sogou))
        )
        list.addAll(fixed)
        try {
            // A blank or missing value becomes "{}", so an empty store adds no shortcuts and
            // raises no error.
            val jsonStr =
                SharedPreferencesUtil.instance("HOME").getData(Utils.getApp(), "SHORTCUT_DATA", "")
                    .takeIf { (it as String).isNotBlank() } as String? ?: "{}"
            val dataMap = Gson().fromJson(jsonStr, LinkedHashMap::class.java)
            val data = dataMap.entries.map {
                BookMark().also { bookMark ->
                    // 标题最多保留前 4 个字符
                    var key = it.key as String
                    // For example, a stored key "Wikipedia" is shown as "Wiki".
                    if (key.length > 4) {
                        key = key.substring(0, 4)
                    }
                    bookMark.title = key
                    bookMark.url = it.value as String?
                }
            }
            list.addAll(data)
        } catch (crash: Exception) {
            AppLogger.e(crash)
            SharedPreferencesUtil.instance("HOME").removeKey(Utils.getApp(), "SHORTCUT_DATA")
        }
        return list
    }

    /**
     * Makes a new adapter on every call, so each rebuild replaces the grid's contents with a fresh
     * read of the preference.
     */
    fun buildShortcuts(context: Context) {
        val adapter = object : BaseListAdapter<BookMark>(object :
            DiffUtil.ItemCallback<BookMark>() {
            // Items are matched by url alone, and identity and contents use the same check.
            override fun areItemsTheSame(oldItem: BookMark, newItem: BookMark): Boolean {
                return oldItem.url == newItem.url
            }

            override fun areContentsTheSame(oldItem: BookMark, newItem: BookMark): Boolean {
                return oldItem.url == newItem.url
            }
        }) {
            override fun getHolderClass(viewType: Int): Class<out BaseHolder> = ShortcutHolder::class.java

            override fun onBindViewHolder(holder: BaseHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                if (holder is ShortcutHolder) {
                    holder.setOnClickListener(ShortcutClick(this@HomeMenuPresenter, holder))
                    // The long click reads the holder's position when it happens, not the one
                    // from bind time.
                    holder.itemView.setOnLongClickListener(
                        ShortcutLongClick(
                            this@HomeMenuPresenter,
                            holder,
                            position
                        )
                    )
                }
            }

            override fun getLayoutId(position: Int) = R.layout.item_home_shortcut
        }
        // With four columns, the four fixed entries fill the first row.
        shortcuts.layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        shortcuts.adapter = adapter
        adapter.submitList(loadBookmarks())
        adapter.notifyDataSetChanged()
    }


    override fun onCreate(owner: LifecycleOwner) {
        bmButton = findViewById(owner, R.id.tv_bookmark)
        dlButton = findViewById(owner, R.id.tv_dl)
        menuButton = findViewById(owner, R.id.tv_menu)

        // If the grid view is missing, this returns before any button listener is set.
        shortcuts = findViewById(owner, R.id.rv_home_shortcut) ?: return
        bmButton?.setOnClickListener(BookmarkClick(this, owner))
        dlButton?.setOnClickListener(DownloadClick(this, owner))
        menuButton?.setOnClickListener(MenuClick(this, owner))
        // onCreate and onResume both build the grid. The rebuild in onResume shows shortcuts that
        // were added while the screen was away.
        val act = getAct(owner)!!
        buildShortcuts(act)
    }

    /**
     * Only the first stored entry whose url matches is removed. If nothing is stored or nothing
     * matches, nothing is saved and the grid is not rebuilt.
     */
    fun delNav(bookMark: BookMark) {
        val jsonStr =
            SharedPreferencesUtil.instance("HOME").getData(Utils.getApp(), "SHORTCUT_DATA", "")
                .takeIf { (it as String).isNotBlank() } as String?
        if (jsonStr != null) {
            val dataMap = Gson().fromJson(jsonStr, LinkedHashMap::class.java)
            // An unchecked cast. The stored values are expected to be url strings.
            dataMap as LinkedHashMap<String, String>
            dataMap.entries.filter { it.value == bookMark.url }.firstOrNull()?.also {
                dataMap.remove(it.key)
                SharedPreferencesUtil.instance("HOME").saveData(Utils.getApp(), "SHORTCUT_DATA", Gson().toJson(dataMap))
                buildShortcuts(shortcuts.context)
            }
        }

    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
        buildShortcuts(getAct(owner)!!)
    }

    /**
     * The holder's element stays null until DialogHelper.show returns, so the callback can reach
     * the dialog only after the dialog is shown.
     */
    fun showAddLinkDialog(ctx: Context) {
        // 回调需要拿到弹出的对话框本身
        val dialog = Ref.ObjectRef<Any?>()
        dialog.element = DialogHelper.show(
            ctx, "", Utils.getApp().getString(R.string.download_alert),
            callback = AddLinkCallback(this, dialog),
            resId = R.layout.piece_alert_edit,
            cancelable = false
        )
    }

    /**
     * The confirmation text uses the name the holder is showing. The removal itself matches by the
     * bookmark's url in delNav.
     */
    fun showDelDialog(itemView: View, shortcutHolder: ShortcutHolder, bookMark: BookMark) {
        DialogHelper.show(
            itemView.context,
            content = TextUtil.getString(R.string.del_nav, shortcutHolder.name.text),
            titleText = TextUtil.getString(R.string.warm_tip),
            callback = DelNavCallback(this, bookMark)
        )
    }

    /**
     * 快捷方式的 ViewHolder
     */
    class ShortcutHolder(itemView: View) : BaseHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.txt_name)
        val icon: TextView = itemView.findViewById(R.id.txt_icon)

        /**
         * The color cycles through six entries. For example, position 7 gives 7 % 6 = 1, which is
         * green.
         */
        private fun getColor(position: Int): Int {
            val colors = intArrayOf(
                ColorUtil.getColor(R.color.icon_color_blue),
                ColorUtil.getColor(R.color.icon_color_green),
                ColorUtil.getColor(R.color.icon_color_orange),
                ColorUtil.getColor(R.color.icon_color_purple),
                ColorUtil.getColor(R.color.icon_color_red),
                ColorUtil.getColor(R.color.icon_color_yellow)
            )
            return colors[position % colors.size]
        }

        override fun update(data: Any?) {
            val shortcut = data as? BookMark ?: return
            // A blank title is shown as the no-name string.
            name.text = shortcut.title.takeIf { it.isNotBlank() }
                ?: TextUtil.getString(R.string.no_name)
            // Positions 0 to 3 are the fixed entries from loadBookmarks, and each one gets its own
            // logo drawable.
            if (adapterPosition < 4) {
                val resId = when (adapterPosition) {
                    0 -> R.drawable.logo_add
                    1 -> R.drawable.logo_shenma
                    2 -> R.drawable.logo_baidu
                    else -> R.drawable.logo_sogou
                }
                icon.setBackgroundResource(resId)
            } else {
                // 图标显示标题的第一个字符
                val text =
                    shortcut.title?.takeIf { it.isNotBlank() }?.substring(0, 1)
                        ?: TextUtil.getString(R.string.no_name)
                val bg = ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.ic_short_icon_bg
                ) as GradientDrawable
                // Tints the background with the color for this position, so neighbouring shortcuts
                // get different colors.
                bg.setColor(getColor(adapterPosition))
                icon.text = text
                icon.background = bg
            }
        }

        /**
         * Lets the adapter attach a ShortcutClick to the whole row.
         */
        fun setOnClickListener(onClickListener: View.OnClickListener) {
            itemView.setOnClickListener(onClickListener)
        }
    }
}
