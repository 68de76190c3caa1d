/*
 * Holds one animal's sprite, numeric state, bounding rectangle and current frame index.
 */
package unnamed;

/*
 * 动物
 */
public final class Animal {
    public SpriteAnimation sprite;
    public int state;
    public Rect2 bounds;
    public int frame;
}
