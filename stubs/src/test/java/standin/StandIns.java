/*
 * The stand-ins for the app's hosts and devices, started together for a session or a test: the
 * cloud server (its address set as cloud.api.host), the push channel and the measuring devices.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class StandIns {
    private static BiolandBpMeter bpMeter;
    private static BiolandGlucoseMeter glucoseMeter;
    private static YsBleDevice ysBle;
    private static YsClassicDevice ysClassic;
    private static BodyFatScale scale;
    private static GtWatch watch;

    private StandIns() {
    }

    public static CloudServer start() {
        CloudServer server = CloudServer.get();
        System.setProperty("cloud.api.host", server.url());
        server.cloud().setPushListener(PushChannel::deliver);
        bpMeter = new BiolandBpMeter();
        glucoseMeter = new BiolandGlucoseMeter();
        ysBle = new YsBleDevice();
        ysClassic = new YsClassicDevice();
        scale = new BodyFatScale();
        watch = new GtWatch();
        return server;
    }

    /**
     * "device NAME VALUES...": what the named stand-in device measures next. bp SYS DIA PULSE (or
     * bp error CODE), glucose MMOL, gprs NUMBER SYS DIA PULSE, ys GLUCOSE OXYGEN HEMOGLOBIN VELOCITY
     * PULSE, scale WEIGHT FAT WATER MUSCLE, watch bp SYS DIA HR, watch hrv LF HF LF/HF SDNN HR.
     */
    public static void device(String[] words) {
        String[] values = Arrays.copyOfRange(words, 1, words.length);
        switch (words[0]) {
            case "bp":
                bpMeter.use(values);
                break;
            case "glucose":
                glucoseMeter.use(values);
                break;
            case "ys":
                (ysClassic.firmware.waiting() ? ysClassic.firmware : ysBle.device).use(values);
                break;
            case "scale":
                scale.use(values);
                break;
            case "watch":
                watch.use(values);
                break;
            case "gprs":
                gprsReport(values);
                break;
            default:
                throw new IllegalArgumentException("no stand-in device called " + words[0]);
        }
    }

    /** The GPRS meter with this number reports a reading to the cloud, as the meter does over its own network. */
    private static void gprsReport(String[] v) {
        try {
            byte[] body = new JSONObject().put("data", new JSONObject().put("number", v[0]).put("high", v[1])
                    .put("low", v[2]).put("pulse", v[3])).toString().getBytes(StandardCharsets.UTF_8);
            HttpURLConnection c = (HttpURLConnection) new URL(CloudServer.get().url() + "/device/bioland/report").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (new JSONObject(reply).optInt("code") != 200) {
                throw new IllegalArgumentException("the cloud refused the reading: " + reply);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
