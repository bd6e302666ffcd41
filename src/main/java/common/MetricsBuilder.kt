/*
 * Gathers metrics fields one at a time, starting from an empty list and namespace. build then
 * copies their current values into a ClientMetrics.
 */
package common

import metrics.ClientMetrics
import metrics.DropReason

class MetricsBuilder {
    var window: LongRange? = null
    var sourceMetrics: List<Pair<String, List<Pair<DropReason, Long>>>> = ArrayList()
    var globalMetrics: Any? = null
    var appNamespace = ""

    fun build() = ClientMetrics(window, sourceMetrics, globalMetrics, appNamespace)
}
