/*
 * Holds a web app entry's URL, login name and whether a password is set; webApptype starts at 1,
 * NO_AUTH_WEB_APP.
 */
package com.telravio.directcontrol.appstore;

public class WebApp extends App {
    public static final int NO_AUTH_WEB_APP = 1;
    public static final int USER_AUTH_WEB_APP = 0;
    public boolean isPasswordSet;
    public String url;
    public String username;
    public int webApptype = 1;

    public WebApp() {
    }
}
