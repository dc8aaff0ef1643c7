/*
 * Maps positions 0 to count-1 onto the integers min to max, with an optional String.format
 * pattern. Defaults to the range 0 to 9.
 */
package com.obdera.chinaacc.phone.personal.clock.adapter;

public class SimpleNumberRange implements NumberRange {
    public SimpleNumberRange() {
        this(0, 9);
    }

    public SimpleNumberRange(int min, int max) {
        this(min, max, null);
    }

    public SimpleNumberRange(int min, int max, String formatPattern) {
        this.min = min;
        this.max = max;
        this.formatPattern = formatPattern;
    }

    @Override
    public String getFormatted(int position) {
        String result = null;

        // Out-of-range positions give null instead of throwing. With min 5 and max 9, position 3
        // gives 8, or "08" with the pattern "%02d".
        if (position >= 0 && position < getCount()) {
            int value = min + position;
            result = formatPattern != null ? String.format(formatPattern, value) : Integer.toString(value);
        }

        return result;
    }

    @Override
    public int getCount() {
        // Both ends are included: 0 to 9 gives 10. If max is below min, the count is zero or
        // negative, and getFormatted then returns null for every position.
        return max - min + 1;
    }

    @Override
    public int getMaxWidth() {
        // Counts the digits of the larger magnitude, plus one for a minus sign when min is
        // negative. With min -5 and max 12, that is two digits for 12 plus one, giving 3.
        int maxSize = Math.max(Math.abs(max), Math.abs(min));
        int maxWidth = Integer.toString(maxSize).length();

        if (min < 0) {
            maxWidth++;
        }

        return maxWidth;
    }

    private String formatPattern;
    private int min;
    private int max;
}
