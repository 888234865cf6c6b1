/*
 * Calc over UnicastRemoteObject. The implicit super constructor exports the object, and add
 * returns a plus b.
 */
package org.dalrodex.it6;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class CalcImpl extends UnicastRemoteObject implements Calc {
	public CalcImpl() throws RemoteException {
	}

	public int add(int a, int b) {
		return a + b;
	}
}
