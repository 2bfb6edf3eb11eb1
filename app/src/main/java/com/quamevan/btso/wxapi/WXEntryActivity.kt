/*
 * Inherits all behaviour from Umeng's WXCallbackActivity and adds nothing of its own.
 */
package com.quamevan.btso.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
