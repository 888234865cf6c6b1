/*
 * Empty interface that Auth implements; it declares no methods.
 */
package org.dalrodex.core;

public interface AuthInterface{
}
