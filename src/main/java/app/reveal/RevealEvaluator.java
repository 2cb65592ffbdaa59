package app.reveal;

import android.animation.TypeEvaluator;

/**
 * TypeEvaluator for {@link RevealInfo} objects that want to traverse through the specified object
 * using a linear interpolation function.
 *
 */
public final class RevealEvaluator implements TypeEvaluator<RevealInfo> {
    /**
     * Shared instance; all its callers share one tempInfo.
     */
    public static final RevealEvaluator INSTANCE = new RevealEvaluator();

    /**
     * Reused for every result to avoid allocating per frame. Each evaluate call overwrites the
     * value returned by the previous one, so copy it if it must be kept.
     */
    public final RevealInfo tempInfo = new RevealInfo();

    /**
     * This function returns the result of linearly interpolating the start and end reveal values,
     * with <code>fraction</code> representing the proportion between the two values. Each value in
     * RevealInfo, specifically the center coordinates and the radius, are calculated separately
     * using linear interpolation.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start reveal, where fraction = 0 means "use this reveal"
     * @param endValue   The end reveal, where fraction = 1 means "use this reveal"
     * @return A linear interpolation between the start and end values, given the
     * <code>fraction</code> parameter. */
    @Override
    public RevealInfo evaluate(float fraction, RevealInfo startValue, RevealInfo endValue) {
        float x1 = startValue.centerX;
        float y1 = startValue.centerY;
        float radius1 = startValue.radius;

        float x2 = endValue.centerX;
        float y2 = endValue.centerY;
        float radius2 = endValue.radius;

        // E.g. fraction 0.25 with x from 0 to 100 gives 25, and radius from 10 to 50 gives 20. A
        // fraction outside 0..1 extrapolates past the end values.
        tempInfo.centerX = x1 * (1.0f - fraction) + x2 * fraction;
        tempInfo.centerY = y1 * (1.0f - fraction) + y2 * fraction;
        tempInfo.radius = radius1 * (1.0f - fraction) + radius2 * fraction;
        return tempInfo;
    }
}
