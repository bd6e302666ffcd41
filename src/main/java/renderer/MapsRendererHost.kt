package renderer

import android.content.Context
import app.bridge.ResultAdapter
import maps.RendererType

class MapsRendererHost(val context: Context) {
    var initialized = false

    // Called by the renderer once it is ready. pendingResult stays set, so any later request,
    // from this host or another, gets the error reply.
    fun onRendererInitialized(rendererType: RendererType) {
        initialized = true
        pendingResult!!.success(rendererType)
    }

    companion object {
        var pendingResult: ResultAdapter? = null
    }
}
