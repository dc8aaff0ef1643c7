/*
 * Mutable rectangle of float edges plus an int gravity, with no checks between them.
 */
package com.obdera.chinaacc.phone.shopping.model;

public class LayoutBounds {
    public float left, top, right, bottom;
    public int gravity;
}
