/*
 * Carries a width and a height, either of which may be null.
 */
package app.bridge

class SizeMessage(val width: Double?, val height: Double?)
