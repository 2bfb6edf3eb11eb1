/*
 * Builds the report and push URLs by joining one base domain with fixed paths, and returns a fixed
 * channel prefix.
 */
package com.quamevan.player.common;

public class AppUrls {
    public static String Report() {
        return base202Domain + installedReport;
    }

    public static String appPush(int org) {
        // For org 5 the push path gets ?ver=1&org=5&device=&result=JSON appended.
        return base202Domain + appPush + "?ver=1&org=" + org + "&device=&result=JSON";
    }

    public static String appInstallReport() {
        return base202Domain + appInstallReport;
    }

    private static final String installedReport = "gm202/report/wm/product/log";
    private static final String appPush = "apppush/getapppush";
    private static final String appInstallReport = "gm202/report/wm/rootpromote/promote";


    private static final String base202Domain = "http://stats.example/";


    public static String getChannel() {
        return "v4_";
    }

}
