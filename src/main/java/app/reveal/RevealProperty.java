package app.reveal;

import android.util.Property;

/**
 * Property for animating the reveal effect.
 *
 */
public final class RevealProperty extends Property<RevealWidget, RevealInfo> {

    /**
     * Shared instance. Pair it with RevealEvaluator, since an animator cannot interpolate
     * RevealInfo without one.
     */
    public static final RevealProperty revealProperty =
            new RevealProperty(RevealInfo.class, "circularReveal");

    /**
     * A property object that controls the reveal effect.
     *
     * @param type   The type of the property
     * @param name A string representing the name of the property
     */
    public RevealProperty(Class<RevealInfo> type, String name) {
        super(type, name);
    }

    @Override
    public RevealInfo get(RevealWidget object) {
        // Both get and set delegate to the widget.
        return object.getRevealInfo();
    }

    @Override
    public void set(RevealWidget object, RevealInfo value) {
        object.setRevealInfo(value);
    }
}
