/*
 * Stand-in for the bodivis scale SDK (not served): a measurement. It holds what the scale's packets
 * carry (weight, body fat, water, muscle) and the BMI from the weight and the person's height; the
 * SDK's own body-composition formulas can't be had.
 */
package cn.com.bodivis.scalelib.bean;

import java.util.Locale;

public class EvaluationResultBean {
    public float weight;
    public float bmi;
    public float fatRate;
    public float waterRate;
    public float muscleRate;

    @Override
    public String toString() {
        return String.format(Locale.CHINA, "体重%.1fkg BMI%.1f 体脂率%.1f%% 水分%.1f%% 肌肉%.1f%%", weight, bmi, fatRate, waterRate,
                muscleRate);
    }
}
