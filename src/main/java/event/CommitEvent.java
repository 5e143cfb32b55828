/*
 * A field-less marker event; only its type matters to subscribers on the bus.
 */
package event;

/**
 * Posted on App.bus once an order was committed and paid; the screens of the ordering flow
 * (address and track selection) close themselves when they receive it.
 */
public class CommitEvent {

    public CommitEvent() {
    }
}
