/*
 * Stand-in for the image picker's loader interface (com.klcxkj.imagepicker, not served). Its only
 * implementer in the project, app.adapter.ImageLoaderImpl, declares no members, so it has none.
 */
package com.klcxkj.imagepicker.loader;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
}
