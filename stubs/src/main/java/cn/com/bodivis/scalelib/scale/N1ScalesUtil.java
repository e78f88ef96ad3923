/*
 * Stand-in for the bodivis scale SDK (not served): the "BodyMini1" (N1) packets, framed BC order
 * info flags ... D4 C6 C8 D4. User: BC 01 1C 04 sex age height foot. Code: BC 01 code 00 foot.
 * Result frame: BC 01 1D 04 then weight, fat, water and muscle (16 bits each, tenths) and the foot.
 */
package cn.com.bodivis.scalelib.scale;

import cn.com.bodivis.scalelib.bean.EvaluationResultBean;
import cn.com.bodivis.scalelib.bean.UserBean;

public class N1ScalesUtil extends ScaleProtocol {
    static final byte[] FOOT = {(byte) 0xD4, (byte) 0xC6, (byte) 0xC8, (byte) 0xD4};

    @Override
    float parseWeight(byte[] data) {
        return u16(data, 4) / 10f;
    }

    @Override
    EvaluationResultBean getResultData(UserBean user, byte[] data, EvaluationResultBean bean) {
        if (data == null || data.length < 16 || (data[0] & 0xFF) != 0xBC || data[2] != 0x1D) {
            return null;
        }
        return fill(user, data, 4, bean);
    }

    @Override
    byte[] packageDownData(UserBean user) {
        return framed(new byte[]{(byte) 0xBC, 1, 0x1C, 4, (byte) user.getSex(), (byte) user.getAge(), (byte) user.getHeight()});
    }

    @Override
    byte[] conversionCodeData(int code) {
        return framed(new byte[]{(byte) 0xBC, 1, (byte) code, 0});
    }

    private static byte[] framed(byte[] head) {
        byte[] b = new byte[head.length + FOOT.length];
        System.arraycopy(head, 0, b, 0, head.length);
        System.arraycopy(FOOT, 0, b, head.length, FOOT.length);
        return b;
    }
}
