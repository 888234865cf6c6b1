/*
 * An empty subclass of Base that adds nothing of its own.
 */
package org.dalrodex.core;

public class C extends Base{
    
}
