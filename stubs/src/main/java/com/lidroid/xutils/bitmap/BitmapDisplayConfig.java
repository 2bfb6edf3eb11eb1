/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) BitmapDisplayConfig, which the Maven registry does not serve.
 * The app only creates a default instance and passes it to BitmapUtils.display(), so it has no members.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
