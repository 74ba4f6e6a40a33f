/*
 * Provides one shared TagSerializer instance built with id 0.
 */
package app.serial;

public final class ZeroTagSerializer extends TagSerializer {

    public static final ZeroTagSerializer INSTANCE = new ZeroTagSerializer(0);

    public ZeroTagSerializer(int id) {
        super(id);
    }
}
