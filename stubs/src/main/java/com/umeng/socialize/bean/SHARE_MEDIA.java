/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA from the Umeng Share SDK, which no registry
 * here serves: the share platforms the app lists.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
