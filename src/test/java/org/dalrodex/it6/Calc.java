/*
 * Remote interface whose single add call may throw RemoteException.
 */
package org.dalrodex.it6;

import java.rmi.RemoteException;

import org.dalrodex.core.JkasRmi;

public interface Calc extends JkasRmi {
	int add(int a, int b) throws RemoteException;
}
