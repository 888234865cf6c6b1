/*
 * An empty subclass of Jkas that adds no members of its own.
 */
package org.dalrodex.core;

public class S extends Jkas {
    
}
