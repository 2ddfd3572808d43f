// Stand-in for the Mob SMS SDK's event callback.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {}
}
