/*
 * Keeps a process-wide index into a fixed list of server URLs, which the Api layer uses as the
 * target of every request. Callers step through the list with doNext and test isLast to know when
 * to stop. getCurrentHost falls back to the first URL when the index is negative or past the end.
 */
package com.lanvolin.squirrelaccountbook.net;

public class HostManager {

    private static HostManager hostManager;

    private String[] HOSTS = {"http://api-a.example:10889/app/API.jhtml",
            "http://api-b.example:10889/app/API.jhtml",
            "http://bk.example:10889/app/API.jhtml",
            "http://api-c.example:10889/app/API.jhtml"};
    private int currentHostIndex = 0;

    private HostManager() {
    }

    public synchronized static HostManager getInstence() {
        if (hostManager == null) {
            hostManager = new HostManager();
        }
        return hostManager;
    }

    public int getCurrentHostIndex() {
        return currentHostIndex;
    }

    public void setCurrentHostIndex(int index) {
        currentHostIndex = index;
    }

    public String getCurrentHost() {
        if (currentHostIndex >= 0 && currentHostIndex < HOSTS.length)
            return HOSTS[currentHostIndex];
        else
            return HOSTS[0];
    }

    /**
     * Only increments the index. Starting from 0, after four calls the index is 4, isLast returns
     * true and getCurrentHost returns HOSTS[0].
     */
    public synchronized void doNext() {
        currentHostIndex++;
    }

    public synchronized boolean isLast() {
        if (currentHostIndex < 0 || currentHostIndex >= HOSTS.length)
            return true;
        else
            return false;
    }
}
