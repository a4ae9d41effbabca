/*
 * Holds the web address that the update screen opens in a browser.
 */
package com.application.gameoftrades.Utility;

public class Constants {

    public static final String URL_WEB_GOT="https://app-host.example/";

}
