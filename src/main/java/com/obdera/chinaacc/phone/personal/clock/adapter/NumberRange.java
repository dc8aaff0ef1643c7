/*
 * Contract for a finite run of numbers shown as text by position, with its count and widest width.
 */
package com.obdera.chinaacc.phone.personal.clock.adapter;

public interface NumberRange {
    public String getFormatted(int position);

    public int getCount();

    public int getMaxWidth();
}
