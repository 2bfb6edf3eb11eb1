/*
 * Resolves a layout resource id plus the inflated root's tag into a binding instance, and maps
 * tags and BR ids back to layout ids and names. For each known layout, getDataBinder requires both
 * the layout id and the matching tag, throws when they disagree and returns null for layouts it
 * does not know. getLayoutId does the reverse lookup, and convertBrIdToString names the ids from
 * BR. collectDependencies adds the library's own mapper, which data binding consults alongside
 * this one.
 */
package com.quamevan.btso;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quamevan.btso.databinding.FragmentSiteLinksBinding;
import com.quamevan.btso.databinding.FragmentSnifferBinding;
import com.quamevan.btso.databinding.BookmarkBindingImpl;
import com.quamevan.btso.databinding.BookmarkItemBindingImpl;
import com.quamevan.btso.databinding.ItemFileToDownloadBindingImpl;
import com.quamevan.btso.databinding.LoadingFileBindingImpl;
import com.quamevan.btso.databinding.SnifferLinkBindingImpl;
import com.quamevan.btso.databinding.SnifferSiteTitleBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The btso app's data-binding mapper (normally generated): layout id and root tag to binding
 * class. Each binding layout's root view carries the tag "layout/<name>_0".
 *
 * Covers item_file_loading, item_file_to_download, item_sniffer_link, item_sniffer_site_title,
 * fragment_sniffer, fragment_site_links, act_bookmark and item_bookmark.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Each tag must equal the one written on its layout's root view; the comparison uses equals,
     * so one differing character makes getDataBinder throw and getLayoutId return 0.
     */
    static final String TAG_ITEM_FILE_LOADING = "layout/item_file_loading_0";
    static final String TAG_ITEM_FILE_TO_DOWNLOAD = "layout/item_file_to_download_0";
    static final String TAG_ITEM_SNIFFER_LINK = "layout/item_sniffer_link_0";
    static final String TAG_ITEM_SNIFFER_SITE_TITLE = "layout/item_sniffer_site_title_0";
    static final String TAG_FRAGMENT_SNIFFER = "layout/fragment_sniffer_0";
    static final String TAG_FRAGMENT_SITE_LINKS = "layout/fragment_site_links_0";
    static final String TAG_ACT_BOOKMARK = "layout/act_bookmark_0";
    static final String TAG_ITEM_BOOKMARK = "layout/item_bookmark_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The tag may be null or any object; calling equals on the constant side handles both
        // without a NullPointerException.
        Object tag = view.getTag();
        // The layout id is checked first: a known id with the wrong tag throws, while an unknown
        // id falls through every block to null.
        if (layoutId == R.layout.item_file_loading) {
            if (TAG_ITEM_FILE_LOADING.equals(tag)) {
                // Each branch constructs a new binding on every call; nothing is cached between
                // inflations.
                return new LoadingFileBindingImpl(component, view);
            }
            // For example, a root tagged "layout/act_bookmark_0" passed with
            // R.layout.item_file_loading fails here instead of being bound to the wrong class.
            throw new IllegalArgumentException("The tag for item_file_loading is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.item_file_to_download) {
            if (TAG_ITEM_FILE_TO_DOWNLOAD.equals(tag)) {
                return new ItemFileToDownloadBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for item_file_to_download is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.item_sniffer_link) {
            if (TAG_ITEM_SNIFFER_LINK.equals(tag)) {
                return new SnifferLinkBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for item_sniffer_link is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.item_sniffer_site_title) {
            if (TAG_ITEM_SNIFFER_SITE_TITLE.equals(tag)) {
                return new SnifferSiteTitleBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for item_sniffer_site_title is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.fragment_sniffer) {
            if (TAG_FRAGMENT_SNIFFER.equals(tag)) {
                return new FragmentSnifferBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_sniffer is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.fragment_site_links) {
            if (TAG_FRAGMENT_SITE_LINKS.equals(tag)) {
                return new FragmentSiteLinksBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_site_links is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.act_bookmark) {
            if (TAG_ACT_BOOKMARK.equals(tag)) {
                return new BookmarkBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for act_bookmark is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.item_bookmark) {
            if (TAG_ITEM_BOOKMARK.equals(tag)) {
                return new BookmarkItemBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for item_bookmark is invalid. Received: " + tag);
        }
        // null tells the caller that this mapper has no binding for the layout, so the dependency
        // mappers can be tried.
        return null;
    }

    /**
     * Multi-root inflation always yields null here.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No <merge>-rooted binding layouts.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Reverse of getDataBinder: the same eight tags, checked in the same order.
        if (TAG_ITEM_FILE_LOADING.equals(tag)) {
            return R.layout.item_file_loading;
        }
        if (TAG_ITEM_FILE_TO_DOWNLOAD.equals(tag)) {
            return R.layout.item_file_to_download;
        }
        if (TAG_ITEM_SNIFFER_LINK.equals(tag)) {
            return R.layout.item_sniffer_link;
        }
        if (TAG_ITEM_SNIFFER_SITE_TITLE.equals(tag)) {
            return R.layout.item_sniffer_site_title;
        }
        if (TAG_FRAGMENT_SNIFFER.equals(tag)) {
            return R.layout.fragment_sniffer;
        }
        if (TAG_FRAGMENT_SITE_LINKS.equals(tag)) {
            return R.layout.fragment_site_links;
        }
        if (TAG_ACT_BOOKMARK.equals(tag)) {
            return R.layout.act_bookmark;
        }
        if (TAG_ITEM_BOOKMARK.equals(tag)) {
            return R.layout.item_bookmark;
        }
        // 0 is never a valid resource id, so it marks an unknown or null tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // The cases match the four BR constants; a BR id added without its own case here is named
        // as null.
        switch (id) {
            case BR._all:
                return "_all";
            case BR.item:
                return "item";
            case BR.itemData:
                return "itemData";
            case BR.state:
                return "state";
            default:
                return null;
        }
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<>(1);
        // Shipped inside databinding-adapters' classes.jar.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        // The list is rebuilt on every call, so each caller gets a new list and a new dependency
        // mapper.
        return result;
    }
}
