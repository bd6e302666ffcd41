package encoding

// [config] says how values are encoded.
class DataEncoder(val config: Any)
