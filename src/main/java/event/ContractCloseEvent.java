/*
 * An empty marker event: posting an instance is the whole signal.
 */
package event;

/**
 * Posted on App.bus when the loan contract screen closes, so the pay screen can go on.
 */
public class ContractCloseEvent {

    public ContractCloseEvent() {
    }
}
