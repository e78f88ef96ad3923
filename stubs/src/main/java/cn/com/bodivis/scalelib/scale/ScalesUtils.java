/* Stand-in for the bodivis scale SDK (not served): the packets of one scale model. */
package cn.com.bodivis.scalelib.scale;

import cn.com.bodivis.scalelib.bean.EvaluationResultBean;
import cn.com.bodivis.scalelib.bean.UserBean;

public class ScalesUtils {
    private final ScaleProtocol protocol;

    public ScalesUtils(ScaleProtocol protocol) {
        this.protocol = protocol;
    }

    public float parseWeight(byte[] data) {
        return protocol.parseWeight(data);
    }

    /** The measurement the data carries, or null when it is not a result. */
    public EvaluationResultBean getResultData(UserBean user, byte[] data, EvaluationResultBean bean) {
        return protocol.getResultData(user, data, bean);
    }

    public byte[] packageDownData(UserBean user) {
        return protocol.packageDownData(user);
    }

    public byte[] conversionCodeData(int code) {
        return protocol.conversionCodeData(code);
    }
}
