package scope

// The parameters a definition is created with; none are needed here.
class Parameters
