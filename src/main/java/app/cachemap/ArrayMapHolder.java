/*
 * Holds one KeyValueMap, created with each holder and exposed as a final field.
 */
package app.cachemap;

import collection.KeyValueMap;

public final class ArrayMapHolder {
    public final KeyValueMap map = new KeyValueMap();
}
