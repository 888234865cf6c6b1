/*
 * A subclass of Jkas with no members; it only inherits.
 */
package org.dalrodex.core;

@SuppressWarnings("unchecked")
public class Service extends Jkas {
    
}
