package app.bridge

import core.ResultCallback

// A snapshot's result is delivered to a plain result callback.
typealias SnapshotResult = ResultCallback
