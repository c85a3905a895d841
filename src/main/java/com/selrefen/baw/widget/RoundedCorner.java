package com.selrefen.baw.widget;

/**
 * Fields here are implicitly final, numbered clockwise from top left.
 */
public @interface RoundedCorner {

/**
 * Top left corner
 */
public static int TOP_LEFT = 0;

/**
 * Top right corner
 */
public static int TOP_RIGHT = 1;

/**
 * Bottom Right Corner
 */
public static int BOTTOM_RIGHT = 2;

/**
 * Bottom Left Corner
 */
public static int BOTTOM_LEFT = 3;
}
