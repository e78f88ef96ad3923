/*
 * Stand-in for the bodivis scale SDK (not served): what one scale model's packets look like. The
 * layouts are this replacement's own; the scale stand-in uses the same.
 */
package cn.com.bodivis.scalelib.scale;

import cn.com.bodivis.scalelib.bean.EvaluationResultBean;
import cn.com.bodivis.scalelib.bean.UserBean;

public abstract class ScaleProtocol {
    abstract float parseWeight(byte[] data);

    abstract EvaluationResultBean getResultData(UserBean user, byte[] data, EvaluationResultBean bean);

    abstract byte[] packageDownData(UserBean user);

    abstract byte[] conversionCodeData(int code);

    static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) << 8 | (b[at + 1] & 0xFF);
    }

    /** Fills the bean from four 16-bit values in tenths (weight kg, fat %, water %, muscle %) at `at`. */
    static EvaluationResultBean fill(UserBean user, byte[] b, int at, EvaluationResultBean bean) {
        bean.weight = u16(b, at) / 10f;
        bean.fatRate = u16(b, at + 2) / 10f;
        bean.waterRate = u16(b, at + 4) / 10f;
        bean.muscleRate = u16(b, at + 6) / 10f;
        float m = user.getHeight() / 100f;
        bean.bmi = m > 0 ? bean.weight / (m * m) : 0;
        return bean;
    }
}
