package scope

typealias Instance = Any
