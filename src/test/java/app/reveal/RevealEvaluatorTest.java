/*
 * Robolectric tests of circular reveal: RevealEvaluator interpolates centre and radius linearly,
 * and CircularRevealHelper, wrapped around a view that records its drawing, clamps an oversized
 * radius and clips the content to the circle.
 */
package app.reveal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RevealEvaluatorTest {
    /**
     * A reveal target whose drawContent only logs "content", so the test can check what was drawn
     * and in which order.
     */
    static class Target extends View implements RevealTarget {
        final List<String> drawn = new ArrayList<>();

        Target(Context context) {
            super(context);
        }

        public boolean isContentOpaque() {
            return true;
        }

        public void drawContent(Canvas canvas) {
            drawn.add("content");
        }
    }

    @Test
    public void interpolatesCentreAndRadius() {
        // At 0.25 each field moves a quarter of the way: x 0+25, y 40-10, radius 10+10.
        RevealInfo info = RevealEvaluator.INSTANCE.evaluate(0.25f,
                new RevealInfo(0, 40, 10), new RevealInfo(100, 0, 50));
        assertEquals(25f, info.centerX, 0f);
        assertEquals(30f, info.centerY, 0f);
        assertEquals(20f, info.radius, 0f);

        Target view = new Target(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 50);
        CircularRevealHelper helper = new CircularRevealHelper(view);
        helper.setRevealInfo(new RevealInfo(0, 0, 200));
        assertTrue(helper.isRevealed());
        // A radius of 200 from the top-left corner exceeds the farthest corner, hypot(100, 50) ≈
        // 111.8, so the helper reports that distance instead and the view counts as fully
        // revealed.
        assertEquals((float) Math.hypot(100, 50), helper.getRevealInfo().radius, 1e-3f);
    }

    @Test
    public void partialRevealDrawsOnlyInsideTheCircle() {
        Target view = new Target(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 50);
        CircularRevealHelper helper = new CircularRevealHelper(view);
        helper.setRevealInfo(new RevealInfo(50, 25, 10));
        RectF clip = new RectF();
        helper.draw(new Canvas() {
            @Override
            public boolean clipPath(Path path) {
                path.computeBounds(clip, true);
                view.drawn.add("clip");
                return true;
            }
        });
        assertEquals(Arrays.asList("clip", "content"), view.drawn);
        // A circle at (50, 25) with radius 10 has bounds 40..60 by 15..35.
        assertEquals(new RectF(40, 15, 60, 35), clip);
    }
}
