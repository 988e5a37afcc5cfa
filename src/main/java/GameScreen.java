/*
 * Runs a top-down driving game on a MIDP GameCanvas. Each paint call advances the simulation by
 * one frame and also draws it, so repeated calls to refresh or repaint drive the game. The key
 * handlers only set flags (accelerate, steer, paused), which the next paint applies. Paint scrolls
 * the road, moves traffic in six lanes and one falling pickup, tests collisions, and updates fuel,
 * damage, speed and score. Images must be loaded through loadImages or showNotify before an
 * unpaused paint, and resetGame prepares a fresh run.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Keeps all game state in package-visible fields. Paint reads and updates them every frame, and
 * the key handlers set them between frames.
 */
final class GameScreen extends GameCanvas
{

    /**
     * The owning MIDlet supplies screen size, the menu screen, the display, the clock, the sound
     * mode and the two sound players.
     */
    BombayRickShaw_M2 midlet;
    /**
     * Every use takes Math.abs of nextInt() % n because the remainder can be negative; the result
     * therefore lies in 0..n-1.
     */
    Random random = new Random();
    /**
     * Paint and the key handlers act only on 0. Any other value leaves the frame black and ignores
     * the driving keys.
     */
    byte state;
    //Car
    int carX;
    /**
     * carX is the horizontal centre of the player's car, since it is drawn with HCENTER, and carY
     * is its top edge. resetGame places it at width/2, height-50.
     */
    int carY;
    //Road
    int roadOffset;
    /**
     * Vertical scroll offsets for the road tiles and the road-edge obstacles. Each grows by
     * speed/2 per frame and wraps back to minus four tile heights.
     */
    int edgeOffset;
    //Dashboard
    int fuelUsed;
    /**
     * fuelUsed and damage are pixel heights of their dashboard bars, filled downward from the top.
     * fuelUsed at 30 ends the run on the next fuel step, and damage of 30 or more ends it after a
     * crash animation.
     */
    int damage;
    /**
     * Stays within 0..24 because it indexes the 25-entry needle tables.
     */
    int speed;
    /**
     * Pivot point of the speedometer needle line.
     */
    int gaugeX = 60;
    int gaugeY = 20;
    /**
     * 2 means speeding up, 8 means slowing down and 0 means steady. A key press latches it, and
     * paint clears it once speed reaches a multiple of 4.
     */
    int accelerate;
    /**
     * 0 is straight, 4 is left and 6 is right, matching the keypad digits. Key release sets it
     * back to 0.
     */
    int steer;
    /**
     * Shared frame index, first for the two smoke puffs while driving and then for the three
     * roadblock frames once mode is 4. Running out of fuel and steering off the side reset it to 0
     * before mode changes.
     */
    int frameIndex;
    /**
     * 0 is driving. 4 shows the roadblock and then game over. 5 shows game over after a crash
     * leaves damage at 30 or more.
     */
    int mode;
    /**
     * Selects how many road-edge segments are active: 0 none, 1 three, 2 two and 3 one, because
     * the drawing switch falls through from the chosen case.
     */
    int roadEdgeState;
    /**
     * 0 is the blinking grace period at start and after a crash. 1 is normal driving, where
     * traffic can hit the car. 2 is the crash animation.
     */
    int phase;
    /**
     * Counts grace frames 0..15; on the sixteenth frame phase becomes 1.
     */
    int phaseTimer;
    int crashFrameIndex;
    /**
     * Counts road wraps. A new pickup may appear only while it is a multiple of 8, and fuel is
     * spent on every third wrap.
     */
    int pickupTimer;
    /**
     * 0 means no pickup, 1 lowers fuelUsed and 2..4 lower damage. The image drawn is
     * pickupFrames[pickupKind-1].
     */
    int pickupKind;
    /**
     * Pickup position: x is the horizontal centre and y is the top edge.
     */
    int pickupX;
    int pickupY;
    int width;
    int height;
    /**
     * Offsets applied only to the pause banner.
     */
    int shakeX;
    int shakeY;
    /**
     * Guards loadImages so images are loaded once until unloadImages clears the flag.
     */
    boolean imagesLoaded;
    /**
     * Grows by one each unpaused frame in state 0 and paces blinking, smoke, the roadblock and the
     * driving sound.
     */
    int frameCount;
    /**
     * Grows by one on each road wrap and is drawn as four digits by drawScore.
     */
    int score;
    int tickCount;
    /**
     * 0 while running, 1 when fuel ran out, 2 after leaving the road or a fatal crash. The exit
     * keys work only when it is nonzero.
     */
    int endReason;
    /**
     * Scratch values for the pickup's random kind, lane and side.
     */
    int roll;
    int laneIndex;
    int choice;
    /**
     * When true, paint draws only the banner and the keys other than the pause toggle are ignored.
     */
    boolean paused;
//Local car kinds n directions
    int leftCarKinds[] = {
        0, 0, 0
    };
    /**
     * Three left lanes at x = 54 + 15*lane and three right lanes at x = 117 + 15*lane, all indexed
     * by lane. Kind 0 means an empty lane; kinds 1..8 select frame kind-1. The Y values are the
     * cars' top edges.
     */
    int leftCarYs[] = {
        0, 0, 0
    };
    int rightCarKinds[] = {
        0, 0, 0
    };
    int rightCarYs[] = {
        0, 0, 0
    };
    /**
     * For a respawned left car, 0 means it enters at the top (-height/2) and 1 at the bottom
     * (height).
     */
    int leftCarDirs[] = {
        0, 0, 0
    };
//Images
    Image carImage;
    /**
     * Steering variants of the player's car. All collision tests use carImage's size whichever
     * image is drawn.
     */
    Image carLeftImage;
    Image carRightImage;
    /**
     * Eight frames per side, one for each car kind 1..8.
     */
    Image leftCarFrames[];
    Image rightCarFrames[];
    Image roadLeftImage;
    Image roadRightImage;
    Image roadEdgeImage;
    Image roadTile;
    /**
     * Frame counts are fixed in loadImages: 2 smoke, 5 crash, 3 roadblock, 4 pickup and 10 digits.
     */
    Image smokeFrames[];
    Image crashFrames[];
    Image blockFrames[];
    Image pickupFrames[];
    Image digitImages[];
    Image fuelBackImage;
    Image fuelBarImage;
    Image healthBackImage;
    Image healthBarImage;
    Image speedIcon;
    Image scoreIcon;
    Image gameOverImage;
    Image gameOverHintOne;
    Image gameOverHintTwo;
//Speedometer coordinates
    int needleXs[] = {
        50, 50, 49, 48, 48, 48, 49, 50, 52, 54, 56, 
        58, 60, 64, 66, 68, 70, 71, 73, 74, 74, 74, 
        73, 72, 71
    };
    /**
     * Needle tip positions indexed by speed 0..24. The needle runs from (gaugeX, gaugeY) to the
     * tip, so speed 0 points to (50,29), speed 12 to the top at (60,7) and speed 24 to (71,29).
     */
    int needleYs[] = {
        29, 27, 25, 23, 20, 17, 14, 12, 10, 9, 8, 
        7, 7, 7, 8, 9, 10, 12, 14, 17, 20, 23, 25, 
        27, 29
    };
    /**
     * Per-frame collision results. edgeHit is cleared each frame and ORed across every active edge
     * segment.
     */
    boolean edgeHit;
    boolean carHit;
    boolean pickupHit;
//Damage per car kind, also used as the car's speed offset
    int carDamage[] = {
        10, 4, 2, 2, 2, 3, 4, 5, 5
    };

