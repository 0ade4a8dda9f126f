/*
 * Animator evaluator that blends two packed ARGB Integer colours in linear light: each RGB channel
 * is decoded with a 2.2 power, interpolated, and re-encoded with the inverse power, while alpha is
 * interpolated directly. INSTANCE can be shared because the class holds no state.
 */
package unnamed;

import android.animation.TypeEvaluator;

public class GammaColorEvaluator implements TypeEvaluator {
    public static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

    @Override
    public Object evaluate(float t, Object a, Object b) {
        int ia = (Integer) a;
        float ca = (ia >> 24 & 0xFF) / 255.0f;
        int ra = (ia >> 16) & 0xFF;
        int ga = (ia >> 8) & 0xFF;
        int ba = ia & 0xFF;
        float cra = (float)Math.pow(ra / 255.0f, 2.2);
        float cga = (float)Math.pow(ga / 255.0f, 2.2);
        float cba = (float)Math.pow(ba / 255.0f, 2.2);
        int ib = (Integer) b;
        float cb = (ib >> 24 & 0xFF) / 255.0f;
        int rb = (ib >> 16) & 0xFF;
        int gb = (ib >> 8) & 0xFF;
        int bb = ib & 0xFF;
        float crb = (float)Math.pow(rb / 255.0f, 2.2);
        float cgb = (float)Math.pow(gb / 255.0f, 2.2);
        float cbb = (float)Math.pow(bb / 255.0f, 2.2);
        // Here lerp gives a + (b - a) * t, so t = 0 yields colour a and t = 1 yields colour b.
        float c = UiUtils.lerp(cb, ca, t, ca);
        float cr = UiUtils.lerp(crb, cra, t, cra);
        float cg = UiUtils.lerp(cgb, cga, t, cga);
        float cb2 = UiUtils.lerp(cbb, cba, t, cba);
        // For black to white at t = 0.5, linear 0.5 re-encodes as 0.5^(1/2.2) ≈ 0.73, so each
        // channel becomes 186 rather than 128.
        float rr = (float)Math.pow(cr, 1.0 / 2.2) * 255.0f;
        float rg = (float)Math.pow(cg, 1.0 / 2.2) * 255.0f;
        float rb2 = (float)Math.pow(cb2, 1.0 / 2.2) * 255.0f;
        int ret = Math.round(c * 255.0f) << 24 | Math.round(rr) << 16 | Math.round(rg) << 8 | Math.round(rb2);
        return ret;
    }
}
