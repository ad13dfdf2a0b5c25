/*
 * Declares a sprite acceptance test and an int-buffer processing step.
 */
package unnamed;

public interface Filter {

    boolean accepts(Sprite2 sprite);

    void process(int[] buffer);
}
