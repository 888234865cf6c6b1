/*
 * Package-private mutable holder of two public ints, value and pos.
 */
package org.dalrodex.core;

class ValueSet {
    public int value;
    public int pos;
}
