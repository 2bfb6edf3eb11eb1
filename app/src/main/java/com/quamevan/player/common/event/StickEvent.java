/*
 * Carries one event's data in three mutable fields, each at 0 or null until its setter is called.
 * A receiver reads action to choose what to do, then arg1 or obj for the argument, and each
 * subclass supplies its main-thread handling in handleEventInMainThread.
 */
package com.quamevan.player.common.event;

/**
 * A sticky bus event with an action code and one int or object argument. Subclasses say how the
 * event is shown once it reaches a screen on the main thread (extra: what the screen hands over,
 * e.g. its content view).
 */
public abstract class StickEvent {
    private int action;
    private int arg1;
    private Object obj;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public abstract void handleEventInMainThread(StickEvent stickEvent, Object extra);
}
