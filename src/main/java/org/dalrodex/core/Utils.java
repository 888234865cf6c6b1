/*
 * Subclass of Jkas that declares no members of its own.
 */
package org.dalrodex.core;

public class Utils extends Jkas
{
}
