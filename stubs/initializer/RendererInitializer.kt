// Stand-in for the map SDK's renderer: it is ready at once and tells the host which renderer
// it got.
package initializer

import android.content.Context
import maps.RendererType
import renderer.MapsRendererHost

object RendererInitializer {
    // Code 1 asks for the legacy renderer, 2 for the latest and 0 for the default, the latest.
    fun initialize(context: Context, rendererCode: Int, host: MapsRendererHost) {
        host.onRendererInitialized(if (rendererCode == 1) RendererType.LEGACY else RendererType.LATEST)
    }
}
