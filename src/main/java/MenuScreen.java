/*
 * Draws the menu over a black screen and moves a highlight through its items by key, acting on the
 * highlighted item when fire or 5 is pressed. Each time it is shown, it drops the game's images,
 * loads its title image and uses menuState to decide whether Resume is listed. New Game resets the
 * run before showing the game screen, while Resume shows that screen as it is.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen extends Canvas
{

    BombayRickShaw_M2 midlet;
    Image titleImage;
//Items, Resume only during a run
    String items[] = {
        "Resume", "New Game", "Sound On", "Exit"
    };
    int firstItem;
    int selected;

    public MenuScreen(BombayRickShaw_M2 midlet)
    {
        this.midlet = midlet;
    }
//Unload images
    public final void unloadImages()
    {
        titleImage = null;
    }
//Show notify
    public final void showNotify()
    {
        midlet.game.unloadImages();
        try
        {
            titleImage = Image.createImage("/menu.png");
        }
        catch (Exception exception)
        {
            System.out.println("Error in image loading" + exception);
        }
        // With menuState 15 the list starts at Resume, index 0; with any other value it starts at
        // New Game, and Resume can't be selected.
        firstItem = BombayRickShaw_M2.menuState == 15 ? 0 : 1;
        selected = firstItem;
    }
//Paint method
    public final void paint(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(titleImage, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        for (int i = firstItem; i < items.length; i++)
        {
            // Rows are 20 pixels high from y 70, counted from the first listed item: with
            // firstItem 1, New Game is at 70, Sound at 90 and Exit at 110.
            int y = 70 + 20 * (i - firstItem);
            g.setColor(255, 255, 255);
            if (i == selected)
            {
                g.fillRect(0, y, getWidth(), 20);
                g.setColor(0, 0, 0);
            }
            g.drawString(items[i], getWidth() / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
        }
    }
//Keys pressed
    public final void keyPressed(int keyCode)
    {
        int action = getGameAction(keyCode);
        // Up stops at firstItem and down stops at Exit, index 3, so the highlight never wraps.
        if ((action == UP || keyCode == KEY_NUM2) && selected > firstItem)
        {
            selected--;
        }
        if ((action == DOWN || keyCode == KEY_NUM8) && selected < items.length - 1)
        {
            selected++;
        }
        if (action == FIRE || keyCode == KEY_NUM5)
        {
            switch (selected)
            {
                // Resetting is all that sets New Game apart from Resume.
                case 1:
                    midlet.game.resetGame();
                    //Resume goes on here
                case 0:
                    midlet.display.setCurrent(midlet.game);
                    break;

                case 2:
                    // Flips between 0 and 1, and the label follows the new mode.
                    midlet.soundMode = 1 - midlet.soundMode;
                    items[2] = midlet.soundMode == 0 ? "Sound On" : "Sound Off";
                    break;

                case 3:
                    // Stops the clock before the MIDlet reports itself destroyed.
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                    break;
            }
        }
        // Every key repaints, including keys that changed nothing.
        repaint();
    }
}
