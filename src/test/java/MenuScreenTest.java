/*
 * Plays the menu through the phone's keys: New Game after a run has ended, * and Resume in the
 * middle of a run, Exit, and the sound switch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuScreenTest extends Phone
{

    @Test
    public void newGameStartsAtScoreZeroAgainAfterARunEnded() throws Exception
    {
        GameScreen game = newRun();
        assertEquals(0, game.score);
        game.score = 12;
        game.mode = 4;
        game.endReason = 1;
        // After an ended run, fire returns to the menu, where Resume isn't listed, so the next
        // fire is New Game.
        press(-5);
        waitFor(midlet.menu);
        press(-5);
        waitFor(midlet.game);
        assertEquals(0, game.score);
        assertEquals(0, game.mode);
    }

    @Test
    public void starOpensTheMenuAndResumeGoesOnWithTheSameRun() throws Exception
    {
        GameScreen game = newRun();
        game.score = 12;
        game.carX = 70;
        // * pauses the run and shows the menu, where fire picks Resume and the same run goes on.
        press(Canvas.KEY_STAR);
        waitFor(midlet.menu);
        assertTrue(game.paused);
        press(-5);
        waitFor(midlet.game);
        assertFalse(game.paused);
        assertEquals(12, game.score);
        assertEquals(70, game.carX);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        // Two downs from New Game, as -2 and 8, reach Exit; fire stops the clock thread and the
        // MIDlet's context goes away.
        press(-2);
        press(Canvas.KEY_NUM8);
        press(-5);
        midlet.clock.join(5000);
        assertFalse(midlet.clock.isAlive());
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void soundPlaysWhileOnAndNotWhenSwitchedOff() throws Exception
    {
        for (int mode = 0; mode < 2; mode++)
        {
            if (mode == 1)
            {
                // The second pass restarts the MIDlet and moves down once to Sound; fire turns
                // sound off, then up returns to New Game for newRun's fire.
                stop();
                start();
                press(-2);
                press(-5);
                assertEquals(1, midlet.soundMode);
                press(-1);
            }
            GameScreen game = newRun();
            // With frameCount at 99 and a car level with the player's, two frames start both
            // players when sound is on, and neither player when it is off.
            game.frameCount = 99;
            game.leftCarKinds[2] = 1;
            game.leftCarYs[2] = game.carY;
            frames(2);
            assertEquals(mode == 0, midlet.drivingSound.getState() == Player.STARTED);
            assertEquals(mode == 0, midlet.crashSound.getState() == Player.STARTED);
        }
    }
}
