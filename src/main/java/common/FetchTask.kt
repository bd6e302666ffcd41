package common

import java.util.concurrent.Callable

// The work that fetches a value.
class FetchTask(val fetch: Callable<Any?>)
