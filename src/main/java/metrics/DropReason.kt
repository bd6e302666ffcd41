package metrics

// Stored by ordinal.
enum class DropReason {
    MESSAGE_TOO_OLD
}
