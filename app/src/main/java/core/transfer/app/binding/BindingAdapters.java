/*
 * Turns row data into view state for data binding: a file-type number into an icon, a nullable
 * Boolean into the selected flag, and two byte counts into progress text.
 */
package core.transfer.app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.quamevan.btso.R;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.download.FileTypeUtils;

/**
 * Static binding adapters used by the torrent file rows (item_file_to_download,
 * item_file_loading). The hand-written binding classes call them directly.
 */
public final class BindingAdapters {

    /**
     * The class has only static methods, and the private constructor means no instance is made.
     */
    private BindingAdapters() {
    }

    /** Draws the icon for a FileTypeUtils file type. */
    @BindingAdapter("coverImage")
    public static void setCoverImage(ImageView view, int fileType) {
        view.setImageResource(iconFor(fileType));
    }

    /** Selected state drives the views' state-list drawables; null counts as not selected. */
    @BindingAdapter("selectedState")
    public static void setSelectedState(View view, Boolean selected) {
        // Boolean.TRUE.equals avoids the NullPointerException that unboxing a null value from an
        // ObservableField would throw.
        view.setSelected(Boolean.TRUE.equals(selected));
    }

    /** "downloaded / total", e.g. "12.0 MB / 1.2 GB"; a null downloaded size counts as 0. */
    @BindingAdapter({"loadSize", "totalSize"})
    public static void setProgressText(TextView view, Long loadSize, long totalSize) {
        // loadSize is a boxed Long that can be null, so it is unboxed only after this check.
        long done = loadSize != null ? loadSize : 0L;
        view.setText(TextUtil.formatSize(done) + " / " + TextUtil.formatSize(totalSize));
    }

    static int iconFor(int fileType) {
        switch (fileType) {
            case FileTypeUtils.TYPE_VIDEO:
                return R.drawable.ic_file_video;
            case FileTypeUtils.TYPE_AUDIO:
                return R.drawable.ic_file_audio;
            case FileTypeUtils.TYPE_IMAGE:
                return R.drawable.ic_file_image;
            case FileTypeUtils.TYPE_TEXT:
                return R.drawable.ic_file_text;
            case FileTypeUtils.TYPE_ARCHIVE:
                return R.drawable.ic_file_archive;
            case FileTypeUtils.TYPE_APK:
                return R.drawable.ic_file_apk;
            case FileTypeUtils.TYPE_TORRENT:
                return R.drawable.ic_file_torrent;
            // Any other number, including a FileTypeUtils type that has no case here, gets the
            // generic icon.
            default:
                return R.drawable.ic_file_other;
        }
    }
}
