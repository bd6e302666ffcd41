package metrics

// sourceMetrics holds, per log source, the dropped-event counts by reason.
class ClientMetrics(
    val window: LongRange?,
    val sourceMetrics: List<Pair<String, List<Pair<DropReason, Long>>>>,
    val globalMetrics: Any?,
    val appNamespace: String
)
