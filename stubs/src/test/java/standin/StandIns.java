/*
 * The stand-ins for the app's hosts and devices, started together for a session or a test: the
 * cloud server (its address set as cloud.api.host), the push channel and the measuring devices.
 */
package standin;

public final class StandIns {
    private StandIns() {
    }

    public static CloudServer start() {
        CloudServer server = CloudServer.get();
        System.setProperty("cloud.api.host", server.url());
        server.cloud().setPushListener(PushChannel::deliver);
        return server;
    }

    /** "device NAME VALUES...": what the named stand-in device measures next. */
    public static void device(String[] words) {
        throw new IllegalArgumentException("no stand-in device called " + words[0]);
    }
}
