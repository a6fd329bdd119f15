/*
 * Abstract base holding position, size and a visibility flag, visible by default.
 */
package unnamed;

public abstract class Entity {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible;

    public Entity() {
        visible = true;
    }

}
