/*
 * Two shared MarkerValue constants named NONE and PENDING, created once when the class loads.
 */
package coroutine;

import symbols.MarkerValue;

public abstract class Markers {
    public static final MarkerValue NONE = new MarkerValue("NONE", 4);
    public static final MarkerValue PENDING = new MarkerValue("PENDING", 4);
}
