/*
 * Holds only the SysNo of the added good, fixed at construction, so subscribers match their row by
 * it.
 */
package event;

/**
 * Posted on App.bus after a good was added to the user's store; the list of goods still to add
 * drops the row with this SysNo.
 */
public class GoodAddedEvent {

    public final int sysNo;

    public GoodAddedEvent(int sysNo) {
        this.sysNo = sysNo;
    }
}
