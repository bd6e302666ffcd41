package persistence

// Events older than maxAgeMs are dropped.
class EventStoreConfig(val maxAgeMs: Long)
