/**
 * Holds one game object's position, per-step speed, type, animation frame and moving/hit flags;
 * setup clears the flags and frame so the object can be reused.
 */
public final class Actor {
    boolean moving;
    int type;
    int frame = 0;
    float posX;
    float posY;
    float speedX;
    float speedY;
    boolean hit;

    final void setup( float x, float y, float speedX, float speedY, int type, int edge) {
        posX = x;
        posY = y;
        this.speedX = speedX;
        this.speedY = speedY;
        this.type = type;
        moving = false;
        frame = 0;
        hit = false;
    }
}
