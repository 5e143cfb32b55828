/*
 * Carries no data: its arrival on the bus is the whole signal, so subscribers refetch.
 */
package event;

/**
 * Posted on App.bus after the shopping cart changed on the server (goods added, coupons that add
 * goods...); subscribers reload the cart or its badge count.
 */
public class CartChangedEvent {

    public CartChangedEvent() {
    }
}
