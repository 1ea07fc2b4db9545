/*
 * Entry MIDlet that keeps static handles to itself and the current MainCanvas, creates and shows
 * the canvas on first start or on newGame, forwards pauses to it, and on exit destroys the canvas
 * before notifying the platform.
 */
package IxdaTo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CatMID extends MIDlet {
   static  CatMID app;
   static MainCanvas game = null; //current canvas

    public CatMID()    {
        app = this;
    }

    public void startApp() {
        // startApp is called again when the MIDlet resumes, so the null check keeps the running
        // canvas instead of replacing it.
        if(game == null) {// create new game screen
            game = new MainCanvas(this);
            game.show(game);
        }
    }

    static Display getDisplay() {
       return Display.getDisplay(app);
    }

    static void newGame() {
       game = new MainCanvas(app);
       game.show(game);
    }

    public void pauseApp() {
        game.tryPause();
    }


    public void destroyApp(boolean unconditional) {
    }

    public static void exit() {
        game.destroy();
        app.destroyApp(true);
        app.notifyDestroyed();
        app = null;
    }
}
