/*
 * Stand-in for the bodivis scale SDK (not served): the "VScale" (M1) packets. Weight: AC 06 00 00
 * w w (tenths of a kg). User: FE sex age height xor. Result: CF 0C 01 00 then weight, fat, water
 * and muscle, each 16 bits in tenths.
 */
package cn.com.bodivis.scalelib.scale;

import cn.com.bodivis.scalelib.bean.EvaluationResultBean;
import cn.com.bodivis.scalelib.bean.UserBean;

public class M1ScalesUtil extends ScaleProtocol {
    @Override
    float parseWeight(byte[] data) {
        return u16(data, 4) / 10f;
    }

    @Override
    EvaluationResultBean getResultData(UserBean user, byte[] data, EvaluationResultBean bean) {
        if (data.length < 12 || (data[0] & 0xFF) != 0xCF) {
            return null;
        }
        return fill(user, data, 4, bean);
    }

    @Override
    byte[] packageDownData(UserBean user) {
        byte[] b = {(byte) 0xFE, (byte) user.getSex(), (byte) user.getAge(), (byte) user.getHeight(), 0};
        b[4] = (byte) (b[1] ^ b[2] ^ b[3]);
        return b;
    }

    @Override
    byte[] conversionCodeData(int code) {
        return new byte[]{(byte) 0xFE, (byte) code};
    }
}
