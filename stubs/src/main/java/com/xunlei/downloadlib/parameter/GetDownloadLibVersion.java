/*
 * Stand-in for the Xunlei download engine's GetDownloadLibVersion (com.xunlei.downloadlib), which the Maven registry does
 * not serve. Filled by XLDownloadManager.getDownloadLibVersion(); the app reads mVersion.
 */
package com.xunlei.downloadlib.parameter;

public class GetDownloadLibVersion {
    public String mVersion;
}
