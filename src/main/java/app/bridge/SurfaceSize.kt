/*
 * Wraps an Android Size that holds one surface's width and height.
 */
package app.bridge

import android.util.Size

class SurfaceSize(val size: Size)
