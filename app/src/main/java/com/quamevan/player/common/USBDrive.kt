/*
 * Lists storage mount points and can register a receiver for media mount broadcasts. getPathList
 * puts the primary external storage path first, then adds vold-backed or FUSE-backed volumes found
 * in /proc/mounts, returning null if reading or parsing throws.
 */
package com.quamevan.player.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import java.io.File
import java.util.ArrayList
import java.util.Scanner

class USBDrive {
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    fun registerUsbReceiver(context: Context) {
        val filter: IntentFilter = IntentFilter()
        filter.addAction("android.intent.action.MEDIA_MOUNTED")
        filter.addAction("android.intent.action.MEDIA_UNMOUNTED")
        // A data scheme of file is needed for the filter to match media broadcasts, which carry
        // the mount point as a file URI.
        filter.setPriority(1000)
        filter.addDataScheme("file")
        context.registerReceiver(mReceiver, filter)
    }

    companion object {
        @Throws(Throwable::class)
        fun getPathList(context: Context): List<String>? {
            var list: MutableList<String>? = null
            try {
                list = ArrayList()
                val strPathInner: String = Environment.getExternalStorageDirectory().getAbsolutePath()
                list.add(strPathInner)
                val f = File("/proc/mounts")
                if (f.exists() && f.canRead()) {
                    // Each line must have device, directory, type, options and two integer fields;
                    // a shorter or non-numeric line throws and the whole result becomes null.
                    val it = f.readLines().iterator()
                    while (it.hasNext()) {
                        val line = it.next() as String
                        val scanner = Scanner(line)
                        val mount_dev = scanner.next()
                        val mount_dir = scanner.next()
                        scanner.next()
                        scanner.next()
                        scanner.nextInt()
                        scanner.nextInt()
                        // Lines mentioning secure or asec are skipped wholesale, whatever the
                        // device.
                        if (!line!!.contains("secure") && !line!!.contains("asec")) {
                            if (mount_dev!!.startsWith("/dev/block/vold/")) {
                                // A vold mount enclosing the primary path is skipped, for example
                                // /storage/emulated when the primary path is /storage/emulated/0.
                                if (!strPathInner.startsWith(mount_dir)) {
                                    list.add(mount_dir)
                                }
                            } else if (mount_dev!!.startsWith("/dev/fuse") && !mount_dir!!.startsWith(
                                            "/storage/emulated"
                                    ) && !mount_dir.startsWith("/mnt/shell/emulated") && !mount_dir.startsWith(
                                            "/mnt/runtime/read"
                                    ) && !mount_dir.startsWith("/mnt/runtime/write") && !mount_dir.startsWith(
                                            "/mnt/runtime/default"
                                    )
                            ) {
                                // Reached for FUSE mounts whose directory starts with none of the
                                // emulated or runtime prefixes tested above.
                                list.add(mount_dir)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                list = null
            }
            return list
        }
    }
}
