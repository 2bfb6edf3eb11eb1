/*
 * Gson model of one contact entry; SerializedName maps the JSON keys caption and startup_code onto
 * these fields.
 */
package com.quamevan.player.common.contactus;

import com.google.gson.annotations.SerializedName;

/**
 * One QQ group of the contact list: its caption and the key that joins it.
 */
public class contactinfo {
    @SerializedName("caption")
    public String mCaption;
    @SerializedName("startup_code")
    public String mStartup_code;
}
