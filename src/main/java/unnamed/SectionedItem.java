/*
 * Sort key for list items: a section, then a position within it.
 */
package unnamed;

public interface SectionedItem {
    int getSection();
    int getPosition();
}
