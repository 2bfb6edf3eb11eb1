/*
 * Maps an integer download state onto an ImageButton's image through the "downloadState"
 * data-binding attribute, so a bound layout swaps the icon whenever the value changes.
 */
package app.ui.binding.adapter;

import android.widget.ImageButton;

import androidx.databinding.BindingAdapter;

import com.quamevan.btso.R;

/**
 * Binding adapters of the sniffer's download button.
 */
public final class DownloadBindingAdapters {
    /**
     * Holds only static adapters, so it is never instantiated.
     */
    private DownloadBindingAdapters() {
    }

    /**
     * State 0 (or none) shows the download icon; any other state shows the icon of a link
     * already queued, whose tap opens the download list.
     */
    @BindingAdapter("downloadState")
    public static void setDownloadState(ImageButton button, Integer state) {
        // The null test runs first so unboxing for the comparison cannot throw; states such as 2
        // or -1 both take the queued icon.
        if (state == null || state == 0) {
            button.setImageResource(R.drawable.ic_file_download_black_24dp);
        } else {
            button.setImageResource(R.drawable.ic_downloaded_open);
        }
    }
}
