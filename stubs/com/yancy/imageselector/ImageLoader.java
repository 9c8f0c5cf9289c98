// Stand-in for the ImageSelector library's ImageLoader (not served by the registry).
// The app's GlideLoader implements it: the loader a selector uses to show a picture.
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
