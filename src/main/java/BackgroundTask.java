import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A job run on its own thread after a delay. Kinds: 1 give the camera back to the player after a
 * steered shell, 2 play a music file, 4 the player's air strike at the cursor, 6 send the
 * more-games text by SMS to a number, 7 open a web address, 9 a scripted air strike at Game.strikeX/strikeY,
 * 15 load the game's resources behind the splash, 16 tidy the heap once a level has started.
 */
public final class BackgroundTask implements Runnable {
    /** The plane of the air strikes: frame 0 plane, 1 its shadow (84x84). */
    private static Image strikeImage;
    /** Set to drop a music job that has not played yet. */
    public boolean cancelled = false;
    /** The music file of a kind 2 job. */
    public String target;
    private int kind;
    private long delay;
    private String text;
    private int strikeType;
    private int strikeRange;
    private boolean finished = false;

    public BackgroundTask(int kind, long delay, String text) {
        this.kind = kind;
        this.delay = delay;
        this.text = text;
        if (kind == 2) {
            this.target = text;
            Game.musicTask = this;
        }
        new Thread(this).start();
    }

    public BackgroundTask(int kind, long delay, int strikeType, int strikeRange) {
        this.kind = kind;
        this.delay = delay;
        this.strikeType = strikeType;
        this.strikeRange = strikeRange;
        new Thread(this).start();
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void run() {
        try {
            if (this.delay > 0L) {
                Thread.sleep(this.delay);
            }
            switch (this.kind) {
                case 1:
                    Game.screen.focused = Game.screen.player;
                    break;
                case 2:
                    if (!this.cancelled && this.target != null) {
                        Game.playMusic(this.target);
                    }
                    break;
                case 4:
                    GameSprite cursor = Game.screen.focused;
                    new Strike(loadStrikeImage(), 0, cursor.x, cursor.y, this.strikeType, this.strikeRange, Game.screen.player);
                    cursor.unregister();
                    Game.screen.focused = Game.screen.player;
                    break;
                case 6:
                    SmsSender.send(this.text, Game.moreGamesText);
                    break;
                case 7:
                    Game.midlet.platformRequest(this.text);
                    break;
                case 9:
                    new Strike(loadStrikeImage(), 0, Game.strikeX, Game.strikeY, this.strikeType, this.strikeRange, null);
                    break;
                case 15:
                    Game.initResources();
                    break;
                case 16:
                    System.gc();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.finished = true;
    }

    private static Image loadStrikeImage() throws IOException {
        if (strikeImage == null) {
            strikeImage = Image.createImage("/strike.png");
        }
        return strikeImage;
    }
}
