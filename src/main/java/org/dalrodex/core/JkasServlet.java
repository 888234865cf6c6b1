/*
 * Empty class: it declares no fields, constructors or methods.
 */
package org.dalrodex.core;

public class JkasServlet {
}
