/*
 * Subclass of ModelEntity that declares no members of its own.
 */
package org.dalrodex.core;

public class Dao extends ModelEntity{
}
