/*
 * Carries the chosen amount in hundreds of points, and getPoints scales it back. For example, num
 * 3 gives 300 points.
 */
package event;

/**
 * Posted on App.bus when the user chose how many points to spend on an order. num counts hundreds
 * of points, which is the same as yuan off (num 5 = 500 points = 5 yuan).
 */
public class PointUsedEvent {

    public final int num;

    public PointUsedEvent(int num) {
        this.num = num;
    }

    /**
     * The number of points spent, num * 100.
     */
    public int getPoints() {
        return num * 100;
    }
}
