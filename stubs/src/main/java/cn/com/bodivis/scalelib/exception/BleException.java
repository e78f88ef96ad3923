/* Stand-in for the bodivis scale SDK (not served): why an operation failed. */
package cn.com.bodivis.scalelib.exception;

public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{" + description + "}";
    }
}
