package com.dornebex.floatingView.bean;

import com.dornebex.floatingView.FloatingViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating menu's entries (each the JSON text of one nav/lists object) and the controller of
 * the ball that shows them.
 */
public class ListBean {

    /**
     * Static, so it is shared across Activities. setURLLIST keeps the given list itself, and it
     * must not be null, because MenuListView loops over it.
     */
    private static List<String> URLLIST = new ArrayList<String>();
    /**
     * Non-null only while a ball exists. Sdk.onResume adds the ball back only then, and logout
     * sets this to null.
     */
    private static FloatingViewController CONTROLLER;

    public static List<String> getURLLIST() {
        return URLLIST;
    }

    public static void setURLLIST(List<String> urlList) {
        URLLIST = urlList;
    }

    public static FloatingViewController getCONTROLLER() {
        return CONTROLLER;
    }

    public static void setCONTROLLER(FloatingViewController controller) {
        CONTROLLER = controller;
    }
}
