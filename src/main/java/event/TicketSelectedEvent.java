/*
 * One final field carries the coupon choice to subscribers.
 */
package event;

import com.calnotro.facai.bean.TicketUseItem;

import java.util.ArrayList;

/**
 * Posted on App.bus when the user finished choosing coupons for an order. An empty list (never
 * null) means no coupon is used.
 */
public class TicketSelectedEvent {

    public final ArrayList<TicketUseItem> tickets;

    public TicketSelectedEvent(ArrayList<TicketUseItem> tickets) {
        // Null is swapped for a new empty list; any other list is stored as the same reference.
        this.tickets = tickets == null ? new ArrayList<TicketUseItem>() : tickets;
    }
}
