/*
 * Holds the SurfaceApi that this host passes surface sizes to.
 */
package app.bridge

class SurfaceHost(val api: SurfaceApi)
