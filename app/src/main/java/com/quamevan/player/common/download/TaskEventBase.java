package com.quamevan.player.common.download;

/**
 * Base of the task events posted on the event bus (DownloadTaskEvent).
 */
public class TaskEventBase {
}
