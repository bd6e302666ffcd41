package app.bridge

import pipeline.CaptureError

// Keeps the last captured image and the last capture error.
class ImageCaptureCallback(val eventsDispatcher: Any?) {
    var image: Any? = null
    var error: CaptureError? = null

    fun onImage(image: Any) {
        this.image = image
    }

    fun onError(error: CaptureError) {
        this.error = error
    }
}
