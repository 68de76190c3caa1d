/*
 * Stand-in for the WMA (JSR 120) API, which no package registry serves: only the members SmsSender calls.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);

    String getAddress();
}
