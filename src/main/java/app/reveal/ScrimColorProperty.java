package app.reveal;

import android.util.Property;

/**
 * Property for animating the scrim color of a reveal view.
 *
 */
public final class ScrimColorProperty extends Property<RevealWidget, Integer> {

    /**
     * Values are packed ARGB ints. Animate them with an ARGB evaluator, because plain integer
     * interpolation mixes the channels.
     */
    public static final ScrimColorProperty scrimColorProperty =
            new ScrimColorProperty(Integer.class, "circularRevealScrimColor");

    /**
     * A property object that controls the scrim color of a view.
     *
     * @param type   The type of the property
     * @param name A string representing the name of the property
     */
    public ScrimColorProperty(Class<Integer> type, String name) {
        super(type, name);
    }

    @Override
    public Integer get(RevealWidget object) {
        return object.getScrimColor();
    }

    @Override
    public void set(RevealWidget object, Integer value) {
        // Unboxes the value, so a null Integer throws NullPointerException.
        object.setScrimColor(value);
    }
}
