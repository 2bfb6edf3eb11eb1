/*
 * Shows a floating notice dialog with a title bar and a WebView that loads a given URL. The
 * companion show puts the URL and an optional title into the arguments Bundle and passes the
 * dialog to DialogShower. onViewCreated later reads those arguments back. It sets up a close
 * button bound to this dialog, configures the WebView and then loads the page. setWebConfig calls
 * requireView(), so it only works once the view has been created.
 */
package com.quamevan.player.common.widget

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.quamevan.player.common.R

import java.lang.ref.SoftReference

class NoticeDialog : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(context,R.style.DF_FLOAT_DIM)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_notice, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.imv_close)
                .setOnClickListener(CloseClickListener(this))
        // Clients and settings are applied before loadUrl so that the first page load already uses
        // them.
        setWebConfig()
        arguments?.getString("url")?.let {
            requireView().findViewById<WebView>(R.id.web_view_notice).loadUrl(it)
        }

        arguments?.getString("title")?.let {
            requireView().findViewById<TextView>(R.id.notice_title).text = it
        }?:let {
            requireView().findViewById<TextView>(R.id.notice_title).setText(R.string.notice)
        }
    }

    fun setWebConfig() {
        requireView().findViewById<WebView>(R.id.web_view_notice).apply {
            webChromeClient = NoticeChromeClient()
        }
        requireView().findViewById<WebView>(R.id.web_view_notice).apply {
            webViewClient = NoticeWebViewClient(this@NoticeDialog)
        }
        // Each call looks the WebView up again by id; all three calls configure the same view.
        requireView().findViewById<WebView>(R.id.web_view_notice).settings.apply {
            setRenderPriority(WebSettings.RenderPriority.HIGH)

            // 通过 AppCache 接口启用 / 禁用 Web 应用程序缓存
            setAppCacheEnabled(true)

            //支持Database Storage API存储数据
            databaseEnabled = true

            // 启用 / 禁用 Storage API
            domStorageEnabled = false

            // 设置缓存模式
            cacheMode = WebSettings.LOAD_NO_CACHE

            // 支持插件
            pluginState = WebSettings.PluginState.ON

            // 支持javascript脚本
            javaScriptEnabled = true
            // mixedContentMode only exists from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 允许 HTTPS 页面加载 HTTP 的图片等被动资源，不加载 HTTP 脚本
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun show(fmSoftRef: SoftReference<FragmentManager>,tag:String,title:String,url:String){
            val dialog = NoticeDialog()
            val arg = Bundle().apply {
                putString("url",url)
                // An empty title is left out so that onViewCreated uses the default notice string.
                if(title.length>0) {
                    putString("title", title)
                }
            }
            dialog.arguments = arg
            DialogShower.show(fmSoftRef,tag,dialog)
        }
    }
}
