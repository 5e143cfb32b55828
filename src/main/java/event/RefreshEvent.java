/*
 * A marker event without fields; its type alone triggers the reload.
 */
package event;

/**
 * Posted on App.bus to make the order lists reload from their first page.
 */
public class RefreshEvent {

    public RefreshEvent() {
    }
}
