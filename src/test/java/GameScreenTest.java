/*
 * Plays runs of the game through the phone's keys and checks speed, steering, collisions,
 * pick-ups, run endings and pausing, using the game's fields and pixels of painted frames. Most
 * tests start from newRun, which stops the clock so that each frame comes only from frames(n), and
 * a count of frames is then exact.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameScreenTest extends Phone
{

    @Test
    public void startShowsTheMenuAndTheClockDrivesTheRun() throws Exception
    {
        assertEquals(176, midlet.game.width);
        assertEquals(176, midlet.game.height);
        // -5 is fire; at start Resume isn't listed, so it picks New Game.
        press(-5);
        waitFor(midlet.game);
        int frame = midlet.game.frameCount;
        // At one frame per 100 ms, 1.5 s gives about 15 frames; the test asks for at least 8, and
        // at least one tick, which takes ten frames.
        Thread.sleep(1500);
        assertTrue(midlet.game.frameCount - frame >= 8);
        assertTrue(midlet.clock.ticks >= 1);
    }

    @Test
    public void upSpeedsUpInStepsOfFourAndSteeringMovesTheCar() throws Exception
    {
        GameScreen game = newRun();
        int carX = game.carX;
        // -3 is left, and at speed 0 a frame leaves carX as it was.
        press(-3);
        frames(1);
        assertEquals("no steering when stopped", carX, game.carX);
        // Up, pressed in turn as -1 and 2 with four frames each, adds 4 each time until speed
        // stops at 24.
        int speeds[] = {4, 8, 12, 16, 20, 24, 24};
        for (int i = 0; i < speeds.length; i++)
        {
            press(i % 2 == 0 ? -1 : Canvas.KEY_NUM2);
            frames(4);
            assertEquals(speeds[i], game.speed);
        }
        // Down, as -2 and then 8, takes 4 off twice: 24 to 16.
        press(-2);
        frames(4);
        press(Canvas.KEY_NUM8);
        frames(4);
        assertEquals(16, game.speed);
        int road = game.roadOffset;
        Image image = frames(1);
        // At speed 16 the road moves 8 pixels in one frame.
        assertEquals(road + 8, game.roadOffset);
        //The needle's tip
        assertEquals(0xffffff, pixel(image, game.needleXs[16], game.needleYs[16]));
        // Held left moves the car 4 pixels a frame, so two frames take it 8 left.
        hold(-3);
        frames(2);
        assertEquals(carX - 8, game.carX);
        release(-3);
        hold(Canvas.KEY_NUM6);
        frames(3);
        release(Canvas.KEY_NUM6);
        frames(1);
        // Three held-right frames add 12 to carX - 8, giving carX + 4, and the frame after release
        // moves it no further.
        assertEquals(carX + 4, game.carX);
        game.score = 407;
        image = frames(1);
        //Each digit image has its own grey
        int digits[] = {0, 4, 0, 7};
        for (int i = 0; i < 4; i++)
        {
            // Score 407 shows as the digits 0407, 8 pixels apart from x 137; digit d is grey 255 -
            // 20d, so 7 is 115.
            int shade = 255 - 20 * digits[i];
            assertEquals(shade << 16 | shade << 8 | shade, pixel(image, 137 + 8 * i, 35));
        }
    }

    @Test
    public void carsDamageAndPickUpsGiveBackFuelAndRepairs() throws Exception
    {
        GameScreen game = newRun();
        // A kind-7 car in left slot 2, level with the player's car, hits it on the next frame:
        // damage becomes carDamage[7] and phase 2 begins.
        game.leftCarKinds[2] = 7;
        game.leftCarYs[2] = game.carY;
        Image image = frames(1);
        assertEquals(game.carDamage[7], game.damage);
        assertEquals(2, game.phase);
        //The crash frame over the car, and the health bar
        assertEquals(0xff5a00, pixel(image, game.carX, game.carY + 12));
        assertEquals(0xe61e1e, pixel(image, 85, 5));
        // Four frames bring crashFrameIndex to 4, and the fifth returns phase to 0.
        frames(3);
        assertEquals(4, game.crashFrameIndex);
        frames(1);
        assertEquals("back on the road", 0, game.phase);
        game.fuelUsed = 25;
        game.damage = 25;
        for (int kind = 1; kind <= 2; kind++)
        {
            game.pickupKind = kind;
            game.pickupX = game.carX;
            game.pickupY = game.carY;
            frames(1);
            assertEquals(0, game.pickupKind);
        }
        // Kinds 1 and 2 between them take 10 off fuelUsed and 10 off damage, from 25 to 15.
        assertEquals(15, game.fuelUsed);
        assertEquals(15, game.damage);
    }

    @Test
    public void runEndsOnEmptyFuelOffTheRoadAndWhenWrecked() throws Exception
    {
        GameScreen game = newRun();
        // fuelUsed 30 empties the tank within eight frames, giving mode 4 and endReason 1.
        game.fuelUsed = 30;
        game.pickupTimer = 2;
        game.roadOffset = 88;
        Image image = frames(8);
        assertEquals(4, game.mode);
        assertEquals(1, game.endReason);
        //go1 under the game over image
        assertEquals(0xffa000, pixel(image, 88, 95));

        game.resetGame();
        game.phase = 1;
        game.carX = 20;
        game.speed = 4;
        // At speed 4 with left held, the car at x 20 leaves the road within twelve frames, giving
        // endReason 2.
        hold(-3);
        image = frames(12);
        assertEquals(4, game.mode);
        assertEquals(2, game.endReason);
        assertEquals(0xe61e1e, pixel(image, 88, 95));

        game.resetGame();
        game.phase = 1;
        game.carX = 36;
        //The edge piece level with the car
        game.roadEdgeState = 3;
        // 4 * 44 is 176, so edgeOffset here equals carY.
        game.edgeOffset = game.carY - 176 + 4 * 44;
        frames(1);
        assertEquals(4, game.mode);
        assertEquals(2, game.endReason);
        //Drawn from its bottom: a piece reaching below the car hits it
        game.resetGame();
        game.phase = 1;
        game.carX = 36;
        game.roadEdgeState = 3;
        game.edgeOffset = game.carY + 30 - 176 + 4 * 44;
        frames(1);
        assertEquals(4, game.mode);
        //The first of three pieces beside the car, the other two above it
        game.resetGame();
        game.phase = 1;
        game.carX = 36;
        game.roadEdgeState = 1;
        // 2 * 44 is 88, so edgeOffset is carY - 64.
        game.edgeOffset = game.carY + 24 - 176 + 2 * 44;
        frames(1);
        assertEquals(4, game.mode);

        game.resetGame();
        game.damage = 30;
        game.phase = 2;
        // Damage 30 while crashing ends the run in mode 5, not 4, within five frames.
        frames(5);
        assertEquals(5, game.mode);
        assertEquals(2, game.endReason);
    }

    @Test
    public void hashPausesAndGoesOn() throws Exception
    {
        GameScreen game = newRun();
        // # pauses, and up while paused changes nothing: frames leave frameCount and speed as they
        // were.
        press(Canvas.KEY_POUND);
        press(-1);
        int frame = game.frameCount;
        Image image = frames(5);
        assertEquals(frame, game.frameCount);
        assertEquals(0, game.speed);
        //The PAUSED bar
        assertEquals(0xc8c8c8, pixel(image, 10, 88));
        // A second # goes on with the run, and up then brings speed to 4.
        press(Canvas.KEY_POUND);
        game.serviceRepaints();
        press(-1);
        frames(4);
        assertEquals(4, game.speed);
    }
}
