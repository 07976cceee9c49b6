package app.collections;

import java.util.ArrayList;

/**
 * An ordered, growable list of items of any type.
 */
public final class ItemCollection extends ArrayList<Object> {
}
