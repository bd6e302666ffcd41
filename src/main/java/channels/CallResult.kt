package channels

// Marker for whatever receives the outcome of a method call.
interface CallResult
