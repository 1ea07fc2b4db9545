/*
 * Delivers one delayed timeout to an InputScreen: the timer ticks every 500 ms from construction,
 * and once armed it lets the given number of ticks pass, then calls onTimeout, disarms and forces
 * a repaint.
 */
package IxdaTo;

import java.util.Timer;
import java.util.TimerTask;

class FrameTimer extends TimerTask {

    private Timer timer;
    private InputScreen screen;
    private int delay = 0;
    private boolean armed = false;


    public FrameTimer(InputScreen screen) {
        this.screen = screen;
        this.timer = new Timer();
        this.timer.schedule(this, 500, 500);
    }

    void arm(int delay) {
        // A second arm while a countdown is pending is ignored, so the first delay stands.
        if (this.armed ) return;
        this.delay = delay;
        this.armed  = true;
    }

    boolean isArmed() {
        return armed ;
    }

    public void run() {
        if (!armed ) return;
        if (delay > 0) {
            delay--;
            return;
        }
        try {
            screen.onTimeout();
        } catch (Exception exc) {

        }
        armed = false;
        screen.repaint();
        screen.serviceRepaints();
    }

}
