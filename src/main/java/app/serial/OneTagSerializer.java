/*
 * Provides one shared TagSerializer instance built with id 1.
 */
package app.serial;

public final class OneTagSerializer extends TagSerializer {

    public static final OneTagSerializer INSTANCE = new OneTagSerializer(1);

    public OneTagSerializer(int id) {
        super(id);
    }
}
