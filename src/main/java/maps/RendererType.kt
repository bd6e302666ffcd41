/*
 * Lists the two renderer kinds, legacy and latest, that a renderer can report.
 */
package maps

enum class RendererType {
    LEGACY,
    LATEST
}
