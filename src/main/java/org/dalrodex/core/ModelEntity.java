/*
 * Declares an empty public class with no fields or methods.
 */
package org.dalrodex.core;

public class ModelEntity{
}
