/*
 * The result record that CreateTask fills in for one task, with public fields set directly.
 * clone() gives a copy that can be changed without touching the original's fields.
 */
package com.quamevan.player.common.download;

/**
 * What the engine reports back for a created task: its engine id, error code and the database
 * row it belongs to.
 */
public class TaskCookFeedback implements Cloneable {
    public long nTaskId         = 0;                    // 引擎任务ID
    public int nErrorCode       = 0;                    // 创建结果
    public String strUrl        = "";                   // 远程URL地址
    public String mSavePath     = "";
    public String mFileName     = "";
    public String mPlayUrl      = "";
    public long mAutoId         = 0;                    // 数据库里索引ID
    public long mSubGroupId     = 0;
    public int mTaskMode        = 0;
    public String mInitUrl      = "";

    @Override
    public TaskCookFeedback clone() {
        try {
            // Object.clone copies every field. All fields are primitives or immutable Strings, so
            // the copy shares no mutable state with the original.
            return (TaskCookFeedback) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; AssertionError marks it as
            // impossible.
            throw new AssertionError(e);
        }
    }
}
