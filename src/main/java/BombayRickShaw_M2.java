/*
 * Builds the display, the menu and game canvases, two MIDI players and a frame clock the first
 * time the MIDlet starts, then shows the menu. The clock thread calls the game's refresh every 100
 * ms while its running flag stays true, and destroyApp clears that flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class BombayRickShaw_M2 extends MIDlet
{

//Why the menu is shown: 15 during a run, 17 after a run
    static int menuState;
    Display display;
    MenuScreen menu;
    GameScreen game;
    Clock clock;
    int screenWidth;
    int screenHeight;
//Sound: 0 on, 1 off
    int soundMode;
    Player drivingSound;
    Player crashSound;

//Start
    public final void startApp()
    {
        // startApp can be called again after a pause, so this check builds everything only once
        // and a resumed MIDlet keeps the same run.
        if (display == null)
        {
            display = Display.getDisplay(this);
            menu = new MenuScreen(this);
            screenWidth = menu.getWidth();
            // The screen size is taken from the menu canvas before the game screen is built.
            screenHeight = menu.getHeight();
            game = new GameScreen(this);
            drivingSound = createSound("/drive.mid");
            crashSound = createSound("/crash.mid");
            clock = new Clock(game);
            clock.start();
            display.setCurrent(menu);
        }
    }
//Make a player, none where the phone has no sound
    private Player createSound(String name)
    {
        try
        {
            return Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
        }
        catch (Exception exception)
        {
            System.out.println("Error in sound loading" + exception);
            // Either player may be null, on this path.
            return null;
        }
    }
//Pause
    public final void pauseApp()
    {
    }
//Destroy
    public final void destroyApp(boolean unconditional)
    {
        // The clock loop ends after its current frame and sleep.
        clock.running = false;
    }
}
