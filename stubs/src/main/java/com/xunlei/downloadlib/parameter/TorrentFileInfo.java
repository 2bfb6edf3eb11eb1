/*
 * Stand-in for the Xunlei download engine's TorrentFileInfo (com.xunlei.downloadlib), which the Maven
 * registry does not serve. One file of a torrent, as listed in TorrentInfo.mSubFileInfo; the app reads
 * mFileName, mFileSize and mFileIndex (position of the file in the torrent), and looks entries up in
 * lists/sets, so two entries describing the same file are equal.
 */
package com.xunlei.downloadlib.parameter;

public class TorrentFileInfo {
    public String mFileName;
    public long mFileSize;
    public int mFileIndex;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TorrentFileInfo)) {
            return false;
        }
        TorrentFileInfo other = (TorrentFileInfo) o;
        return mFileIndex == other.mFileIndex && mFileSize == other.mFileSize
                && (mFileName == null ? other.mFileName == null : mFileName.equals(other.mFileName));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * mFileIndex + (int) (mFileSize ^ (mFileSize >>> 32)))
                + (mFileName == null ? 0 : mFileName.hashCode());
    }
}