    public GameScreen(BombayRickShaw_M2 midlet)
    {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them.
        super(false);
        this.midlet = midlet;
        // The screen size is copied once, so the fixed pixel positions used in paint assume that
        // size.
        width = midlet.screenWidth;
        height = midlet.screenHeight;
    }
//Load images
    public final void loadImages()
    {
        // Skipped while images are already loaded, so repeated showNotify calls do not load twice.
        // The menu's images are released first.
        if (!imagesLoaded)
        {
            midlet.menu.unloadImages();
            try
            {
                leftCarFrames = new Image[8];
                rightCarFrames = new Image[8];
                pickupFrames = new Image[4];
                smokeFrames = new Image[2];
                crashFrames = new Image[5];
                blockFrames = new Image[3];
                digitImages = new Image[10];
                // Digit files are named by value, so drawScore can index digitImages directly by
                // digit.
                for (int i = 0; i < digitImages.length; i++)
                {
                    digitImages[i] = Image.createImage("/" + i + ".png");
                }

                // Both traffic arrays have the same length, so one loop fills the matching frame
                // on each side.
                for (int i = 0; i < leftCarFrames.length; i++)
                {
                    leftCarFrames[i] = Image.createImage("/ncar" + i + ".png");
                    rightCarFrames[i] = Image.createImage("/vncar" + i + ".png");
                }

                for (int i = 0; i < smokeFrames.length; i++)
                {
                    smokeFrames[i] = Image.createImage("/sm" + i + ".png");
                }

                for (int i = 0; i < crashFrames.length; i++)
                {
                    crashFrames[i] = Image.createImage("/cr" + i + ".png");
                }

                for (int i = 0; i < blockFrames.length; i++)
                {
                    blockFrames[i] = Image.createImage("/bk" + i + ".png");
                }

                for (int i = 0; i < pickupFrames.length; i++)
                {
                    pickupFrames[i] = Image.createImage("/tool" + i + ".png");
                }

                carImage = Image.createImage("/car.png");
                carLeftImage = Image.createImage("/carl.png");
                carRightImage = Image.createImage("/carr.png");
                roadLeftImage = Image.createImage("/rl.png");
                roadRightImage = Image.createImage("/rr.png");
                roadEdgeImage = Image.createImage("/rl1.png");
                roadTile = Image.createImage("/road.png");
                fuelBackImage = Image.createImage("/imgfuel0.png");
                fuelBarImage = Image.createImage("/imgfuel1.png");
                healthBackImage = Image.createImage("/imghealth0.png");
                healthBarImage = Image.createImage("/imghealth1.png");
                speedIcon = Image.createImage("/imgspeed.png");
                scoreIcon = Image.createImage("/imgscore.png");
                gameOverImage = Image.createImage("/gameover.png");
                gameOverHintOne = Image.createImage("/go1.png");
                gameOverHintTwo = Image.createImage("/go2.png");
            }
            catch (Exception exception)
            {
                // A failing image stops the rest of the loading. imagesLoaded is still set below,
                // so later images stay null and no retry happens until unloadImages runs.
                System.out.println("Error in image loading" + exception);
            }
            // Loading also unpauses the game.
            paused = false;
            imagesLoaded = true;
        }
    }
//Unload images
    public final void unloadImages()
    {
        // Drops every game image reference before System.gc so the memory can be reclaimed.
        try
        {
            carImage = null;
            carLeftImage = null;
            carRightImage = null;
            leftCarFrames = null;
            rightCarFrames = null;
            pickupFrames = null;
            roadLeftImage = null;
            roadRightImage = null;
            roadEdgeImage = null;
            roadTile = null;
            smokeFrames = null;
            crashFrames = null;
            blockFrames = null;
            fuelBackImage = null;
            fuelBarImage = null;
            healthBackImage = null;
            healthBarImage = null;
            speedIcon = null;
            scoreIcon = null;
            gameOverImage = null;
            gameOverHintOne = null;
            gameOverHintTwo = null;
            System.gc();
        }
        catch (Exception exception)
        {
            System.out.println("Error in image loading" + exception);
        }
        // Pausing after the unload makes paint draw only the banner, which uses no game image.
        imagesLoaded = false;
        paused = true;
    }
//Show notify
    public final void showNotify()
    {
        // The platform calls this each time the canvas becomes visible. Images reload only if
        // unloadImages ran since the last load.
        loadImages();
    }
//Check collisions
    private static boolean collides(Image first, Image second, int x1, int y1, int x2,
            int y2)
    {
        // Tests rectangle overlap where the first image is centred on x1 and the second has its
        // left edge at x2; both have their top at the given y. Touching edges count as overlap.
        // For example, a 20-wide car at x1=30 spans 20..40 and misses a 16-wide edge at x2=0
        // spanning 0..16, but at x1=26 it spans 16..36 and overlaps.
        int width1 = first.getWidth();
        int height1 = first.getHeight();
        int width2 = second.getWidth();
        int height2 = second.getHeight();
        int left1 = x1 - width1 / 2;
        if (left1 + width1 >= x2 && left1 <= x2 + width2 && y2 + height2 >= y1 && y1 + height1 >= y2)
        {
            return true;
        } else
        {
            return false;
        }
    }
//Check collisions
    private static boolean collidesInset(Image first, Image second, int x1, int y1, int x2,
            int y2)
    {
        // Like collides, but both images are centred on their x and both rectangles are shrunk so
        // small margins do not register. The first loses 2 px on the left and 6 on the right, the
        // second 2 on each side, and each loses 2 px top and bottom. A 20x30 car at (100,200) is
        // tested as x 92..104 and y 202..228.
        int width1 = first.getWidth();
        int height1 = first.getHeight();
        int width2 = second.getWidth();
        int height2 = second.getHeight();
        int left1 = x1 - width1 / 2 + 2;
        int left2 = x2 - width2 / 2 + 2;
        int insetWidth1 = width1 - 8;
        int insetWidth2 = width2 - 4;
        int top1 = y1 + 2;
        int insetHeight1 = height1 - 4;
        int top2 = y2 + 2;
        int insetHeight2 = height2 - 4;
        if (left1 + insetWidth1 >= left2 && left1 <= left2 + insetWidth2 && top2 + insetHeight2 >= top1 && top1 + insetHeight1 >= top2)
        {
            return true;
        } else
        {
            return false;
        }
    }
//Paint method
    public final void paint(Graphics g)
    {
        // One call performs a full frame of logic and drawing. While paused, only the banner is
        // drawn and no state changes.
        if (!paused)
        {
            // tickCount cycles through 0..1000, and the MIDlet clock gains a tick on each paint
            // where it is a multiple of 10.
            tickCount = tickCount < 1000 ? tickCount + 1 : 0;
            if (tickCount % 10 == 0)
            {
                midlet.clock.ticks++;
            }
            g.setColor(0, 0, 0);
            // Clears a fixed 250x320 area before drawing.
            g.fillRect(0, 0, 250, 320);
            switch (state)
            {

                case 0:
                    // Each of the six passes draws one tile above and one below the base line
                    // height+roadOffset. Every tile is bottom-anchored with both road-side images
                    // on it, so the strip moves as one piece with roadOffset.
                    frameCount++;
                    for (int k = 0; k < 6; k++)
                    {
                        g.drawImage(roadTile, 0, (height - roadTile.getHeight() * k) + roadOffset, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawImage(roadTile, 0, (height + roadTile.getHeight() * k) + roadOffset, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawImage(roadLeftImage, 0, (height - roadTile.getHeight() * k) + roadOffset, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawImage(roadRightImage, width, (height - roadTile.getHeight() * k) + roadOffset, Graphics.BOTTOM | Graphics.RIGHT);
                        g.drawImage(roadLeftImage, 0, (height + roadTile.getHeight() * k) + roadOffset, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawImage(roadRightImage, width, (height + roadTile.getHeight() * k) + roadOffset, Graphics.BOTTOM | Graphics.RIGHT);
                    }

                    // Cases fall through: every edge segment after the chosen one is drawn and checked too
                    edgeHit = false;
                    // Each segment sits one tile height above the previous one. Because the edge
                    // image is drawn bottom-anchored, its height is subtracted to give collides
                    // the top edge.
                    switch (roadEdgeState)
                    {
                        case 1:
                            g.drawImage(roadEdgeImage, 0, (height - roadTile.getHeight() * 2) + edgeOffset, Graphics.BOTTOM | Graphics.LEFT);
                            edgeHit |= collides(carImage, roadEdgeImage, carX, carY, 0, (height - roadTile.getHeight() * 2) + edgeOffset - roadEdgeImage.getHeight());

                        case 2:
                            g.drawImage(roadEdgeImage, 0, (height - roadTile.getHeight() * 3) + edgeOffset, Graphics.BOTTOM | Graphics.LEFT);
                            edgeHit |= collides(carImage, roadEdgeImage, carX, carY, 0, (height - roadTile.getHeight() * 3) + edgeOffset - roadEdgeImage.getHeight());

                        case 3:
                            g.drawImage(roadEdgeImage, 0, (height - roadTile.getHeight() * 4) + edgeOffset, Graphics.BOTTOM | Graphics.LEFT);
                            edgeHit |= collides(carImage, roadEdgeImage, carX, carY, 0, (height - roadTile.getHeight() * 4) + edgeOffset - roadEdgeImage.getHeight());
                            // This test runs for every nonzero roadEdgeState, since all cases fall
                            // through to it. The run ends only outside the grace period and when
                            // the car's left edge is left of half the edge image's width.
                            // roadEdgeState is only ever set to 0..2, so case 3 is entered only by
                            // fall-through.
                            if (phase > 0 && edgeHit && carX - carImage.getWidth() / 2 < roadEdgeImage.getWidth() / 2)
                            {
                                endReason = 2;
                                mode = 4;
                            }
                            break;
                        default:
                            break;

                    }
                    {
                        // A pickup is chosen only when none is active and pickupTimer is a
                        // multiple of 8. pickupTimer changes only on road wraps, so a collected
                        // pickup can be replaced on the very next frame. At the start, with
                        // pickupTimer 0, one appears at once.
                        if (pickupTimer % 8 == 0 && pickupKind == 0)
                        {
                            // choice 0 places the pickup in a left lane and 1 in a right lane. If
                            // a car currently holds the chosen lane, the pickup shifts 15 px left;
                            // for example, left lane 2 with a car gives x = 54 + 30 - 15 = 69.
                            choice = Math.abs(random.nextInt() % 2);
                            switch (choice)
                            {
                                case 0:
                                    laneIndex = Math.abs(random.nextInt() % 3);
                                    if (leftCarKinds[laneIndex] == 0)
                                    {
                                        pickupX = 54 + 15 * laneIndex;
                                    } else
                                    {
                                        pickupX = (54 + 15 * laneIndex) - 15;
                                    }
                                    break;

                                case 1:
                                    laneIndex = Math.abs(random.nextInt() % 3);
                                    if (rightCarKinds[laneIndex] == 0)
                                    {
                                        pickupX = 117 + 15 * laneIndex;
                                    } else
                                    {
                                        pickupX = (117 + 15 * laneIndex) - 15;
                                    }
                                    break;
                            }
                            pickupY = 0 - height / 2;
                            roll = Math.abs(random.nextInt() % 100);
                            // A roll of 0..49 gives kind 1; 50..99 gives one of kinds 2..4 with
                            // equal chance.
                            pickupKind = roll >= 50 ? 2 + Math.abs(random.nextInt() % 3) : 1;
                        }
                        if (pickupKind > 0)
                        {
                            // The pickup is drawn and moved until its top passes the screen
                            // bottom, then dropped.
                            if (pickupY <= height)
                            {
                                g.drawImage(pickupFrames[pickupKind - 1], pickupX, pickupY, Graphics.TOP | Graphics.HCENTER);
                                if (mode == 0)
                                {
                                    pickupHit = collidesInset(carImage, pickupFrames[pickupKind - 1], carX, carY, pickupX, pickupY);
                                }
                                if (pickupHit)
                                {
                                    // Kind 1 lowers fuelUsed by 10 and the other kinds lower
                                    // damage by 10, but only when the value is above zero. The
                                    // clamps below lift a negative result to 0; for example,
                                    // fuelUsed 6 becomes -4 and then 0.
                                    if (pickupKind == 1)
                                    {
                                        if (fuelUsed > 0)
                                        {
                                            fuelUsed -= 10;
                                        }
                                    } else
                                    if (damage > 0)
                                    {
                                        damage -= 10;
                                    }
                                    pickupKind = 0;
                                }
                                // Moves at speed/2, the same rate as the road, so it stays fixed
                                // to the road surface.
                                pickupY += speed / 2;
                            } else
                            {
                                pickupKind = 0;
                            }
                        }
                        if (damage < 0)
                        {
                            damage = 0;
                        }
                        if (fuelUsed < 0)
                        {
                            fuelUsed = 0;
                        }
                    }
                    for (int lane = 0; lane < leftCarKinds.length; lane++)
                    {
                        // A right car is live until its top passes the screen bottom. It needs no
                        // upper limit because it only ever moves down.
                        if (rightCarYs[lane] <= height)
                        {
                            if (rightCarKinds[lane] > 0)
                            {
                                g.drawImage(rightCarFrames[rightCarKinds[lane] - 1], 117 + 15 * lane, rightCarYs[lane], Graphics.TOP | Graphics.HCENTER);
                                // Hits count only in phase 1, so traffic cannot interrupt the
                                // grace period or the crash animation.
                                if (mode == 0 && phase == 1)
                                {
                                    carHit = collidesInset(carImage, rightCarFrames[rightCarKinds[lane] - 1], carX, carY, 117 + 15 * lane, rightCarYs[lane]);
                                    if (carHit)
                                    {
                                        // The carDamage entry for the kind is added as damage; for
                                        // example, a kind 1 car adds 4. The car is removed and the
                                        // player stops, and the crash animation starts.
                                        damage += carDamage[rightCarKinds[lane]];
                                        rightCarKinds[lane] = 0;
                                        frameIndex = 0;
                                        speed = 0;
                                        accelerate = 0;
                                        crashFrameIndex = 0;
                                        phaseTimer = 0;
                                        phase = 2;
                                    }
                                }
                            }
                            // Right cars move down by (carDamage[kind] + speed)/2, which is at
                            // least 1 px since every entry is at least 2. For example, kind 3 at
                            // speed 8 moves (2+8)/2 = 5 px. Empty lanes move too, using
                            // carDamage[0] = 10, so their respawn keeps cycling.
                            rightCarYs[lane] += (carDamage[rightCarKinds[lane]] + speed) / 2;
                        } else
                        {
                            // A lane that leaves the bottom respawns at y = -height/2. It gets a
                            // random kind 0..8 only if its neighbouring lane or lanes are empty at
                            // that moment, so a new car never appears beside an occupied lane.
                            if (lane == 0)
                            {
                                if (rightCarKinds[lane + 1] == 0)
                                {
                                    rightCarKinds[lane] = Math.abs(random.nextInt() % 9);
                                } else
                                {
                                    rightCarKinds[lane] = 0;
                                }
                            } else if (lane == rightCarKinds.length - 1)
                            {
                                if (rightCarKinds[lane - 1] == 0)
                                {
                                    rightCarKinds[lane] = Math.abs(random.nextInt() % 9);
                                } else
                                {
                                    rightCarKinds[lane] = 0;
                                }
                            } else if (rightCarKinds[lane - 1] == 0 && rightCarKinds[lane + 1] == 0)
                            {
                                rightCarKinds[lane] = Math.abs(random.nextInt() % 9);
                            } else
                            {
                                rightCarKinds[lane] = 0;
                            }
                            rightCarYs[lane] = 0 - height / 2;
                        }
                        // Left cars are live between -height/2 and height inclusive, because they
                        // can move up or down.
                        if (leftCarYs[lane] >= 0 - height / 2 && leftCarYs[lane] <= height)
                        {
                            if (leftCarKinds[lane] > 0)
                            {
                                g.drawImage(leftCarFrames[leftCarKinds[lane] - 1], 54 + 15 * lane, leftCarYs[lane], Graphics.TOP | Graphics.HCENTER);
                                if (mode == 0 && phase == 1)
                                {
                                    carHit = collidesInset(carImage, leftCarFrames[leftCarKinds[lane] - 1], carX, carY, 54 + 15 * lane, leftCarYs[lane]);
                                    if (carHit)
                                    {
                                        damage += carDamage[leftCarKinds[lane]];
                                        leftCarKinds[lane] = 0;
                                        frameIndex = 0;
                                        speed = 0;
                                        accelerate = 0;
                                        crashFrameIndex = 0;
                                        phaseTimer = 0;
                                        phase = 2;
                                    }
                                }
                            }
                            // Left cars move by (speed - carDamage[kind])/2, so they climb when
                            // the player is slow. Kind 1 moves -2 px at speed 0 and +2 px at speed
                            // 8. Integer division truncates toward zero, so at speed 5 (1/2 = 0)
                            // it holds still.
                            leftCarYs[lane] += (-carDamage[leftCarKinds[lane]] + speed) / 2;
                        } else
                        {
                            if (lane == 0)
                            {
                                if (leftCarKinds[lane + 1] == 0)
                                {
                                    leftCarKinds[lane] = Math.abs(random.nextInt() % 9);
                                } else
                                {
                                    leftCarKinds[lane] = 0;
                                }
                            } else if (lane == leftCarKinds.length - 1)
                            {
                                if (leftCarKinds[lane - 1] == 0)
                                {
                                    leftCarKinds[lane] = Math.abs(random.nextInt() % 9);
                                } else
                                {
                                    leftCarKinds[lane] = 0;
                                }
                            } else if (leftCarKinds[lane - 1] == 0 && leftCarKinds[lane + 1] == 0)
                            {
                                leftCarKinds[lane] = Math.abs(random.nextInt() % 9);
                            } else
                            {
                                leftCarKinds[lane] = 0;
                            }
                            // Above speed 8, new left cars always enter from the top. At lower
                            // speeds a coin flip picks the top or the bottom edge.
                            if (speed > 8)
                            {
                                leftCarDirs[lane] = 0;
                                leftCarYs[lane] = 0 - height / 2;
                            } else
                            {
                                leftCarDirs[lane] = Math.abs(random.nextInt() % 2);
                                switch (leftCarDirs[lane])
                                {
                                    case 0:
                                        leftCarYs[lane] = 0 - height / 2;
                                        break;

                                    case 1:
                                        leftCarYs[lane] = height;
                                        break;
                                }
                            }
                        }
                    }

                    switch (mode)
                    {

                        case 0:
                            // While soundMode is 0, the driving sound restarts every 100 frames.
                            // Any exception from the player is ignored.
                            if (midlet.soundMode == 0 && frameCount % 100 == 0)
                            {
                                try
                                {
                                    midlet.drivingSound.start();
                                }
                                catch (Exception exception1) { }
                            }
                            if (phase < 2)
                            {
                                switch (steer)
                                {

                                    // Each steering case uses the same grace logic: in phase 0 the
                                    // car is hidden every third frame to blink, and phase becomes
                                    // 1 after 16 frames.
                                    case 0:
                                        if (phase == 0)
                                        {
                                            if (frameCount % 3 != 0)
                                            {
                                                g.drawImage(carImage, carX, carY, Graphics.TOP | Graphics.HCENTER);
                                            }
                                            if (phaseTimer < 15)
                                            {
                                                phaseTimer++;
                                            } else
                                            {
                                                phaseTimer = 0;
                                                phase = 1;
                                            }
                                        } else
                                        {
                                            g.drawImage(carImage, carX, carY, Graphics.TOP | Graphics.HCENTER);
                                        }
                                        break;

                                    case 4:
                                        if (phase == 0)
                                        {
                                            if (frameCount % 3 != 0)
                                            {
                                                g.drawImage(carLeftImage, carX, carY, Graphics.TOP | Graphics.HCENTER);
                                            }
                                            if (phaseTimer < 15)
                                            {
                                                phaseTimer++;
                                            } else
                                            {
                                                phaseTimer = 0;
                                                phase = 1;
                                            }
                                        } else
                                        {
                                            g.drawImage(carLeftImage, carX, carY, Graphics.TOP | Graphics.HCENTER);
                                        }
                                        // Steering moves the car 4 px per frame. Once the car's
                                        // centre is within half a car width of the screen side,
                                        // the run ends with endReason 2 instead.
                                        if (carX > 0 + carImage.getWidth() / 2)
                                        {
                                            carX -= 4;
                                        } else
                                        {
                                            frameIndex = 0;
                                            speed = 0;
                                            accelerate = 0;
                                            endReason = 2;
                                            mode = 4;
                                        }
                                        break;

                                    case 6:
                                        if (phase == 0)
                                        {
                                            if (frameCount % 3 != 0)
                                            {
                                                g.drawImage(carRightImage, carX, carY, Graphics.TOP | Graphics.HCENTER);
                                            }
                                            if (phaseTimer < 15)
                                            {
                                                phaseTimer++;
                                            } else
                                            {
                                                phaseTimer = 0;
                                                phase = 1;
                                            }
                                        } else
                                        {
                                            g.drawImage(carRightImage, carX, carY, Graphics.TOP | Graphics.HCENTER);
                                        }
                                        if (carX < width - carImage.getWidth() / 2)
                                        {
                                            carX += 4;
                                        } else
                                        {
                                            frameIndex = 0;
                                            speed = 0;
                                            accelerate = 0;
                                            endReason = 2;
                                            mode = 4;
                                        }
                                        break;
                                }
                                // Smoke is drawn just below the car, switching frames every second
                                // frame.
                                g.drawImage(smokeFrames[frameIndex], carX + 6, carY + carImage.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
                                if (frameCount % 2 == 0)
                                {
                                    if (frameIndex < smokeFrames.length - 1)
                                    {
                                        frameIndex++;
                                    } else
                                    {
                                        frameIndex = 0;
                                    }
                                }
                            } else
                            {
                                // The crash animation is centred on the car and advances one frame
                                // per paint, restarting the crash sound on each of the first four
                                // frames. On the last frame, damage below 30 returns to the grace
                                // phase; otherwise the run ends in mode 5.
                                g.drawImage(crashFrames[crashFrameIndex], carX, carY + carImage.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                                if (crashFrameIndex < crashFrames.length - 1)
                                {
                                    if (midlet.soundMode == 0)
                                    {
                                        try
                                        {
                                            midlet.crashSound.start();
                                        }
                                        catch (Exception exception) { }
                                    }
                                    crashFrameIndex++;
                                } else
                                if (damage < 30)
                                {
                                    crashFrameIndex = 0;
                                    phase = 0;
                                } else
                                {
                                    speed = 0;
                                    accelerate = 0;
                                    endReason = 2;
                                    mode = 5;
                                }
                            }
                            // roadOffset grows until it reaches two tile heights, then jumps to
                            // minus four; each wrap adds a point and counts pickupTimer. With 40
                            // px tiles, roadOffset climbs to at least 80 and then resets to -160.
                            // At speed 0 or 1, speed/2 is 0, so road, score and fuel use all stand
                            // still.
                            if ((height - roadTile.getHeight() * 2) + roadOffset < height)
                            {
                                roadOffset += speed / 2;
                            } else
                            {
                                pickupTimer++;
                                // Every third wrap spends 2 units of fuel. Once fuelUsed has
                                // reached 30, the next such wrap ends the run with endReason 1.
                                if (pickupTimer % 3 == 0)
                                {
                                    if (fuelUsed < 30)
                                    {
                                        fuelUsed += 2;
                                    } else
                                    {
                                        frameIndex = 0;
                                        speed = 0;
                                        accelerate = 0;
                                        endReason = 1;
                                        mode = 4;
                                    }
                                }
                                score++;
                                roadOffset = -roadTile.getHeight() * 4;
                            }
                            // Edge obstacles scroll the same way but wrap at five tile heights.
                            // Each wrap picks a new roadEdgeState in 0..2.
                            if ((height - roadTile.getHeight() * 5) + edgeOffset < height)
                            {
                                edgeOffset += speed / 2;
                            } else
                            {
                                edgeOffset = -roadTile.getHeight() * 4;
                                roadEdgeState = Math.abs(random.nextInt() % 3);
                            }
                            // Keeps both values within their bar images' heights, because they are
                            // used as clip heights below.
                            if (fuelUsed > fuelBarImage.getHeight())
                            {
                                fuelUsed = fuelBarImage.getHeight();
                            }
                            if (damage > healthBarImage.getHeight())
                            {
                                damage = healthBarImage.getHeight();
                            }
                            // Speed keeps changing until it reaches the next multiple of 4
                            switch (accelerate)
                            {
                                // For example, speed 5 with accelerate 2 climbs to 6, 7 and 8 over
                                // three frames and then holds. Braking from 8 goes through 7, 6
                                // and 5 to 4. The limits 24 and 0 keep speed inside the needle
                                // tables.
                                case 2:
                                    if (speed < 24)
                                    {
                                        speed++;
                                        if (speed % 4 == 0)
                                        {
                                            accelerate = 0;
                                        }
                                    }
                                    break;

                                case 8:
                                    if (speed > 0)
                                    {
                                        speed--;
                                        if (speed % 4 == 0)
                                        {
                                            accelerate = 0;
                                        }
                                    }
                                    break;
                            }
                            break;

                        case 4:
                            // After fuel runs out or the car leaves the road, the roadblock
                            // animation plays below the car, advancing every third frame. On its
                            // last frame, the game-over picture and the hint for endReason are
                            // shown.
                            g.drawImage(blockFrames[frameIndex], carX + 5, (carY + carImage.getHeight()) - 2, Graphics.TOP | Graphics.HCENTER);
                            g.drawImage(carImage, carX, carY, Graphics.TOP | Graphics.HCENTER);
                            if (frameIndex < 2)
                            {
                                if (frameCount % 3 == 0)
                                {
                                    frameIndex++;
                                }
                            } else
                            {
                                g.drawImage(gameOverImage, width / 2, height / 2, Graphics.BOTTOM | Graphics.HCENTER);
                                switch (endReason)
                                {
                                    case 1:
                                        g.drawImage(gameOverHintOne, width / 2, height / 2 + 5, Graphics.TOP | Graphics.HCENTER);
                                        break;

                                    case 2:
                                        g.drawImage(gameOverHintTwo, width / 2, height / 2 + 5, Graphics.TOP | Graphics.HCENTER);
                                        break;
                                }
                            }
                            break;

                        case 5:
                            // After a fatal crash, the game-over picture and the second hint are
                            // shown.
                            g.drawImage(gameOverImage, width / 2, height / 2, Graphics.BOTTOM | Graphics.HCENTER);
                            g.drawImage(gameOverHintTwo, width / 2, height / 2 + 5, Graphics.TOP | Graphics.HCENTER);
                            break;
                    }
                    // The dashboard strip is drawn after the scene so scrolling objects never
                    // cover it.
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, width, 40);
                    g.drawImage(fuelBackImage, 5, 5, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(speedIcon, 40, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(healthBackImage, 83, 5, Graphics.TOP | Graphics.LEFT);
                    g.setColor(255, 255, 255);
                    g.drawLine(gaugeX, gaugeY, needleXs[speed], needleYs[speed]);
                    g.drawImage(scoreIcon, width, 0, Graphics.TOP | Graphics.RIGHT);
                    drawScore(g);
                    // A bar blinks, skipping odd frames, while its value is 26..29. The clip shows
                    // only the bar's top rows, one per unit; for example, fuelUsed 10 shows the
                    // top 10 rows.
                    if (fuelUsed <= 25 || fuelUsed >= 30 || frameCount % 2 == 0)
                    {
                        g.setClip(5, 5, fuelBackImage.getWidth(), fuelUsed);
                        g.drawImage(fuelBarImage, 5, 5, Graphics.TOP | Graphics.LEFT);
                    }
                    if (damage <= 25 || damage >= 30 || frameCount % 2 == 0)
                    {
                        g.setClip(83, 5, healthBarImage.getWidth(), damage);
                        g.drawImage(healthBarImage, 83, 5, Graphics.TOP | Graphics.LEFT);
                    }
                    break;

                default:
                    break;
            }
        } else
        {
            // The pause banner is drawn at the shake offsets, and no game state is touched.
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(200, 200, 200);
            g.fillRect(0 + shakeX, height / 2 - 10 + shakeY, width, 20);
            g.setColor(0, 0, 0);
            g.drawString("PAUSED", width / 2 + shakeX, height / 2 - 6 + shakeY, Graphics.TOP | Graphics.HCENTER);
        }
    }
//Keys pressed
    public final void keyPressed(int keyCode)
    {
        // Game actions are tested first. In the default branch, the raw keypad digits 2, 4, 6 and
        // 8 act like the arrows when the device does not report them as game actions. Every branch
        // except the pause toggle is ignored while paused.
        switch (getGameAction(keyCode))
        {
            case DOWN:
            {
                if (!paused)
                {
                    switch (state)
                    {
                        case 0:
                            accelerate = 8;
                            break;
                    }
                }
                return;
            }

            case UP:
            {
                if (!paused)
                {
                    switch (state)
                    {
                        case 0:
                            accelerate = 2;
                            break;
                    }
                }
                return;
            }

            case LEFT:
            {
                if (!paused)
                {
                    switch (state)
                    {
                        case 0:
                            // Steering is accepted only while moving; a press at speed 0 is
                            // dropped and not remembered.
                            if (speed > 0)
                            {
                                steer = 4;
                            }
                            break;
                    }
                }
                return;
            }

            case RIGHT:
            {
                if (!paused)
                {
                    switch (state)
                    {
                        case 0:
                            if (speed > 0)
                            {
                                steer = 6;
                            }
                            break;
                    }
                }
                return;
            }

            case FIRE:
            {
                // FIRE returns to the menu only after the run has ended, meaning mode 4 or 5 with
                // endReason set. keyReleased repeats the same test, so either the press or the
                // release can trigger it.
                if (!paused && state == 0 && (mode == 4 || mode == 5) && endReason > 0)
                {
                    exitToMenu();
                }
                return;
            }

            default:
            {
                // These codes or the star key switch the display to the menu with menuState 15,
                // leaving the game's fields as they are.
                if ((keyCode == -21 || keyCode == KEY_STAR || keyCode == 21) && !paused)
                {
                    BombayRickShaw_M2.menuState = 15;
                    midlet.display.setCurrent(midlet.menu);
                }
                // These codes or the pound key flip paused, even while paused, and request a
                // repaint so the change shows at once.
                if (keyCode == -22 || keyCode == KEY_POUND || keyCode == 22)
                {
                    paused = !paused;
                    repaint();
                }
                if (keyCode == KEY_NUM2 && !paused)
                {
                    switch (state)
                    {
                        case 0:
                            accelerate = 2;
                            break;
                    }
                }
                if (keyCode == KEY_NUM4 && !paused)
                {
                    switch (state)
                    {
                        case 0:
                            if (speed > 0)
                            {
                                steer = 4;
                            }
                            break;
                    }
                }
                if (keyCode == KEY_NUM6 && !paused)
                {
                    switch (state)
                    {
                        case 0:
                            if (speed > 0)
                            {
                                steer = 6;
                            }
                            break;
                    }
                }
                if (keyCode == KEY_NUM8 && !paused)
                {
                    switch (state)
                    {
                        case 0:
                            accelerate = 8;
                            break;
                    }
                }
                // Keypad 5 mirrors the FIRE exit.
                if (keyCode == KEY_NUM5 && !paused && state == 0 && (mode == 4 || mode == 5) && endReason > 0)
                {
                    exitToMenu();
                }
                return;
            }
        }
    }
//keys released
    public final void keyReleased(int keyCode)
    {
        // Releasing left, right, 4 or 6 straightens the car. The speed keys need no release
        // handling, because accelerate clears itself at the next multiple of 4.
        switch (getGameAction(keyCode))
        {
            case LEFT:
                if (!paused)
                {
                    switch (state)
                    {
                        case 0:
                            steer = 0;
                            break;
                    }
                }
                break;

            case RIGHT:
                if (!paused)
                {
                    switch (state)
                    {
                        case 0:
                            steer = 0;
                            break;
                    }
                }
                break;

            case FIRE:
                if (!paused && state == 0 && (mode == 4 || mode == 5) && endReason > 0)
                {
                    exitToMenu();
                }
                break;

            default:
                if (keyCode == KEY_NUM4 && !paused)
                {
                    switch (state)
                    {
                        case 0:
                            steer = 0;
                            break;

                    }
                }
                if (keyCode == KEY_NUM6 && !paused)
                {
                    switch (state)
                    {
                        case 0:
                            steer = 0;
                            break;

                    }
                }
                break;
        }
    }

    /**
     * Draws the score as four zero-padded digits at y=32, 8 px apart from x=134; for example, 237
     * draws 0, 2, 3 and 7. A value outside 0..9999 draws no digits.
     */
    private void drawScore(Graphics g)
    {
        if (score >= 0 && score <= 9)
        {
            g.drawImage(digitImages[0], 134, 32, Graphics.TOP | Graphics.LEFT);
            g.drawImage(digitImages[0], 142, 32, Graphics.TOP | Graphics.LEFT);
            g.drawImage(digitImages[0], 150, 32, Graphics.TOP | Graphics.LEFT);
            g.drawImage(digitImages[score], 158, 32, Graphics.TOP | Graphics.LEFT);
        } else
        if (score >= 10 && score <= 99)
        {
            g.drawImage(digitImages[0], 134, 32, Graphics.TOP | Graphics.LEFT);
            g.drawImage(digitImages[0], 142, 32, Graphics.TOP | Graphics.LEFT);
            g.drawImage(digitImages[score / 10], 150, 32, Graphics.TOP | Graphics.LEFT);
            g.drawImage(digitImages[score % 10], 158, 32, Graphics.TOP | Graphics.LEFT);
        } else
        if (score >= 100 && score <= 999)
        {
            g.drawImage(digitImages[0], 134, 32, Graphics.TOP | Graphics.LEFT);
            g.drawImage(digitImages[score / 100], 142, 32, Graphics.TOP | Graphics.LEFT);
            g.drawImage(digitImages[score / 10 % 10], 150, 32, Graphics.TOP | Graphics.LEFT);
            g.drawImage(digitImages[score % 10], 158, 32, Graphics.TOP | Graphics.LEFT);
        } else
        if (score >= 1000 && score <= 9999)
        {
            g.drawImage(digitImages[score / 1000], 134, 32, Graphics.TOP | Graphics.LEFT);
            g.drawImage(digitImages[score / 100 % 10], 142, 32, Graphics.TOP | Graphics.LEFT);
            g.drawImage(digitImages[score / 10 % 10], 150, 32, Graphics.TOP | Graphics.LEFT);
            g.drawImage(digitImages[score % 10], 158, 32, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Both FIRE and keypad 5 use this once a run has ended.
     */
    private void exitToMenu()
    {
        BombayRickShaw_M2.menuState = 17;
        midlet.display.setCurrent(midlet.menu);
    }

    public final void resetGame()
    {
        // Places the car at bottom centre and clears speed, fuel, damage, score, phase and the
        // pickup. edgeOffset, frameCount and tickCount keep their values. With roadEdgeState 0, no
        // edge obstacles appear until the first edge wrap.
        carX = width / 2;
        carY = height - 50;
        steer = 0;
        speed = 0;
        accelerate = 0;
        mode = 0;
        frameIndex = 0;
        mode = 0;
        roadEdgeState = 0;
        phase = 0;
        phaseTimer = 0;
        crashFrameIndex = 0;
        pickupTimer = 0;
        pickupKind = 0;
        roadOffset = 0;
        fuelUsed = 0;
        damage = 0;
        endReason = 0;
        laneIndex = 0;
        choice = 0;
        score = 0;
        // Initial traffic follows the respawn rule, except that lane 0 is filled without looking
        // at lane 1. The later lanes check their neighbours as they currently stand.
        for (int i = 0; i < leftCarKinds.length; i++)
        {
            if (i == 0)
            {
                leftCarKinds[i] = Math.abs(random.nextInt() % 9);
                rightCarKinds[i] = Math.abs(random.nextInt() % 9);
            } else if (i == leftCarKinds.length - 1)
            {
                if (leftCarKinds[i - 1] == 0)
                {
                    leftCarKinds[i] = Math.abs(random.nextInt() % 9);
                } else
                {
                    leftCarKinds[i] = 0;
                }
                if (rightCarKinds[i - 1] == 0)
                {
                    rightCarKinds[i] = Math.abs(random.nextInt() % 9);
                } else
                {
                    rightCarKinds[i] = 0;
                }
            } else
            {
                if (leftCarKinds[i - 1] == 0 && leftCarKinds[i + 1] == 0)
                {
                    leftCarKinds[i] = Math.abs(random.nextInt() % 9);
                } else
                {
                    leftCarKinds[i] = 0;
                }
                if (rightCarKinds[i - 1] == 0 && rightCarKinds[i + 1] == 0)
                {
                    rightCarKinds[i] = Math.abs(random.nextInt() % 9);
                } else
                {
                    rightCarKinds[i] = 0;
                }
            }
            leftCarDirs[i] = Math.abs(random.nextInt() % 2);
            leftCarDirs[i] = 1;
            // With leftCarDirs[i] set to 1 just above, every left car starts at y = height, and
            // every right car starts at -height/2.
            switch (leftCarDirs[i])
            {
                case 0:
                    leftCarYs[i] = 0 - height / 2;
                    break;

                case 1:
                    leftCarYs[i] = height;
                    break;
            }
            rightCarYs[i] = 0 - height / 2;
        }

    }

    public final void refresh()
    {
        // Requests an asynchronous repaint; each resulting unpaused paint advances the game by one
        // frame.
        repaint();
    }
}
