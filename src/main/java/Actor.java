public final class Actor {
    boolean moving;
    int type;
    int frame = 0;
    float posX;
    float scale;
    float width;
    float height;
    boolean hit;

    final void setup( float x, float y, float width, float scale, int type, int edge) {
        posX = x;
        this.scale = y;
        this.width = width;
        height = scale;
        this.type = type;
        moving = false;
        frame = 0;
        hit = false;
    }
}
