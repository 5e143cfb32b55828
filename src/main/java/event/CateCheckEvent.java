/*
 * A bare marker event with no fields; receiving it is the entire message.
 */
package event;

/**
 * Posted on App.bus when a category is checked or unchecked in a category drawer adapter; the
 * screen holding the drawer redraws it and updates its buttons.
 */
public class CateCheckEvent {

    public CateCheckEvent() {
    }
}
