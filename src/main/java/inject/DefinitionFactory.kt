/*
 * Creates an instance from the given scope parameters.
 */
package inject

import scope.Parameters

interface DefinitionFactory {
    fun create(params: Parameters): Any?
}
