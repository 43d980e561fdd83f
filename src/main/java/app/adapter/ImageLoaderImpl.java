/*
 * Implements the image picker's ImageLoader interface without declaring any members.
 */
package app.adapter;

import com.klcxkj.imagepicker.loader.ImageLoader;

public class ImageLoaderImpl implements ImageLoader {

}
