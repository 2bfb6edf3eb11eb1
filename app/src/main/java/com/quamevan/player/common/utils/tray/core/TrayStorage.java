/*
 * Abstract item store carrying a name and a Type. Subclasses supply adding and removing of
 * StorageEntry items and linking to a parent storage.
 */
package com.quamevan.player.common.utils.tray.core;

import androidx.annotation.NonNull;

import app.player.common.util.tray.storage.model.ItemStore;
import app.player.common.util.tray.storage.model.StorageEntry;
import app.player.common.util.tray.storage.model.StoredItem;

public abstract class TrayStorage implements ItemStore<StoredItem> {

    /**
     * Set by the constructor and read through the getters, but public and non-final, so any caller
     * can reassign it.
     */
    public String name;

    public Type type;

    /**
     * Category recorded for a storage; nothing in this class branches on it.
     */
    public enum Type {
        UNDEFINED, USER, DEVICE
    }

    public TrayStorage(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    /**
     * Callers must pass a non-null entry; handling of duplicate or unknown entries is up to each
     * subclass.
     */
    public abstract void addItem(@NonNull StorageEntry item);

    public abstract void removeItem(@NonNull StorageEntry item);

    public abstract void setParent(TrayStorage parent);

}
