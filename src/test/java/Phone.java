import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

//Starts the real MIDlet in MicroEmulator for each test and plays it through its keys and frames
public abstract class Phone
{

    static BombayRickShaw_M2 midlet;
    static DisplayAccess keys;

//Start the MIDlet as the phone does: its menu shows
    @Before
    public void start() throws InterruptedException
    {
        // Waits up to 100 * 50 ms = 5 s for a MIDlet other than the last test's, with its menu
        // built.
        BombayRickShaw_M2 before = midlet;
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "BombayRickShaw_M2"});
        for (int i = 0; i < 100 && (midlet == before || midlet.menu == null); i++)
        {
            Thread.sleep(50);
            midlet = (BombayRickShaw_M2) MIDletBridge.getCurrentMIDlet();
        }
        keys = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        waitFor(midlet.menu);
    }
//End it as the phone does
    @After
    public void stop()
    {
        // Stops the clock thread so it does not run on into the next test.
        midlet.destroyApp(true);
    }
//Stop the clock and choose New Game: a run on an empty road, frames from the test alone
    static GameScreen newRun() throws InterruptedException
    {
        // Without the clock only frames() moves the game, so each test sets the exact frame count.
        midlet.clock.running = false;
        midlet.clock.join();
        press(-5);
        waitFor(midlet.game);
        GameScreen game = midlet.game;
        // Runs any pending paint first, so it cannot move the run after the lanes are emptied.
        game.serviceRepaints();
        for (int lane = 0; lane < 3; lane++)
        {
            game.leftCarKinds[lane] = 0;
            game.rightCarKinds[lane] = 0;
            game.leftCarYs[lane] = 0;
            game.rightCarYs[lane] = 0;
        }
        game.pickupTimer = 1;
        game.phase = 1;
        return game;
    }
//Press and let go of a key
    static void press(int key) throws InterruptedException
    {
        keys.keyPressed(key);
        release(key);
    }
//Hold a key down
    static void hold(int key) throws InterruptedException
    {
        keys.keyPressed(key);
        handled();
    }
//Let go of a key
    static void release(int key) throws InterruptedException
    {
        keys.keyReleased(key);
        handled();
    }
//Wait until the phone has handled the keys so far
    static void handled() throws InterruptedException
    {
        // The lock is taken before callSerially and freed only by wait, so the notify cannot come
        // before the wait. The call runs after the keys already queued.
        final Object done = new Object();
        synchronized (done)
        {
            midlet.display.callSerially(new Runnable()
            {
                public void run()
                {
                    synchronized (done)
                    {
                        done.notify();
                    }
                }
            });
            done.wait(5000);
        }
    }
//Wait until a screen is shown with its images
    static void waitFor(Displayable screen) throws InterruptedException
    {
        // The game counts as shown once its images are loaded, the menu once its title is. After 5
        // s it fails only if the screen is not current.
        for (int i = 0; i < 100 && !(midlet.display.getCurrent() == screen
                && (screen == midlet.game ? midlet.game.imagesLoaded : midlet.menu.titleImage != null)); i++)
        {
            Thread.sleep(50);
        }
        if (midlet.display.getCurrent() != screen)
        {
            throw new AssertionError("not shown: " + screen);
        }
    }
//Paint frames of the game, the last one into an image
    static Image frames(int count)
    {
        // Every paint is one frame drawn into the same image, so only the last frame is kept.
        Image image = Image.createImage(176, 176);
        for (int i = 0; i < count; i++)
        {
            midlet.game.paint(image.getGraphics());
        }
        return image;
    }
//Colour of one pixel
    static int pixel(Image image, int x, int y)
    {
        int rgb[] = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte.
        return rgb[0] & 0xffffff;
    }
}
