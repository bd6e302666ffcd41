/*
 * Gets the audio system service from the context when constructed, and throws if it is absent.
 */
package audio

import android.content.Context

class AudioRouting(context: Context) {
    val audioManager: Any = context.getSystemService(Context.AUDIO_SERVICE)!!
}
