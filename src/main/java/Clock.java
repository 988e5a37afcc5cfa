//Frame clock: moves the game one frame every 100 ms
final class Clock extends Thread
{

    GameScreen game;
//Seconds, counted by the game every tenth frame
    int ticks;
    /**
     * Volatile, so the clock thread sees running set false from the UI thread.
     */
    volatile boolean running = true;

    public Clock(GameScreen game)
    {
        this.game = game;
    }
//Run
    public final void run()
    {
        while (running)
        {
            game.refresh();
            try
            {
                // The frame time adds to this, so there are at most 10 frames a second.
                sleep(100);
            }
            catch (InterruptedException exception) { }
        }
    }
}
