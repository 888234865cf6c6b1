/*
 * Timer task that re-checks the license through Auth.setAuth, skipping a run while the previous
 * one is still flagged as running.
 */
package org.dalrodex.core;

import java.util.TimerTask;

public class AuthTask extends TimerTask{
    private static boolean isRunning = false;
    public void run(){
        if(!isRunning){
            isRunning=true;
            Auth.setAuth();
            isRunning=false;
        }
    }
}
