/*
 * Plain mutable holder of a circular reveal's centre and radius; the copy constructor gives a
 * snapshot whose fields change independently of the source.
 */
package app.reveal;

/**
 * The centre and radius of a circular reveal.
 */
public class RevealInfo {
    public float centerX;
    public float centerY;
    public float radius;

    public RevealInfo() {
    }

    public RevealInfo(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    public RevealInfo(RevealInfo other) {
        this(other.centerX, other.centerY, other.radius);
    }
}
