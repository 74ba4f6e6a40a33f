/*
 * Ignores the class value it receives and passes 5 to BaseOperation.
 */
package compose.runtime;

import base.BaseOperation;

public final class ReflectiveTypeResolver extends BaseOperation {
    public ReflectiveTypeResolver(Object classValue) {
        super(5);
    }
}
