/*
 * Base for the game's full-screen canvases: the constructor starts a worker thread whose loop
 * either drives an OptionMenu scene or calls the subclass update once per frame, pacing frames to
 * frameDelay milliseconds. A byte state, changed through the try* methods and by
 * hideNotify/showNotify, decides whether update runs, and the loop keeps going until state becomes
 * DESTROYED. paint and queryScene hand drawing and keys to the scene when one is set, so
 * subclasses switch between menus and play by swapping scene.
 */
package IxdaTo;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameCanvas extends FullCanvas implements Runnable {

    private Thread thread = null;

    public static final byte STATE_IDLE = 0;
    public static final byte STATE_RUNNING = 1;
    public static final byte STATE_PAUSED = 2;
    public static final byte STATE_STARTING = 3;
    public static final byte STATE_RESUMING = 4;
    public static final byte STATE_DESTROYED = 5;

    /**
     * Other classes size and position their drawing from these two values.
     */
    public static int SCREEN_WIDTH = 176;
    public static int SCREEN_HEIGHT = 208;

    /**
     * Starts IDLE, so the worker loop sleeps instead of calling update until tryBegin moves it to
     * RUNNING.
     */
    protected  byte state = STATE_IDLE;
    /**
     * Target milliseconds per frame; the loop ends when it finishes a frame while this is 0.
     */
    protected  int frameDelay = 0;

    /**
     * Set by tryStop and tryPause, cleared whenever the loop takes its idle branch or exits.
     */
    private  boolean dirty = false;

    protected OptionMenu scene;
    protected MIDlet midlet;

    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        // The thread starts before any subclass constructor body runs; state IDLE and a null scene
        // send its first iterations into the sleep branch, away from subclass fields.
        thread = new Thread(this);
        thread.start();
    }

    byte getState() {
        return state;
    }

    void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    protected abstract void update();

    /**
     * Showing what is already current changes nothing; MicroEmulator would otherwise call
     * hideNotify after showNotify, leaving the canvas paused.
     */
    void show(Displayable screen) {
        if (Display.getDisplay(midlet).getCurrent() != screen)
            Display.getDisplay(midlet).setCurrent(screen);
    }

    public void run() {
        // Pacing reference: the time at which the previous frame ended.
        long currentTime = System.currentTimeMillis();
        while (this.state != STATE_DESTROYED) {
            try {
                // An open menu is animated and repainted every frame and blocks the game update; a
                // closed menu is repainted only when it reports a pending change.
                if (this.scene != null) {
                    if (this.scene.isOpen()) {
                        this.scene.animate();
                        this.scene.repaintMenu(this);
                    } else if (scene.isRepaintNeeded()) {
                        this.scene.repaintMenu(this);
                    }
                }
                if (this.scene == null || !this.scene.isOpen()) {
                    if (this.state == STATE_RUNNING)
                        this.update();
                    else {
                        // Any state other than RUNNING sleeps frameDelay, or 50 ms if that is 0,
                        // and skips the pacing step below.
                        this.dirty = false;
                        if (this.frameDelay > 0)
                            Thread.sleep(this.frameDelay);
                        else Thread.sleep(50);                     // wait 50 msec
                        continue;
                    }
                }

                // Sleeps only the part of frameDelay this frame left unused: with frameDelay 100
                // and 30 ms of work it sleeps 70 ms; a frame slower than frameDelay gets no sleep.
                if (this.frameDelay > 0) {
                    long runTime = System.currentTimeMillis();
                    if (runTime - currentTime < this.frameDelay)
                        Thread.sleep(this.frameDelay - (runTime - currentTime));
                    currentTime = System.currentTimeMillis();
                } else {
                    // With frameDelay at 0 this ends the thread, so a positive delay has to be set
                    // before the game runs or a menu opens.
                    this.state = STATE_DESTROYED;
                    break;
                }
            } catch (Exception e) {
                // Any exception, an interrupted sleep included, is printed and the loop goes on
                // with the next frame.
                e.printStackTrace();
            }
        }
        this.dirty = false;
        this.thread = null;
    }

    boolean tryBegin() {
        if (this.state != STATE_IDLE) return false;
        this.state = STATE_RUNNING;
        return true;
    }

    protected void paint(Graphics g) {
        if (this.scene != null) this.scene.drawMenu(g, this.state);
    }

    protected int queryScene(int keyCode) {
        if (this.scene == null)
            return 0;
        return this.scene.handleKey(keyCode);
    }

    /**
     * Only checks a move and does not make it: IDLE is allowed from RUNNING or PAUSED, PAUSED from
     * RUNNING, STARTING from IDLE, RESUMING from PAUSED; RUNNING, DESTROYED and other values
     * always pass. With state PAUSED, canTransition(STATE_STARTING) is false.
     */
    boolean canTransition(byte state) {
        switch (state) {
            case STATE_IDLE:
                if (this.state != STATE_RUNNING && this.state != STATE_PAUSED) return false;
                break;
            case STATE_PAUSED:
                if (this.state != STATE_RUNNING) return false;
                break;
            case STATE_STARTING:
                if (this.state != STATE_IDLE) return false;
                break;
            case STATE_RESUMING:
                if (this.state != STATE_PAUSED) return false;
                break;
            default:
                break;
        }

        return true;
    }

    boolean tryResume() {
        if (this.state != STATE_PAUSED) return false;
        this.state = STATE_RUNNING;
        return true;
    }


    /**
     * Returns to IDLE from any other state, DESTROYED included.
     */
    boolean tryStop() {
        if (this.state == STATE_IDLE) return false;
        this.state = STATE_IDLE;
        this.dirty = true;
        return true;
    }

    boolean tryPause() {
        if (this.state != STATE_RUNNING) return false;
        this.state = STATE_PAUSED;
        this.dirty = true;
        return true;
    }

    void destroy() {
        // The worker sees DESTROYED at its next loop test, after the current frame or sleep ends.
        this.state = STATE_DESTROYED;
        this.thread = null;
    }

    /**
     * Only a running game pauses on hide, and showNotify resumes only a paused one, so an idle
     * game stays idle either way.
     */
    protected void hideNotify() {
        this.tryPause();
    }

    protected void showNotify() {
        this.tryResume();
    }
}
