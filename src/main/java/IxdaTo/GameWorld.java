/*
 * Holds one game session: images, three tone clips, a Shooter, a fixed pool of Ball objects and
 * the current level, whose index picks both how many balls may be active and where the slots are.
 * MainCanvas-style holders call update once per frame and render to draw; update shows a level
 * message for a few frames, then advances the shooter and every ball and starts the next level
 * once no ball is active. The findSlot* and maxSlotYAt methods answer geometric queries against
 * the current level's slots, and startLevel resets or advances all of this state.
 */
package IxdaTo;

import com.nokia.mid.sound.Sound;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWorld {
    private Image frameImage;
    private Image backgroundImage;
    private Image hudImage;

    //计分
    private int score = 0;
    /**
     * True once the game is over or the last level is done; update then reports completion when
     * the message timer runs out.
     */
    private boolean finished = false;
    //以下三个对象用于3段音效
    private Sound bounceSound;
    private Sound pocketSound;
    private Sound failSound;
    public static boolean uploadToServer = true;

    /**
     * Nokia tone-format data for the three clips, passed as-is to Sound.
     */
    byte failSoundData[] = {2, 74, 58, 64, 4, 0, 21, 28, 78, -124, 32, 66, -120, 49, 66, 16, 33, 68, -106, -96, 0};
    byte pocketSoundData[] = {2, 74, 58, 64, 4, 0, 17, 38, 70, 36, 98, 70, -124, 32, 66, -120, 35, 0, 0};
    byte bounceSoundData[] = {2, 74, 58, 64, 4, 0, 17, 28, -126, 44, 39, 2, -112, 45, 3, 16, 55, 0, 0};
    private Random random = new Random();

    private Shooter shooter;
    /**
     * Pool of eight balls created once in the constructor; no ballCounts entry exceeds eight, so
     * the per-level cap always fits the pool.
     */
    private Ball[] balls = {null, null, null, null, null, null, null, null};
    private Image ballImage;
    private int levelIndex = 0;


    /**
     * Frames left to show the current message; while above 0, update freezes play.
     */
    private int messageTimer = 0;
    /**
     * Per level, the most balls that may be active at once; its length of six sets the number of
     * levels.
     */
    private int[] ballCounts = {2, 4, 5, 6, 7, 8};
    /**
     * Per level, flat x,y pairs giving slot centres, indexed by levelIndex like ballCounts; the
     * first two levels have none. On the last level with a 176x208 screen the centres are
     * (58,138), (88,69) and (117,138).
     */
    private int[][] slotPositions = {
            new int[0], new int[0],
            {GameCanvas.SCREEN_WIDTH / 2, GameCanvas.SCREEN_HEIGHT / 2},
            {GameCanvas.SCREEN_WIDTH / 2, GameCanvas.SCREEN_HEIGHT / 2},
            {(GameCanvas.SCREEN_WIDTH / 4), GameCanvas.SCREEN_HEIGHT / 2, (GameCanvas.SCREEN_WIDTH * 3 / 4), GameCanvas.SCREEN_HEIGHT / 2},
            {GameCanvas.SCREEN_WIDTH / 3, GameCanvas.SCREEN_HEIGHT * 2 / 3, GameCanvas.SCREEN_WIDTH / 2, GameCanvas.SCREEN_HEIGHT / 3,
                    GameCanvas.SCREEN_WIDTH * 2 / 3, GameCanvas.SCREEN_HEIGHT * 2 / 3}
    };
    /**
     * Each slot is 44 px wide at 176 px screen width.
     */
    private int slotWidth = GameCanvas.SCREEN_WIDTH / 4;
    private String message = "";


    public GameWorld() throws Exception {
        frameImage = Image.createImage("/tk.png");
        backgroundImage = Image.createImage("/bk.png");
        hudImage = Image.createImage("/sc.png");

        shooter = new Shooter(this);

        bounceSound = new Sound(bounceSoundData, Sound.FORMAT_TONE);
        pocketSound = new Sound(pocketSoundData, Sound.FORMAT_TONE);
        failSound = new Sound(failSoundData, Sound.FORMAT_TONE);


        ballImage = Image.createImage("/ball.png");
        for (int i = 0; i < balls.length; i++) {
            balls[i] = new Ball(ballImage, this, shooter);
        }
    }

    /**
     * Nothing plays while any of the three clips is still playing, so effects never overlap.
     */
    void playBounce() {
        if (!MainCanvas.soundOn) return;
        switch (bounceSound.getState()) {
            case Sound.SOUND_PLAYING:
                return;
            default:
                switch (pocketSound.getState()) {
                    case Sound.SOUND_PLAYING:
                        return;
                    default:
                        switch (failSound.getState()) {
                            case Sound.SOUND_PLAYING:
                                return;
                            default:
                                bounceSound.setGain(240);
                                bounceSound.play(1);
                        }
                }
        }
    }

    /**
     * Same gating as playBounce: skipped while sound is off or while any of the three clips plays.
     */
    void playPocket() {
        if (!MainCanvas.soundOn) return;
        switch (bounceSound.getState()) {
            case Sound.SOUND_PLAYING:
                return;
            default:
                switch (pocketSound.getState()) {
                    case Sound.SOUND_PLAYING:
                        return;
                    default:
                        switch (failSound.getState()) {
                            case Sound.SOUND_PLAYING:
                                return;
                            default:
                                pocketSound.setGain(240);
                                pocketSound.play(1);
                        }
                }
        }
    }

    /**
     * Same gating as the other two clips; startLevel uses this clip as the level cue.
     */
    void playFail() {
        if (!MainCanvas.soundOn) return;
        switch (bounceSound.getState()) {
            case Sound.SOUND_PLAYING:
                return;
            default:
                switch (pocketSound.getState()) {
                    case Sound.SOUND_PLAYING:
                        return;
                    default:
                        switch (failSound.getState()) {
                            case Sound.SOUND_PLAYING:
                                return;
                            default:
                                failSound.setGain(240);
                                failSound.play(1);
                        }
                }
        }
    }

    //在SCREEN_WIDTH*SCREEN_HEIGHT画布的中央画个框，并在其中打印"字符串"
    void drawMessage(String message, Graphics g) {
        // Centre of the screen, 88,104 at 176x208; the frame image is centred there.
        int centerX = GameCanvas.SCREEN_WIDTH >> 1,
                centerY = GameCanvas.SCREEN_HEIGHT >> 1;

        g.drawImage(this.frameImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0);
        // The text starts 3 px inside the frame's top-left corner and is not wrapped or clipped.
        g.drawString(
                message,
                centerX - ((this.frameImage.getWidth() >> 1) - 3),
                centerY - ((this.frameImage.getHeight() >> 1) - 3),
                Graphics.LEFT | Graphics.TOP
        );
    }

    int getScore() {
        return score;
    }

    void addScore(int delta) {
        this.score += delta;
    }

    //在BallCounts[levelIndex]个球中找球
    Ball acquireBall() {
        // Counts active balls first: on level 0 the cap is 2, so with two balls active this
        // returns null even though six are idle.
        if (countPending() >= ballCounts[levelIndex]) return null;
        for (int i = 0; i < balls.length; i++) {
            if (balls[i].isIdle()) return balls[i];
        }
        return null;
    }

    //统计不空闲的球数
    private int countPending() {
        int i = 0;
        for (int j = 0; j < balls.length; j++) {
            if (!balls[j].isIdle()) i++;
        }
        return i;
    }

    void startLevel(boolean levelReset) {
        // The message shows for 10 frames before play continues.
        messageTimer = 10;
        if (levelReset) {
            score = 0;
            levelIndex = 0;
        } else {
            // After the sixth level the completion message is set and balls, shooter and level
            // index are left as they were.
            if (levelIndex + 1 >= ballCounts.length) {
                message = "任务完成";
                finished = true;
                playFail();
                return;
            }
            levelIndex++;
        }
        finished = false;
        shooter.reset(levelReset);

        // Every ball is reset; only the first gets true.
        for (int i = 0; i < balls.length; i++) balls[i].reset(i == 0);

        message = "第" + (levelIndex + 1) + "关";
        playFail();
    }

    boolean update(MainCanvas holder) {
        // While a message shows, nothing moves and false is returned, so a holder waits at least
        // 10 frames.
        if (messageTimer > 0) {
            holder.repaintAll();
            messageTimer--;
            return false;
        }
        // True is returned only after finished is set and its message has run out.
        if (finished) return true;
        // A true result from the shooter ends the game with the game-over message; balls still
        // update this frame.
        if (shooter.update(this)) {
            finished = true;
            messageTimer = 10;
            message = "游戏结束";
        }
        for (int i = 0; i < balls.length; i++) balls[i].update();
        holder.repaintAll();
        // With no active ball left the level is cleared and the next one starts.
        if (countPending() <= 0) startLevel(false);
        return false;
    }

    /**
     * Nearest slot right edge (centre x + 22) at or left of x j, among slots whose top (centre y −
     * 5) lies within margin l of y k, band 10 px tall; −1 if none. Level 2 slot at (88,104): query
     * (120,100,2) gives 110.
     */
    int findSlotRight(int j, int k, int l) {
        int ai[] = slotPositions[levelIndex];
        int i1 = -1;
        for (int j1 = 0; j1 < ai.length; j1 += 2) {
            int k1 = ai[j1] + slotWidth / 2;
            int l1 = ai[j1 + 1] - 5;
            if (k >= l1 - l && k <= l1 + 10 + l && j >= k1 && (i1 < 0 || k1 >= i1))
                i1 = k1;
        }

        return i1;
    }

    /**
     * Mirror of findSlotRight: smallest slot left edge (centre x − 22) at or right of x j within
     * the same vertical band; −1 if none.
     */
    int findSlotLeft(int j, int k, int l) {
        int ai[] = slotPositions[levelIndex];
        int i1 = -1;
        for (int j1 = 0; j1 < ai.length; j1 += 2) {
            int k1 = ai[j1] - slotWidth / 2;
            int l1 = ai[j1 + 1] - 5;
            if (k >= l1 - l && k <= l1 + 10 + l && j <= k1 && (i1 < 0 || k1 <= i1))
                i1 = k1;
        }

        return i1;
    }

    /**
     * Among slots spanning x j within margin l whose top (centre y − 3) is at or below y k,
     * returns the smallest such top; −1 if none.
     */
    int findSlotAbove(int j, int k, int l) {
        int ai[] = slotPositions[levelIndex];
        int i1 = -1;
        for (int j1 = 0; j1 < ai.length; j1 += 2) {
            int k1 = ai[j1] - slotWidth / 2;
            if (j >= k1 - l && j <= k1 + slotWidth + l && k <= ai[j1 + 1] - 3
                    && (i1 < 0 || ai[j1 + 1] - 3 <= i1))
                i1 = ai[j1 + 1] - 3;
        }

        return i1;
    }

    /**
     * Among slots spanning x j within margin l whose bottom (centre y + 3) is at or above y k,
     * returns the largest such bottom; −1 if none.
     */
    int findSlotBelow(int j, int k, int l) {
        int ai[] = slotPositions[levelIndex];
        int i1 = -1;
        for (int j1 = 0; j1 < ai.length; j1 += 2) {
            int k1 = ai[j1] - slotWidth / 2;
            if (j >= k1 - l && j <= k1 + slotWidth + l && k >= ai[j1 + 1] + 3
                    && (i1 < 0 || ai[j1 + 1] + 3 >= i1))
                i1 = ai[j1 + 1] + 3;
        }

        return i1;
    }

    /**
     * Lowest slot bottom (centre y + 3) over x j, with no margin; 0 when no slot spans j.
     */
    int maxSlotYAt(int j) {
        int ai[] = slotPositions[levelIndex];
        int k = 0;
        for (int l = 0; l < ai.length; l += 2) {
            int i1 = ai[l] - slotWidth / 2;
            if (j >= i1 && j <= i1 + slotWidth && k < ai[l + 1] + 3)
                k = ai[l + 1] + 3;
        }

        return k;
    }

    private void drawSlots(Graphics g) {
        int ai[] = slotPositions[levelIndex];
        for (int j = 0; j < ai.length; j += 2) {
            int k = ai[j];
            int l = ai[j + 1];
            g.setColor(205, 161, 103);
            // Bar 40 px wide, inset 2 px each side, spanning centre y − 3 to + 3, the same ±3 the
            // slot queries use.
            g.fillRect(k - slotWidth / 2 + 2, l - 3, slotWidth - 4, 6);
            g.setColor(0);
            g.drawRect(k - slotWidth / 2 + 2, l - 3, slotWidth - 4, 6);
        }

    }

    private void drawHud(Graphics g) {
        g.drawImage(hudImage, 2, 2, Graphics.LEFT  | Graphics.TOP);
        // Shots left sit at x 16, over the HUD image; the score sits 2 px past its right edge.
        MainCanvas.drawShadowText(String.valueOf(shooter.getShotsLeft()), 16, 2, g);
        MainCanvas.drawShadowText(String.valueOf(score), hudImage.getWidth() +2 , 2,
                g);
    }

    //绘制，包括背景、球、计分和提示信息
    void render(Graphics g) {
        int i = backgroundImage.getWidth();
        int j = backgroundImage.getHeight();
        int k = 0;
        // Tiles the background bottom-up; each row's start alternates between −width/2 and 0, a
        // brick offset: with 32 px tiles rows start at −16, 0, −16.
        for (int l = GameCanvas.SCREEN_HEIGHT; l >= 0; l -= j) {
            k = -i / 2 - k;
            for (int i1 = k; i1 < GameCanvas.SCREEN_WIDTH; i1 += i) {
                g.drawImage(backgroundImage, i1, l,
                        Graphics.BOTTOM | Graphics.LEFT);
            }

        }

        // Draw order puts slots, shooter and balls over the background and the HUD and message on
        // top.
        drawSlots(g);
        shooter.paint(g);
        for (int j1 = 0; j1 < balls.length; j1++)
            balls[j1].paint(g);

        drawHud(g);
        if (messageTimer > 0 && message.length() > 0)
            drawMessage(message, g);
    }

    //移动Shooter
    void moveShooter(int action) {
        shooter.move(action);
    }

    void stopShooter() {
        shooter.stopMoving();
    }

}
