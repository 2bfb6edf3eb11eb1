/*
 * Maps the all-selected flag to the select-all button's text via TextUtil; Boolean.TRUE.equals
 * makes a null flag behave like false.
 */
package com.browser.torrent.ui;

import androidx.arch.core.util.Function;

import com.quamevan.btso.R;
import com.quamevan.player.common.TextUtil;

/**
 * Label of the select-all button: when everything is selected it offers to clear the selection.
 */
public class SelAllTitleMapper implements Function<Boolean, String> {

    @Override
    public String apply(Boolean allSelected) {
        return TextUtil.getString(Boolean.TRUE.equals(allSelected)
                ? R.string.downloadhistory_notselectedall : R.string.downloadhistory_selectedall);
    }
}
