/*
 * Tiles expose their grid span and group number through this interface.
 */
package unnamed;

public interface TypedItem {

    int getSpan();

    int getGroup();
}
