/*
 * Carries no user itself; it only tells subscribers to look again.
 */
package event;

/**
 * Posted on App.bus after the stored user changed (login, edited profile); subscribers read the
 * new user from App.getUserModel().
 */
public class UserChangedEvent {

    public UserChangedEvent() {
    }
}
