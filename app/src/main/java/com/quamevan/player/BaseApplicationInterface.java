/*
 * Implementors receive each activity through _addActivity and drop it again through
 * _removeActivity; this interface stores nothing itself.
 */
package com.quamevan.player;

import android.app.Activity;

/**
 * Lets shared code register activities with the application without knowing its class.
 */
public interface BaseApplicationInterface {

    void _addActivity(Activity activity);

    void _removeActivity(Activity activity);
}
