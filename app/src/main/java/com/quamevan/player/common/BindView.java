/*
 * Runtime retention is what lets ViewUtils.bindViews find this annotation by reflection on each
 * field and read its id.
 */
package com.quamevan.player.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a View field to be bound by ViewUtils.bindViews to the view with the given id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int value();
}
