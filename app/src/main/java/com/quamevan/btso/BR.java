/*
 * Distinct constant ids that DataBinderMapperImpl turns back into names; _all is 0, the id data
 * binding uses for a change to every property.
 */
package com.quamevan.btso;

/**
 * Binding variable ids of the btso layouts (normally generated). The hand-written binding classes
 * in com.quamevan.btso.databinding use these numbers in setVariable and notifyPropertyChanged:
 * item (item_file_loading, item_bookmark, item_sniffer_link, item_sniffer_site_title),
 * itemData (item_file_to_download), state (act_bookmark).
 */
public class BR {
    public static final int _all = 0;
    public static final int item = 1;
    public static final int itemData = 2;
    public static final int state = 3;
}
