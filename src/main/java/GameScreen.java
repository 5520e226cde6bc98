import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen implements Runnable {
    public static boolean paused = false;
    public boolean launched = false;
    public boolean stopRequested = false;
    private boolean suspended = false;

    private boolean keyHeld = false;
    public boolean lookingAhead = false;

    public long pressStart = 0;
    public long holdThreshold = 5L;

    private boolean helpVisible = false;
    private boolean selecting = false;

    private int rowsPerColumn = 0;

    private int cursorDrawX = 0;
    private int cursorDrawY = 0;
    private int cursorTargetX = 0;
    private int cursorTargetY = 0;
    private int selectedValue = 0;

    // camera offset, in tenths of a pixel
    public int viewX = 0;
    public int viewY = 0;

    private long frameStart = 0L;
    private long frameEnd = 0L;
    private long frameTime = 0L;

    private long fpsWindowStart = 0L;  // FPS measurement
    private long frameCount = 0L;
    private long fps = 0L;

    private int highFps = 28, midFps = 25, lowFps = 18;
    private boolean adaptive;
    private int adaptPeriod = 2000;
    private int highThreshold = 24, lowThreshold = 17;
    private long nextAdaptTime;
    private int frameAccum;
    private int lastLevel = -1;

    private int frameInterval = 1000 / highFps;
    private int sleepMs = frameInterval;
    private byte frameSkip = 0;

    private String typedText = "";
    private boolean typingMode = false;
    private boolean typeModeA = false;
    private boolean typeModeB = false;
    private boolean typeModeC = false;

    public int hudX = 0, hudRight = 0, hudTop = 0, hudBottom = 0;
    // black bars drawn around the play field
    public int leftBarWidth = 0;
    public int rightBarX = 0;
    public int topBarHeight = 0;
    public int bottomBarY = 0;

    private int levelTicks = 0;

    public int shakeTicks = 0;
    public int shakeAmount = 0;

    public char targetCount = 4;
    public int spawnBudget = 20;
    public char countPending = 0;
    public char countType0 = 0, countType1 = 0, countType2 = 0, countType3 = 0;

    public char otherLimit = 4;
    public int reserveCount = 20;
    public char countReserve = 0;
    public char countOther = 0;

    public char rank = 0;

    public static long tickCount = 0L;
    public static long totalTicks = 0L;
    public static long baseTicks = 0L;

    public boolean delayedActive = false;  // player respawn pending
    public long delayUntil = 0L;  // tick at which the player respawns

    public int pickupX;
    public int pickupY;

    public int levelIndex;
    private boolean isCampaign;
    // a saved game chosen in the menu: its level, started by the menu
    public int pendingLevel;
    public boolean resumingSlot;

    public static int viewMode = 1;  // HUD layout, cycled 0..5 with the view key; 0 hides the HUD
    private static int savedViewMode = -1;
    public static boolean viewChanged = false;

    public boolean bonusRunning = false;
    public boolean objectsPaused = false;
    private boolean bossLevel = false;

    public boolean strikeCursorActive = false;
    public boolean healCursorActive = false;

    public int bonusCountdown = 0;

    public int messageTicks = 0;
    private long eventDeadline = 0L;

    public String messageText = "";
    private boolean restartRequested = false;
    private boolean quitRequested = false;
    private boolean menuRequested = false;

    private boolean leftHeld = false;
    private boolean rightHeld = false;
    private boolean upHeld = false;
    private boolean downHeld = false;
    private boolean actionHeld = false;

    private String corruptionNotice = "This game is corrupted. Please, download game from official web-site: www.game-site.example or wap.game-site.example ~~\u042d\u0442\u0430 \u0438\u0433\u0440\u0430 \u043f\u043e\u0432\u0440\u0435\u0436\u0434\u0435\u043d\u0430. \u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0437\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u0435 \u0438\u0433\u0440\u0443 \u0441 \u043e\u0444\u0438\u0446\u0438\u0430\u043b\u044c\u043d\u043e\u0433\u043e \u0441\u0430\u0439\u0442\u0430: www.game-portal.example \u0438\u043b\u0438 wap.game-portal.example";

    public boolean missionDone = false;
    public boolean defeated = false;
    public boolean mapMode = false;

    private int boardPixelW = 0;
    private int boardPixelH = 0;
    private int cellSize = 0;
    private int boardX = 0;
    private int boardY = 0;
    public Thread gameThread = null;

    public GridWalker focused = null;

    public boolean cheatEnabled = false;

    public Character player;
    public GameSprite hovered = null;
    public Strike strike = null;
    private int savedSlot = 0;

    private int keyStep = 0;
    private boolean loading = false;
    private boolean restoreSkipped = false;

    public static boolean aborted = false;
    private int textHeight = 0;

    private static boolean saveTimerArmed = false;
    private static long saveDeadline = 0L;

    private static int memPeak = -1;
    private static int memPeakPrev = -1;
    private static int memLast = -1;

    private byte maxLevel = 39;

    public final void setLoading(boolean value) {
        this.loading = false;
    }

    public final boolean isLoading() {
        return this.loading;
    }

    public final void spawnRandomPickup() {
        pickupX = Game.random(0, Game.mapWidth);
        pickupY = Game.random(0, Game.mapHeight);
        while (true) {
            if (Game.wallLayer.getCell(pickupX, pickupY) == 0) {
                boolean clear = true;
                int cursorX = pickupX;
                int cursorY = pickupY;

                for (int idx = 0; idx < Game.characters.size(); ++idx) {
                    Character unit = (Character) Game.characters.elementAt(idx);
                    if (unit.x / 20 == cursorX && unit.y / 20 == cursorY) {
                        clear = false;
                        break;
                    }
                }

                int slot;
                if (clear) {
                    for (slot = 0; slot < 40; ++slot) {
                        if (Game.units[slot] != null && Game.units[slot].isAtTile(cursorX, cursorY)) {
                            clear = false;
                            break;
                        }
                    }
                }

                if (clear) {
                    for (slot = 0; slot < 20; ++slot) {
                        if (Game.towers[slot] != null && Game.towers[slot].isAtTile(cursorX, cursorY)) {
                            clear = false;
                            break;
                        }
                    }
                }

                if (clear && Game.waterLayer.getCell(pickupX, pickupY) == 0) {
                    return;
                }
            }

            pickupX = Game.random(0, Game.mapWidth);
            pickupY = Game.random(0, Game.mapHeight);
        }
    }

    public static void replaceTerrain(int x, int y) {
        int cell;
        if (x < Game.mapWidth && y < Game.mapHeight && x >= 0 && y >= 0) {
            if ((cell = Game.groundLayer.getCell(x, y)) >= 1 && cell <= 6 || cell >= 19 && cell <= 23 || cell >= 40 && cell <= 47 || cell >= 53 && cell <= 55) {
                int tile = Game.random(53, 56);
                Game.groundLayer.setCell(x, y, tile);
            } else if (cell >= 34 && cell <= 39) {
                int tile = Game.random(50, 53);
                Game.groundLayer.setCell(x, y, tile);
            } else if (cell >= 56 && cell <= 60) {
                int tile = Game.random(80, 83);
                Game.groundLayer.setCell(x, y, tile);
            } else {
                if (cell < 50) {
                    return;
                }

                if (cell < 53) {
                    int found = -1;

                    for (int radius = 1; radius < 30; ++radius) {
                        for (int dir = 0; dir < 8; ++dir) {
                            int nx = x;
                            int ny = y;

                            switch (dir) {
                                case 0:
                                    ny = y + radius;
                                    break;
                                case 1:
                                    nx = x - radius;
                                    break;
                                case 2:
                                    ny = y - radius;
                                    break;
                                case 3:
                                    nx = x + radius;
                                    break;
                                case 4:
                                    nx = x - radius;
                                    ny = y + radius;
                                    break;
                                case 5:
                                    nx = x - radius;
                                    ny = y - radius;
                                    break;
                                case 6:
                                    nx = x + radius;
                                    ny = y - radius;
                                    break;
                                case 7:
                                    nx = x + radius;
                                    ny = y + radius;
                                    break;
                                default:
                                    break;
                            }

                            if (nx < Game.mapWidth && ny < Game.mapHeight && nx >= 0 && ny >= 0) {
                                int cellAt;
                                if ((cellAt = Game.groundLayer.getCell(nx, ny)) >= 1 && cellAt <= 6 || cellAt >= 19 && cellAt <= 23 || cellAt >= 40 && cellAt <= 47 || cellAt >= 53 && cellAt <= 55) {
                                    found = Game.random(53, 56);
                                } else if (cellAt >= 56 && cellAt <= 60 || cellAt >= 80 && cellAt < 83 || cellAt >= 60 && cellAt <= 90) {
                                    found = Game.random(80, 83);
                                }

                                if (found != -1) {
                                    break;
                                }
                            }
                        }

                        if (found != -1) {
                            break;
                        }
                    }

                    if (found != -1) {
                        Game.groundLayer.setCell(x, y, found);
                    }
                }
            }
        }
    }

    private void updateObjects() {
        for (int idx = 0; idx < Game.objType.length; idx++) {
            if (Game.objState[idx] != '\u0003' && Game.objState[idx] != '\u0004') {
                if (Game.objState[idx] == 'd') {
                    break;
                }
            } else if (Game.objTimer[idx] > '\0' && Game.objState[idx] != '\u0004') {
                if ((Game.objTimer[idx] & 0x80) == 0) {
                    Game.objTimer[idx]--;
                } else if ((Game.objTimer[idx] & 0x7f) > 0) {
                    if (tickCount % 25L == 0L) {
                        Game.objTimer[idx] = (char) ((Game.objTimer[idx] & 0x7f) - 1 | 0x80);
                    }
                } else {
                    Game.objTimer[idx] = '\0';
                }
            } else {
                boolean clear = true;  // nobody stands where the wall would go
                boolean done = false;  // the trigger did its work
                boolean rearm = true;  // re-arm the trigger when nothing happened
                char col = Game.objX[idx];  // object grid x
                char row = Game.objY[idx];  // object grid y
                int type;
                switch (type = Game.objType[idx] & 0x7f) {
                    case 1:
                    case 3: {
                        int tileLo = 1;
                        int tileHi = 2;
                        boolean wallLayer = true;  // build on the wall layer, else on the water layer
                        switch (Game.objParam[idx] & 0xf) {
                            case 1:
                                tileLo = 1;
                                tileHi = 3;
                                break;
                            case 2:
                                tileLo = 9;
                                tileHi = 11;
                                break;
                            case 3:
                                tileLo = 11;
                                tileHi = 12;
                                break;
                            case 4:
                                tileLo = 12;
                                tileHi = 13;
                                break;
                            case 5:
                                tileLo = 13;
                                tileHi = 14;
                                break;
                            case 6:
                                tileLo = 14;
                                tileHi = 16;
                                break;
                            case 7:
                                tileLo = 16;
                                tileHi = 19;
                                break;
                            case 8:
                                tileLo = 3;
                                tileHi = 7;
                                break;
                            case 9:
                                tileLo = 6;
                                tileHi = 9;
                                break;
                            case 10:
                                tileLo = 1;
                                tileHi = 9;
                                break;
                            case 11:
                                tileLo = 1;
                                tileHi = 4;
                                wallLayer = false;
                                break;
                            default:
                                break;
                        }

                        boolean built = false;
                        int maxSteps = 100;
                        if ((Game.objParam[idx] & 0x20) == 32) {
                            maxSteps = 1;
                        }

                        int dy;
                        if (type == 1) {
                            dy = 2;
                        } else {
                            dy = -2;
                        }

                        if ((Game.objParam[idx] & 0x10) == 16) {
                            clear = true;
                        } else {
                            for (int step = 0; step < maxSteps && col - step >= 0 && Game.wallLayer.getCell(col - step, row + dy) == 0
                                    && Game.waterLayer.getCell(col - step, row + dy) == 0; step++) {
                                for (int k = 0; k < Game.characters.size(); k++) {
                                    Character unit;
                                    if ((unit = (Character) Game.characters.elementAt(k)).occupiesCell(col - step, row + dy)
                                            && (unit.active && unit.tier > 0 || unit == player)) {
                                        clear = false;
                                    }
                                }
                            }
                            for (int step = 1; step < maxSteps && col + step < Game.mapWidth && Game.wallLayer.getCell(col + step, row + dy) == 0
                                    && Game.waterLayer.getCell(col + step, row + dy) == 0; step++) {
                                for (int k = 0; k < Game.characters.size(); k++) {
                                    Character unit;
                                    if ((unit = (Character) Game.characters.elementAt(k)).occupiesCell(col + step, row + dy)
                                            && (unit.active && unit.tier > 0 || unit == player)) {
                                        clear = false;
                                    }
                                }
                            }
                        }

                        if (clear) {
                            for (int step = 0; step < maxSteps && col - step >= 0 && Game.wallLayer.getCell(col - step, row + dy) == 0
                                    && Game.waterLayer.getCell(col - step, row + dy) == 0; step++) {
                                if (wallLayer) {
                                    Game.wallLayer.setCell(col - step, row + dy, Game.random(tileLo, tileHi));
                                } else {
                                    Game.waterLayer.setCell(col - step, row + dy, Game.random(tileLo, tileHi));
                                }
                                built = true;
                                if (Game.detailLevel >= 5 && step < 6) {
                                    Puff.spawn((col - step) * 20 - Game.random(0, 8), (row + dy) * 20 - Game.random(0, 8), 2);
                                    if (Game.random(0, 10) < 5) {
                                        Puff.spawn((col - step) * 20 - Game.random(0, 8), (row + dy) * 20 - Game.random(0, 8), 2);
                                        Puff.spawn((col - step) * 20 - Game.random(0, 8), (row + dy) * 20 - Game.random(0, 8), 2);
                                    }
                                }
                            }
                            for (int step = 1; step < maxSteps && col + step < Game.mapWidth && Game.wallLayer.getCell(col + step, row + dy) == 0
                                    && Game.waterLayer.getCell(col + step, row + dy) == 0; step++) {
                                if (wallLayer) {
                                    Game.wallLayer.setCell(col + step, row + dy, Game.random(tileLo, tileHi));
                                } else {
                                    Game.waterLayer.setCell(col + step, row + dy, Game.random(tileLo, tileHi));
                                }
                                built = true;
                                if (Game.detailLevel >= 5 && step < 6) {
                                    Puff.spawn((col + step) * 20 - Game.random(0, 8), (row + dy) * 20 - Game.random(0, 8), 2);
                                    if (Game.random(0, 10) < 5) {
                                        Puff.spawn((col + step) * 20 - Game.random(0, 8), (row + dy) * 20 - Game.random(0, 8), 2);
                                        Puff.spawn((col + step) * 20 - Game.random(0, 8), (row + dy) * 20 - Game.random(0, 8), 2);
                                    }
                                }
                            }
                            // units caught inside the new wall
                            for (int k = 0; k < Game.characters.size(); k++) {
                                Character unit = (Character) Game.characters.elementAt(k);
                                if (Game.wallLayer.getCell(unit.x / 20, unit.y / 20) <= 0
                                        && Game.waterLayer.getCell(unit.x / 20, unit.y / 20) <= 0) {
                                    continue;
                                }
                                unit.bury();
                            }
                            if (built) {
                                shakeTicks = 15;
                                shakeAmount = 15;
                                done = true;
                            }
                            break;
                        }
                        if (!clear) {
                            rearm = false;
                        }
                        break;
                    }
                    case 2:
                    case 4: {
                        boolean wallLayer = true;  // build on the wall layer, else on the water layer
                        int tileLo = 1;
                        int tileHi = 2;
                        switch (Game.objParam[idx] & 0xf) {
                            case 1:
                                tileLo = 1;
                                tileHi = 3;
                                break;
                            case 2:
                                tileLo = 9;
                                tileHi = 11;
                                break;
                            case 3:
                                tileLo = 11;
                                tileHi = 12;
                                break;
                            case 4:
                                tileLo = 12;
                                tileHi = 13;
                                break;
                            case 5:
                                tileLo = 13;
                                tileHi = 14;
                                break;
                            case 6:
                                tileLo = 14;
                                tileHi = 16;
                                break;
                            case 7:
                                tileLo = 16;
                                tileHi = 19;
                                break;
                            case 8:
                                tileLo = 3;
                                tileHi = 7;
                                break;
                            case 9:
                                tileLo = 6;
                                tileHi = 9;
                                break;
                            case 10:
                                tileLo = 1;
                                tileHi = 9;
                                break;
                            case 11:
                                tileLo = 1;
                                tileHi = 4;
                                wallLayer = false;
                                break;
                            default:
                                break;
                        }

                        boolean built = false;
                        int maxSteps = 100;
                        if ((Game.objParam[idx] & 0x20) == 32) {
                            maxSteps = 1;
                        }

                        int dx;
                        if (type == 2) {
                            dx = -2;
                        } else {
                            dx = 2;
                        }

                        if ((Game.objParam[idx] & 0x10) == 16) {
                            clear = true;
                        } else {
                            for (int step = 0; step < maxSteps && row - step >= 0 && Game.wallLayer.getCell(col + dx, row - step) == 0
                                    && Game.waterLayer.getCell(col + dx, row - step) == 0; step++) {
                                for (int k = 0; k < Game.characters.size(); k++) {
                                    Character unit;
                                    if ((unit = (Character) Game.characters.elementAt(k)).occupiesCell(col + dx, row - step)
                                            && (unit.active && unit.tier > 0 || unit == player)) {
                                        clear = false;
                                    }
                                }
                            }
                            for (int step = 1; step < maxSteps && row + step < Game.mapHeight && Game.wallLayer.getCell(col + dx, row + step) == 0
                                    && Game.waterLayer.getCell(col + dx, row + step) == 0; step++) {
                                for (int k = 0; k < Game.characters.size(); k++) {
                                    Character unit;
                                    if ((unit = (Character) Game.characters.elementAt(k)).occupiesCell(col + dx, row + step)
                                            && (unit.active && unit.tier > 0 || unit == player)) {
                                        clear = false;
                                    }
                                }
                            }
                        }

                        if (clear) {
                            for (int step = 0; step < maxSteps && row - step >= 0 && Game.wallLayer.getCell(col + dx, row - step) == 0
                                    && Game.waterLayer.getCell(col + dx, row - step) == 0; step++) {
                                if (wallLayer) {
                                    Game.wallLayer.setCell(col + dx, row - step, Game.random(tileLo, tileHi));
                                } else {
                                    Game.waterLayer.setCell(col + dx, row - step, Game.random(tileLo, tileHi));
                                }
                                built = true;
                                if (Game.detailLevel >= 5 && step < 6) {
                                    Puff.spawn((col + dx) * 20 - Game.random(0, 8), (row - step) * 20 - Game.random(0, 8), 2);
                                    if (Game.random(0, 10) < 5) {
                                        Puff.spawn((col + dx) * 20 - Game.random(0, 8), (row - step) * 20 - Game.random(0, 8), 2);
                                        Puff.spawn((col + dx) * 20 - Game.random(0, 8), (row - step) * 20 - Game.random(0, 8), 2);
                                    }
                                }
                            }
                            for (int step = 1; step < maxSteps && row + step < Game.mapHeight && Game.wallLayer.getCell(col + dx, row + step) == 0
                                    && Game.waterLayer.getCell(col + dx, row + step) == 0; step++) {
                                if (wallLayer) {
                                    Game.wallLayer.setCell(col + dx, row + step, Game.random(tileLo, tileHi));
                                } else {
                                    Game.waterLayer.setCell(col + dx, row + step, Game.random(tileLo, tileHi));
                                }
                                built = true;
                                if (Game.detailLevel >= 5 && step < 6) {
                                    Puff.spawn((col + dx) * 20 - Game.random(0, 8), (row + step) * 20 - Game.random(0, 8), 2);
                                    if (Game.random(0, 10) < 5) {
                                        Puff.spawn((col + dx) * 20 - Game.random(0, 8), (row + step) * 20 - Game.random(0, 8), 2);
                                        Puff.spawn((col + dx) * 20 - Game.random(0, 8), (row + step) * 20 - Game.random(0, 8), 2);
                                    }
                                }
                            }
                            // units caught inside the new wall
                            for (int k = 0; k < Game.characters.size(); k++) {
                                Character unit = (Character) Game.characters.elementAt(k);
                                if (Game.wallLayer.getCell(unit.x / 20, unit.y / 20) <= 0
                                        && Game.waterLayer.getCell(unit.x / 20, unit.y / 20) <= 0) {
                                    continue;
                                }
                                unit.bury();
                            }
                            if (built) {
                                shakeTicks = 15;
                                shakeAmount = 15;
                                done = true;
                            }
                            break;
                        }
                        if (!clear) {
                            rearm = false;
                        }
                        break;
                    }
                    case 5:
                        for (int dist = 1; dist < 100; dist++) {
                            if (row + dist < Game.mapHeight) {
                                if (Game.wallLayer.getCell(col, row + dist) > 0) {
                                    Turret turret;
                                    (turret = new Turret(Game.turretImage, col * 20, (row + dist) * 20, 0, 0, 20, 20, 0, null, false, true,
                                            false)).shotType = Game.objParam[idx];
                                    if (turret.shotType == 0) {
                                        turret.shotType = 1;
                                    }
                                    turret.shotsLeft = 1;
                                    turret.ready = true;
                                    shakeTicks = 20;
                                    shakeAmount = 20;
                                    done = true;
                                    break;
                                }
                                if (Game.groundLayer.getCell(col, row + dist) == 23 || Game.groundLayer.getCell(col, row + dist) == 39
                                        || Game.groundLayer.getCell(col, row + dist) == 86) {
                                    break;
                                }
                            }
                        }
                        break;
                    case 6:
                        for (int dist = 1; dist < 100; dist++) {
                            if (col - dist >= 0) {
                                if (Game.wallLayer.getCell(col - dist, row) > 0) {
                                    Turret turret;
                                    (turret = new Turret(Game.turretImage, (col - dist) * 20, row * 20, 0, 0, 20, 20, 0, null, false, true,
                                            false)).shotType = Game.objParam[idx];
                                    if (turret.shotType == 0) {
                                        turret.shotType = 1;
                                    }
                                    turret.shotsLeft = 1;
                                    turret.ready = true;
                                    shakeTicks = 20;
                                    shakeAmount = 20;
                                    done = true;
                                    break;
                                }
                                if (Game.groundLayer.getCell(col - dist, row) == 23 || Game.groundLayer.getCell(col - dist, row) == 39
                                        || Game.groundLayer.getCell(col - dist, row) == 86) {
                                    break;
                                }
                            }
                        }
                        break;
                    case 7:
                        for (int dist = 1; dist < 100; dist++) {
                            if (row - dist >= 0) {
                                if (Game.wallLayer.getCell(col, row - dist) > 0) {
                                    Turret turret;
                                    (turret = new Turret(Game.turretImage, col * 20, (row - dist) * 20, 0, 0, 20, 20, 0, null, false, true,
                                            false)).shotType = Game.objParam[idx];
                                    if (turret.shotType == 0) {
                                        turret.shotType = 1;
                                    }
                                    turret.shotsLeft = 1;
                                    turret.ready = true;
                                    shakeTicks = 20;
                                    shakeAmount = 20;
                                    done = true;
                                    break;
                                }
                                if (Game.groundLayer.getCell(col, row - dist) == 23 || Game.groundLayer.getCell(col, row - dist) == 39
                                        || Game.groundLayer.getCell(col, row - dist) == 86) {
                                    break;
                                }
                            }
                        }
                        break;
                    case 8:
                        for (int dist = 1; dist < 100; dist++) {
                            if (col + dist < Game.mapWidth) {
                                if (Game.wallLayer.getCell(col + dist, row) > 0) {
                                    Turret turret;
                                    (turret = new Turret(Game.turretImage, (col + dist) * 20, row * 20, 0, 0, 20, 20, 0, null, false, true,
                                            false)).shotType = Game.objParam[idx];
                                    if (turret.shotType == 0) {
                                        turret.shotType = 1;
                                    }
                                    turret.shotsLeft = 1;
                                    turret.ready = true;
                                    shakeTicks = 20;
                                    shakeAmount = 20;
                                    done = true;
                                    break;
                                }
                                if (Game.groundLayer.getCell(col + dist, row) == 23 || Game.groundLayer.getCell(col + dist, row) == 39
                                        || Game.groundLayer.getCell(col + dist, row) == 86) {
                                    break;
                                }
                            }
                        }
                        break;
                    case 9:
                    case 10:
                    case 11: {
                        boolean targetFlag = (Game.objParam[idx] & 0x80) == 128;
                        if ((Game.objParam[idx] & 0x7f) != 0) {
                            for (int k = 0; k < Game.triggers.size(); k++) {
                                Trigger trig = (Trigger) Game.triggers.elementAt(k);
                                if (trig.stage == (Game.objParam[idx] & 0x7f) && trig.active == targetFlag) {
                                    if (type == 9) {
                                        trig.armed = true;
                                    } else if (type == 10) {
                                        trig.armed = false;
                                    } else {
                                        trig.armed = !trig.armed;
                                    }
                                    done = true;
                                    break;
                                }
                            }
                            break;
                        }
                        for (int k = 0; k < Game.triggers.size(); k++) {
                            Trigger trig = (Trigger) Game.triggers.elementAt(k);
                            if (trig.active == targetFlag) {
                                if (type == 9) {
                                    trig.armed = true;
                                } else if (type == 10) {
                                    trig.armed = false;
                                } else {
                                    trig.armed = !trig.armed;
                                }
                            }
                        }
                        done = true;
                        break;
                    }
                    case 12:
                    case 18:
                    case 19: {
                        int targetX;
                        int targetY;
                        switch (Game.objParam[idx] & 3) {
                            case 0:
                                targetX = Game.objX[idx] * 20;
                                targetY = Game.objY[idx] * 20;
                                break;
                            case 1:
                                targetX = Game.markX1 * 20;
                                targetY = Game.markY1 * 20;
                                break;
                            case 2:
                                targetX = Game.markX2 * 20;
                                targetY = Game.markY2 * 20;
                                break;
                            case 3:
                                targetX = Game.markX3 * 20;
                                targetY = Game.markY3 * 20;
                                break;
                            default:
                                targetX = Game.objX[idx] * 20;
                                targetY = Game.objY[idx] * 20;
                                break;
                        }
                        int shotType;
                        if ((shotType = (Game.objParam[idx] & 0xfc) >> 2) == 0) {
                            shotType = 11;
                        }
                        if (type != 12 && type != 18) {
                            Turret turret;
                            (turret = new Turret(Game.turretImage, targetX, targetY, 0, 0, 20, 20, 0, null, false, true, false)).shotType = shotType;
                            turret.shotsLeft = 1;
                            shakeTicks = 35;
                            shakeAmount = 25;
                            done = true;
                            break;
                        }
                        if (!launched) {
                            Game.strikeX = targetX;
                            Game.strikeY = targetY;
                            launched = true;
                            new BackgroundTask(9, 250L, shotType, shotType < 25 ? 50 : 70);
                            done = true;
                            break;
                        }
                        if (type == 18) {
                            rearm = false;
                        }
                        break;
                    }
                    case 15:
                    case 16:
                    case 17: {
                        boolean changed = false;
                        if ((Game.objParam[idx] & 0x7f) > 0) {
                            for (int k = 0; k < Game.triggers.size(); k++) {
                                Trigger trig;
                                if (Math.abs((trig = (Trigger) Game.triggers.elementAt(k)).x / 20 - Game.objX[idx]) <= (Game.objParam[idx] & 0x7f)
                                        && Math.abs(trig.y / 20 - Game.objY[idx]) <= (Game.objParam[idx] & 0x7f)) {
                                    boolean prev = trig.armed;
                                    if (type == 15) {
                                        trig.armed = true;
                                    } else if (type == 16) {
                                        trig.armed = false;
                                    } else {
                                        trig.armed = !trig.armed;
                                    }
                                    if (prev != trig.armed) {
                                        changed = true;
                                    }
                                }
                            }
                            if (!changed && (Game.objParam[idx] & 0x80) != 0) {
                                break;
                            }
                            done = true;
                        }
                        break;
                    }
                    case 20:
                        if ((Game.objParam[idx] & 0x80) == 0) {
                            Game.forceVictory = true;
                            done = true;
                        } else if (Game.missionState > 0) {
                            Game.victoryAllowed = true;
                            done = true;
                        }
                        if (done) {
                            if ((Game.objParam[idx] & 7) > 0) {
                                Game.customVictoryText = Game.messages[(Game.objParam[idx] & 7) - 1];
                                break;
                            }
                            Game.customVictoryText = "";
                        }
                        break;
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                        messageTicks = 20 * Game.objParam[idx];
                        if (messageTicks == 0) {
                            messageTicks = 45;
                        }
                        messageText = Game.messages[type - 21];
                        done = true;
                        break;
                    case 31:
                    case 32:
                        if (type == 31) {
                            if ((Game.objParam[idx] & 0x1f) > 0) {
                                int target = (Game.objParam[idx] & 0x1f) - 1;
                                if (Game.objState[target] == '\u0001') {
                                    Game.objState[target] = '\u0003';
                                    Game.refreshObject(target);
                                    done = true;
                                }
                            }
                        } else if (type == 32 && (Game.objParam[idx] & 0x1f) > 0) {
                            for (int target = 0; target < Game.objType.length; target++) {
                                if (Game.objState[target] == '\u0001' && Math.abs(Game.objX[target] - Game.objX[idx]) <= (Game.objParam[idx] & 0x1f)
                                        && Math.abs(Game.objY[target] - Game.objY[idx]) <= (Game.objParam[idx] & 0x1f)
                                        && (Game.objType[target] & 0x3f) != 32) {
                                    Game.objState[target] = '\u0003';
                                    Game.refreshObject(target);
                                    done = true;
                                }
                            }
                        }
                        // the upper bits count how many more times the trigger fires
                        if (done && (Game.objParam[idx] & 0xe0) > 32) {
                            done = false;
                            rearm = false;
                            Game.objState[idx] = '\u0003';
                            Game.refreshObject(idx);
                            Game.objTimer[idx] = Game.objTimerReset[idx];
                            Game.objParam[idx] = (char) (Game.objParam[idx] & 0x1f | (Game.objParam[idx] & 0xe0) - 32);
                            if ((Game.objParam[idx] & 0xe0) == 32) {
                                Game.objParam[idx] = (char) (Game.objParam[idx] & 0x1f);
                            }
                        }
                        if (done && (Game.objParam[idx] & 0xe0) == 32) {
                            done = false;
                            rearm = false;
                            Game.objState[idx] = '\u0003';
                            Game.refreshObject(idx);
                            Game.objTimer[idx] = Game.objTimerReset[idx];
                        }
                        break;
                    case 33:
                        if ((Game.objParam[idx] & 0x1f) > 0) {
                            int target = (Game.objParam[idx] & 0x1f) - 1;
                            if (Game.objState[target] == '\0') {
                                Game.objState[target] = '\u0001';
                                Game.refreshObject(target);
                                done = true;
                            }
                        }
                        break;
                    case 34:
                        if ((Game.objParam[idx] & 0x1f) > 0) {
                            int target = (Game.objParam[idx] & 0x1f) - 1;
                            if (Game.objState[target] != '\0') {
                                Game.objState[target] = '\0';
                                Game.refreshObject(target);
                                done = true;
                            }
                        }
                        break;
                    case 35:
                        if ((Game.objParam[idx] & 0x1f) > 0) {
                            int target = (Game.objParam[idx] & 0x1f) - 1;
                            if (Game.objState[target] == '\0') {
                                Game.objState[target] = '\u0001';
                                Game.refreshObject(target);
                                done = true;
                                break;
                            }
                            Game.objState[target] = '\0';
                            Game.refreshObject(target);
                            done = true;
                        }
                        break;
                    case 36:
                    case 37:
                    case 38:
                        if (Game.objParam[idx] > '\0') {
                            char range = Game.objParam[idx];
                            for (int k = 0; k < Game.objType.length; k++) {
                                if (k != idx && Math.abs(Game.objX[k] - col) <= range && Math.abs(Game.objY[k] - row) <= range) {
                                    if (type == 36) {
                                        if (Game.objState[k] == '\0') {
                                            Game.objState[k] = '\u0001';
                                            done = true;
                                        }
                                    } else if (type == 37) {
                                        if (Game.objState[k] != '\0') {
                                            Game.objState[k] = '\0';
                                            done = true;
                                        }
                                    } else if (type == 38) {
                                        if (Game.objState[k] == '\0') {
                                            Game.objState[k] = '\u0001';
                                            done = true;
                                        } else {
                                            Game.objState[k] = '\0';
                                            done = true;
                                        }
                                    }
                                    Game.refreshObject(k);
                                }
                            }
                        }
                        break;
                    case 40:
                    case 41:
                    case 42: {
                        char range = Game.objParam[idx];
                        for (int k = 0; k < 40; k++) {
                            if (Game.units[k] != null && Math.abs(Game.units[k].x / 20 - col) <= range
                                    && Math.abs(Game.units[k].y / 20 - row) <= range) {
                                if (type == 40) {
                                    if (Game.units[k].idle) {
                                        continue;
                                    }
                                } else {
                                    if (type == 41) {
                                        if (Game.units[k].idle) {
                                            Game.units[k].chooseFacing();
                                            done = true;
                                        }
                                        continue;
                                    }
                                    if (type != 42) {
                                        continue;
                                    }
                                    if (Game.units[k].idle) {
                                        Game.units[k].chooseFacing();
                                        done = true;
                                        continue;
                                    }
                                }
                                Game.units[k].wake();
                                done = true;
                            }
                        }
                        break;
                    }
                    case 43: {
                        int mode = Game.objParam[idx] & 7;
                        for (int k = 0; k < Game.characters.size(); k++) {
                            Character unit;
                            if ((unit = (Character) Game.characters.elementAt(k)) != null && unit instanceof Soldier) {
                                ((Soldier) unit).substate = mode;
                            }
                        }
                        done = true;
                        break;
                    }
                    case 44:
                        Game.aiLevel = Game.objParam[idx];
                        done = true;
                        break;
                    case 45: {
                        int track;
                        if ((track = Game.objParam[idx] - 1) < 0) {
                            track = 0;
                        }
                        if (track > 9) {
                            track = 9;
                        }
                        String music = Game.tracks[track];
                        new BackgroundTask(2, 0L, music);
                        done = true;
                        break;
                    }
                    case 46: {
                        int count;
                        if ((Game.objParam[idx] & 0x80) == 128) {
                            count = Game.allyPool0 + Game.allyPool1 + Game.allyPool2 + Game.allyPool3 + Game.allyPool4 + Game.allyPool5
                                    + Game.allyPool6 + Game.allyPool7 + countType0;
                        } else {
                            count = Game.enemyPool0 + Game.enemyPool1 + Game.enemyPool2 + Game.enemyPool3 + Game.enemyPool4 + Game.enemyPool5
                                    + Game.enemyPool6 + Game.enemyPool7 + countOther;
                        }
                        if (count <= (Game.objParam[idx] & 0x7f)) {
                            for (int k = 0; k < Game.objType.length; k++) {
                                if (Game.objState[k] == '\u0001' && Math.abs(Game.objX[k] - Game.objX[idx]) <= 1
                                        && Math.abs(Game.objY[k] - Game.objY[idx]) <= 1) {
                                    Game.objState[k] = '\u0003';
                                    Game.refreshObject(k);
                                    done = true;
                                }
                            }
                        }
                        rearm = false;
                        break;
                    }
                    case 72: {
                        char range = Game.objParam[idx];
                        boolean wake;
                        if (Game.objState[idx] != '\u0004') {
                            wake = (Game.objFlags[idx] & 2) != 2;
                        } else {
                            wake = (Game.objFlags[idx] & 2) == 2;
                        }
                        for (int k = 0; k < 40; k++) {
                            if (Game.units[k] != null && Math.abs(Game.units[k].x / 20 - col) <= range
                                    && Math.abs(Game.units[k].y / 20 - row) <= range) {
                                if (wake) {
                                    Game.units[k].wake();
                                } else {
                                    Game.units[k].chooseFacing();
                                }
                                done = true;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }

                if (Game.objState[idx] != '\u0004') {
                    if (type < 70) {
                        if (done) {
                            Game.objHighlight[idx] = '\t';
                            Game.objTimer[idx] = Game.objTimerReset[idx];
                            if ((Game.objFlags[idx] & 4) == 4) {
                                Game.objState[idx] = '\u0001';
                            } else {
                                Game.objState[idx] = '\0';
                            }
                            Game.refreshObject(idx);
                        } else if (rearm) {
                            Game.objHighlight[idx] = '\t';
                            Game.objTimer[idx] = Game.objTimerReset[idx];
                            Game.objState[idx] = '\u0001';
                            Game.refreshObject(idx);
                        }
                    } else if (done) {
                        Game.objTimer[idx] = Game.objTimerReset[idx];
                        if ((Game.objFlags[idx] & 4) == 4) {
                            Game.objState[idx] = '\u0001';
                        } else {
                            Game.objState[idx] = '\0';
                        }
                        if ((Game.objFlags[idx] & 2) == 2) {
                            Game.objFlags[idx] = (char) (Game.objFlags[idx] & 0xfd);
                            Game.objHighlight[idx] = '\t';
                        } else {
                            Game.objFlags[idx] = (char) (Game.objFlags[idx] | 2);
                        }
                        Game.refreshObject(idx);
                    } else if (rearm) {
                        Game.objTimer[idx] = Game.objTimerReset[idx];
                        Game.objState[idx] = '\u0001';
                        if ((Game.objFlags[idx] & 2) == 0) {
                            Game.objHighlight[idx] = '\t';
                        }
                        Game.refreshObject(idx);
                    }
                } else {
                    Game.objState[idx] = (char) (Game.objFlags[idx] & 1);
                }
            }
        }

        for (int idx = 0; idx < Game.objType.length; idx++) {
            if (Game.objHighlight[idx] > '\u0001') {
                Game.objHighlight[idx]--;
            } else if (Game.objHighlight[idx] > '\0' && !player.occupiesCell(Game.objX[idx], Game.objY[idx])) {
                Game.objHighlight[idx]--;
                if (Game.objHighlight[idx] == '\0') {
                    Game.refreshObject(idx);
                }
            }
        }
    }

    public GameScreen() {
        Game.loadSettings();
        int bits;
        if ((bits = Game.loadInt("options", 20, 36)) != 36 && (bits & 0x80) == 128) {
            int remaining;
            if ((remaining = bits - 128 - 36) > 0) {
                Game.saveInt("options", 20, bits - 1);
                return;
            }
            GameCanvas.bonusReady = true;
            GameCanvas.bonusCount = Game.random(100, 300);
            GameCanvas.bonusTimeout = Game.random(90, 300) * 25;
            Game.saveInt("options", 20, bits);
        }
    }

    public final void exitLevel(boolean atExit, boolean openMenu) {
        stopRequested = true;
        gameThread = null;
        Game.stopMusic();
        Game.screenHeight = Game.canvas.getHeight();
        Game.screenWidth = Game.canvas.getWidth();
        if (openMenu) {
            Game.canvas.enterState(true, false, atExit);
        }
    }

    public final void stopGame(boolean saveProgress) {
        if (!Game.frameSkipping) {
            frameSkip = 0;
        }

        if (Game.canvas != null) {
            Game.canvas.gameThread = null;
        }

        if (Game.menu != null) {
            Game.menu.pendingScreen = null;
        }

        Game.screenHeight = Game.canvas.getHeight();
        Game.screenWidth = Game.canvas.getWidth();
        if (saveProgress && !missionDone) {
            new BackgroundTask(2, 0L, Game.levelMusic(levelIndex));
        }

        System.gc();
        hovered = null;
        restartRequested = false;
        typingMode = false;
        if (!saveProgress) {
            stopRequested = false;
            suspended = false;
            selecting = false;
            launched = false;
            countReserve = 0;
            countPending = 0;
            rank = 0;
            missionDone = false;
            Game.forceVictory = false;
            Game.victoryAllowed = true;
            Game.missionState = 0;
            defeated = false;
            messageTicks = 0;
            levelTicks = 0;
            shakeTicks = 0;
            shakeAmount = 0;
            viewX = 0;
            viewY = 0;
            delayedActive = false;
            delayUntil = 0L;
            bonusRunning = false;
            objectsPaused = false;
            bossLevel = false;
            strikeCursorActive = false;
            healCursorActive = false;
            bonusCountdown = 0;
            mapMode = false;
            resetState();
        }
    }

    public final void startThread() {
        stopRequested = false;
        bossLevel = false;
        if (stopRequested) {
            Game.warningText = " ";
        }

        adaptive = Game.autoDetail;
        nextAdaptTime = System.currentTimeMillis() + adaptPeriod;
        gameThread = new Thread(this);
        gameThread.start();
        String notice;
        if ((notice = this.corruptionNotice).startsWith("This game")) {
            helpVisible = true;
        }
    }

    public final void startLevel(boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean campaign, int level) {
        memPeak = -1;
        memPeakPrev = -1;
        memLast = -1;
        Game.resetLevelState();
        aborted = false;

        if (Game.scheduler == null) {
            (Game.scheduler = new GameTimerTask(null)).resetRadius(50);
            paused = false;
        } else {
            GameTimerTask.clearObstacles();
            GameTimerTask.clearClouds();
            paused = false;
        }

        Game.pauseTime = 0L;
        if ((Game.avgFps = Game.loadInt("stat", 2, 0)) == 0 || Game.random(0, 5) == 0) {
            saveTimerArmed = true;
            saveDeadline = System.currentTimeMillis() + 15000L;
        }

        // licence check against a code derived from the device IMEI
        int stored = Game.loadInt("temp", 2, 0);
        this.loading = true;
        if (stored != 0) {
            if (Game.platform == 3) {
                String imei = DeviceInfo.getImei();
                if (imei != null) {
                    String digits = "";
                    for (int i = 0; i < imei.length(); ++i) {
                        switch (imei.charAt(i)) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                digits = new StringBuffer().append(digits).append(imei.charAt(i)).toString();
                                break;
                            default:
                                break;
                        }
                    }

                    String calc = String.valueOf(Integer.parseInt(digits.substring(digits.length() - 7)) + 80000000);
                    int savedId = Integer.parseInt(new StringBuffer().append(calc.substring(0, 3)).append("6")
                            .append(calc.substring(3, 8)).toString(), 10);
                    if (Game.deviceCode != savedId) {
                        Game.saveInt("temp", 1, savedId);
                        Game.deviceCode = savedId;
                    }
                } else {
                    Game.deviceCode = Game.loadInt("temp", 1, 0);
                }

                if (Game.deviceCode > 0) {
                    String calc = String.valueOf(Game.deviceCode);
                    long key = Integer.parseInt(new StringBuffer().append(calc.substring(1, 3)).append(calc.substring(4)).toString(), 10);
                    String padded;
                    if ((padded = String.valueOf(key)).length() < 7) {
                        for (int i = 0; i <= 7 - padded.length(); i++) {
                            padded = new StringBuffer().append("0").append(padded).toString();
                        }
                    }

                    long checksum = (Integer.parseInt(padded.substring(0, 1)) + Integer.parseInt(padded.substring(1, 2))
                            + Integer.parseInt(padded.substring(2, 3)) + Integer.parseInt(padded.substring(3, 4))
                            + Integer.parseInt(padded.substring(4, 5)) + Integer.parseInt(padded.substring(5, 6))
                            + Integer.parseInt(padded.substring(6, 7))) * 829L + 673L & 0xffL;
                    key ^= 0x42785bL;
                    key ^= checksum;
                    key ^= checksum << 8;
                    key ^= checksum << 16;
                    key <<= 3;
                    key <<= 3;
                    key += 7162L;
                    String prefix;
                    if (String.valueOf(key).length() >= 8) {
                        prefix = String.valueOf(key).substring(0, 8);
                    } else {
                        prefix = String.valueOf(key).substring(0, String.valueOf(key).length());
                    }

                    long tail;
                    if (prefix.length() > 4 && prefix.length() < 8) {
                        tail = Integer.parseInt(prefix.substring(4, prefix.length()));
                    } else {
                        tail = Integer.parseInt(prefix.substring(4, 8));
                    }

                    tail ^= 0x185L;
                    tail <<= 3;
                    tail = tail * 7L + 872L;
                    String expected = new StringBuffer().append(String.valueOf(key).substring(0, 4))
                            .append(String.valueOf(tail).substring(0, 4)).toString();
                    if (expected.substring(1, 6).compareTo(String.valueOf(stored).substring(1, 6)) == 0) {
                        this.loading = false;
                    }
                }
            }
        } else if (level >= 6) {
            restoreSkipped = true;
        }

        Game.gameState = 2;
        stopGame(false);
        this.isCampaign = campaign;
        if (campaign) {
            this.levelIndex = level;
            if (level == 0 && !resumingSlot) {
                for (int r = 0; r < Game.campaignProgress.length; ++r) {
                    Game.campaignProgress[r] = '\0';
                }
            }

            Game.progress = Game.campaignProgress;
        } else {
            this.levelIndex = -1;
            Game.progress = Game.customProgress;
        }

        if (!campaign) {
            Game.generateMap(Game.customWidth, Game.customHeight);
            Game.buildMap(true, true);
        } else {
            try {
                Game.loadLevelData(level, false);
                if (!restoreSkipped) {
                    Game.loadScript(level, true);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        new BackgroundTask(2, 0L, Game.levelMusic(level));
        Game.prepareLevel(false, false, true);
        if (player != null) {
            Soldier.resetDistanceMap(player.x / 20, player.y / 20);
            Soldier.floodDistance(Soldier.originX, Soldier.originY);
            Soldier.floodDistance(Soldier.originX, Soldier.originY);
            Soldier.floodDistance(Soldier.originX, Soldier.originY);
        }

        if (campaign) {
            Game.screen.player.setStartMode(0);
        } else {
            Game.screen.player.setStartMode(1);
        }

        if (resumingSlot) {
            Game.resumeSlot();
        }
        player.initialize();
        player.equip(1);
        if (campaign) {
            Game.saveSlot(20);
        }

        // reveal turrets next to the player's start tile
        for (int slot = 0; slot < Game.turretCount; ++slot) {
            if (Game.turrets[slot] != null && !Game.turrets[slot].isVisible()) {
                int dx = Math.abs(player.x / 20 - Game.turrets[slot].x / 20);
                int dy = Math.abs(player.y / 20 - Game.turrets[slot].y / 20);
                if (!Game.turrets[slot].isVisible()) {
                    Game.turrets[slot].setVisible(dx + dy <= 2);
                }
            }
        }

        System.gc();
        startThread();
        new BackgroundTask(16, 0L, "");
    }

    public final void loadSavedGame(byte[] snapshot) {
        aborted = false;
        Game.resetLevelState();
        if (Game.scheduler == null) {
            (Game.scheduler = new GameTimerTask(null)).resetRadius(50);
            paused = false;
        } else {
            GameTimerTask.clearObstacles();
            GameTimerTask.clearClouds();
            paused = false;
        }

        Game.pauseTime = 0L;
        // licence check against a code derived from the device IMEI
        int stored = Game.loadInt("temp", 2, 0);
        this.loading = true;
        Game.licenseInvalid = true;
        if (stored != 0) {
            if (Game.platform == 3) {
                String imei = DeviceInfo.getImei();
                if (imei != null) {
                    String digits = "";
                    for (int i = 0; i < imei.length(); ++i) {
                        switch (imei.charAt(i)) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                digits = new StringBuffer().append(digits).append(imei.charAt(i)).toString();
                                break;
                            default:
                                break;
                        }
                    }

                    String calc = String.valueOf(Integer.parseInt(digits.substring(digits.length() - 7)) + 80000000);
                    int savedId = Integer.parseInt(new StringBuffer().append(calc.substring(0, 3)).append("6")
                            .append(calc.substring(3, 8)).toString(), 10);
                    if (Game.deviceCode != savedId) {
                        Game.saveInt("temp", 1, savedId);
                        Game.deviceCode = savedId;
                    }
                } else {
                    Game.deviceCode = Game.loadInt("temp", 1, 0);
                }

                if (Game.deviceCode > 0) {
                    String calc = String.valueOf(Game.deviceCode);
                    long key = Integer.parseInt(new StringBuffer().append(calc.substring(1, 3)).append(calc.substring(4)).toString(), 10);
                    String padded;
                    if ((padded = String.valueOf(key)).length() < 7) {
                        for (int i = 0; i <= 7 - padded.length(); i++) {
                            padded = new StringBuffer().append("0").append(padded).toString();
                        }
                    }

                    long checksum = (Integer.parseInt(padded.substring(0, 1)) + Integer.parseInt(padded.substring(1, 2))
                            + Integer.parseInt(padded.substring(2, 3)) + Integer.parseInt(padded.substring(3, 4))
                            + Integer.parseInt(padded.substring(4, 5)) + Integer.parseInt(padded.substring(5, 6))
                            + Integer.parseInt(padded.substring(6, 7))) * 829L + 673L & 0xffL;
                    key ^= 0x42785bL;
                    key ^= checksum;
                    key ^= checksum << 8;
                    key ^= checksum << 16;
                    key <<= 3;
                    key <<= 3;
                    key += 7162L;
                    String prefix;
                    if (String.valueOf(key).length() >= 8) {
                        prefix = String.valueOf(key).substring(0, 8);
                    } else {
                        prefix = String.valueOf(key).substring(0, String.valueOf(key).length());
                    }

                    long tail;
                    if (prefix.length() > 4 && prefix.length() < 8) {
                        tail = Integer.parseInt(prefix.substring(4, prefix.length()));
                    } else {
                        tail = Integer.parseInt(prefix.substring(4, 8));
                    }

                    tail ^= 0x185L;
                    tail <<= 3;
                    tail = tail * 7L + 872L;
                    String expected = new StringBuffer().append(String.valueOf(key).substring(0, 4))
                            .append(String.valueOf(tail).substring(0, 4)).toString();
                    if (expected.substring(1, 6).compareTo(String.valueOf(stored).substring(1, 6)) == 0) {
                        this.loading = false;
                        Game.licenseInvalid = false;
                    }
                }
            }
        } else if (levelIndex >= 6) {
            restoreSkipped = true;
        }

        Game.gameState = 2;
        isCampaign = false;
        levelIndex = -1;
        Game.progress = Game.customProgress;
        stopGame(false);
        Game.restore(snapshot);
        if (!restoreSkipped) {
            Game.loadScript(-1, true);
        }

        Game.prepareLevel(false, false, true);
        if (player != null) {
            Soldier.resetDistanceMap(player.x / 20, player.y / 20);
            Soldier.floodDistance(Soldier.originX, Soldier.originY);
            Soldier.floodDistance(Soldier.originX, Soldier.originY);
            Soldier.floodDistance(Soldier.originX, Soldier.originY);
            player.selectedItem = 1;
            player.altItem = 1;
            player.spareItem = 1;
        }

        if (Game.gameMode == 10) {
            Game.gameMode = 9;
        }

        new BackgroundTask(2, 0L, Game.levelMusic(levelIndex));
        Game.screen.player.setStartMode(2);

        for (int slot = 0; slot < Game.turretCount; ++slot) {
            if (Game.turrets[slot] != null && !Game.turrets[slot].isVisible()) {
                int dx = Math.abs(player.x / 20 - Game.turrets[slot].x / 20);
                int dy = Math.abs(player.y / 20 - Game.turrets[slot].y / 20);
                if (!Game.turrets[slot].isVisible()) {
                    Game.turrets[slot].setVisible(dx + dy <= 2);
                }
            }
        }

        resetState();
        player.initialize();
        startThread();
        Game.timingPending = true;
        Game.levelTimestamp = System.currentTimeMillis();
    }

    public final void run() {
        try {
            while (!stopRequested && !Game.quitting && !aborted) {
                frameStart = System.currentTimeMillis();
                frame: {
                    if (!selecting && !mapMode) {
                        if (Game.challengeMode) {
                            GameCanvas.pingServer();
                        }

                        // holding the view key long enough shows the full HUD
                        if (keyHeld && savedViewMode == -1 && tickCount - pressStart > holdThreshold) {
                            savedViewMode = viewMode;
                            viewMode = 1;
                            viewChanged = true;
                        }

                        Game.screenHeight = Game.canvas.getHeight();
                        Game.screenWidth = Game.canvas.getWidth();
                        if (!delayedActive && !player.destroyed) {
                            if (!Game.absoluteControls && (!(focused instanceof Projectile)
                                    || ((Projectile) focused).kind != 15 && ((Projectile) focused).kind != 24)) {
                                if (keyStep > 0 && (focused.cooldown == 0 || focused != player)) {
                                    keyStep--;
                                    int dirChange;
                                    if ((dirChange = focused.direction + 1) == 4) {
                                        dirChange = 0;
                                    }
                                    focused.requestTurn(dirChange, false);
                                } else if (keyStep < 0 && (focused.cooldown == 0 || focused != player)) {
                                    keyStep++;
                                    int dirChange;
                                    if ((dirChange = focused.direction - 1) == -1) {
                                        dirChange = 3;
                                    }
                                    focused.requestTurn(dirChange, false);
                                } else if (upHeld && focused == player) {
                                    focused.requestTurn(focused.direction, false);
                                } else if ((downHeld || actionHeld) && focused == player) {
                                    focused.requestTurn(focused.direction, true);
                                }
                            } else if (leftHeld) {
                                focused.requestTurn(1, false);
                            } else if (rightHeld) {
                                focused.requestTurn(3, false);
                            } else if (upHeld) {
                                focused.requestTurn(2, false);
                            } else if (downHeld) {
                                focused.requestTurn(0, false);
                            } else if (actionHeld) {
                                focused.requestTurn(focused.direction, true);
                            }

                            if (menuRequested && !player.destroyed && focused instanceof Character) {
                                player.fire();
                                if (player.selectedItem == 7 || player.selectedItem == 8) {
                                    player.useItem(player.selectedItem);
                                }
                            }
                        }

                        if (!delayedActive && tickCount % 7L == 3L && !missionDone && !defeated) {
                            // appends the next character of the warning text
                            if ((loading || Game.copyDetected || Game.licenseInvalid) && Game.random(0, 1) == 0) {
                                switch (Game.warningText.length()) {
                                    case 1:
                                        Game.warningText = new StringBuffer().append(Game.warningText).append("l").toString();
                                        break;
                                    case 2:
                                        Game.warningText = new StringBuffer().append(Game.warningText).append("l").toString();
                                        break;
                                    case 4:
                                        Game.warningText = new StringBuffer().append(Game.warningText).append("g").toString();
                                        break;
                                    case 5:
                                        Game.warningText = new StringBuffer().append(Game.warningText).append("a").toString();
                                        break;
                                    case 10:
                                        Game.warningText = new StringBuffer().append(Game.warningText).append("g").toString();
                                        break;
                                    case 11:
                                        Game.warningText = new StringBuffer().append(Game.warningText).append("i").toString();
                                        break;
                                    case 13:
                                        Game.warningText = new StringBuffer().append(Game.warningText).append("t").toString();
                                        break;
                                    case 15:
                                        Game.warningText = new StringBuffer().append(Game.warningText).append("a").toString();
                                        break;
                                    case 16:
                                        Game.warningText = new StringBuffer().append(Game.warningText).append("t").toString();
                                        break;
                                    case 17:
                                        Game.warningText = new StringBuffer().append(Game.warningText).append("i").toString();
                                        break;
                                    case 22:
                                        Game.warningText = new StringBuffer().append(Game.warningText).append("e").toString();
                                        break;
                                    case 23:
                                        Game.warningText = new StringBuffer().append(Game.warningText).append("y").toString();
                                        break;
                                    case 27:
                                        Game.warningText = new StringBuffer().append(Game.warningText).append("\u0425").toString();
                                        break;
                                    case 33:
                                        Game.warningText = new StringBuffer().append(Game.warningText).append(")").toString();
                                        eventDeadline = tickCount + 25 * Game.random(60, 120);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            if (Game.missionState == 0) {
                                Game.missionState = Game.evaluateMission();
                            }

                            defeated = Game.missionState < 0;
                            missionDone = Game.missionState > 0 && Game.victoryAllowed || Game.forceVictory;
                            if (missionDone) {
                                player.missionTime = (int) (totalTicks - player.missionStartTick);
                                player.totalMissionTime += player.missionTime;
                                if (levelIndex >= 0) {
                                    if (Character.levelTimes == null) {
                                        Character.levelTimes = new int[levelIndex + 1];
                                    } else if (levelIndex >= Character.levelTimes.length) {
                                        int[] times = new int[levelIndex + 1];
                                        for (int k = 0; k < Character.levelTimes.length; k++) {
                                            times[k] = Character.levelTimes[k];
                                        }
                                        Character.levelTimes = times;
                                    }

                                    if (levelIndex < Character.levelTimes.length) {
                                        Character.levelTimes[levelIndex] = player.missionTime;
                                    }
                                }

                                bossLevel = Game.missionState == 2;
                                messageTicks = 120;
                                if (Game.missionType != 'B') {
                                    if (!Game.forceVictory && !Game.victoryAllowed || Game.customVictoryText.equals("")) {
                                        if (levelIndex <= 1) {
                                            messageText = Game.introVictoryText;
                                        } else if (levelIndex == 2) {
                                            messageText = Game.secondVictoryText;
                                        } else {
                                            messageText = Game.victoryText;
                                        }
                                    } else {
                                        messageText = Game.customVictoryText;
                                    }

                                    if (!Game.currentMusic.equals("final.mid")) {
                                        new BackgroundTask(2, 0L, "victory.mid");
                                    }
                                } else {
                                    messageText = Game.failedText;
                                    if (player.score < 0) {
                                        player.score = 0;
                                    }

                                    new BackgroundTask(2, 0L, "defeat.mid");
                                }
                            } else if (defeated) {
                                new BackgroundTask(2, 0L, "defeat.mid");
                            }
                        }

                        if ((missionDone || defeated) && Game.timingPending) {
                            Game.timingPending = false;
                            Game.levelTimestamp = levelTicks;
                        }

                        if (missionDone && restartRequested) {
                            Game.saveState();
                            restartRequested = false;
                            quitRequested = false;
                            player.levelTime = (int) (tickCount - player.levelStartTick);
                            player.totalLevelTime += player.levelTime;
                            if (Game.challengeMode) {
                                Game.challengeWon = true;
                                Game.recordChallengeTime(Game.challengeSeconds * 1000);
                                GameCanvas.buildReport(false);
                                Game.challengeMode = false;
                                Game.canvas.reconnect();
                            } else if (!isCampaign) {
                                stopRequested = true;
                                Game.canvas.enterState(false, false, false);
                            } else {
                                levelIndex++;
                                player.storeProgress();
                                stopRequested = true;
                                Game.menu.loadLevel(levelIndex, false, false, false);
                            }
                        } else {
                            if (defeated) {
                                if (Game.challengeMode && (quitRequested || restartRequested)) {
                                    Game.saveState();
                                    Game.challengeWon = false;
                                    Game.challengeMode = false;
                                    Game.canvas.reconnect();
                                    break frame;
                                }

                                if (quitRequested || !isCampaign && (quitRequested || restartRequested)) {
                                    Game.saveState();
                                    Game.canvas.enterState(false, false, false);
                                    stopRequested = true;
                                    break frame;
                                }

                                if (restartRequested) {
                                    Game.saveState();
                                    hovered = null;
                                    player.resetProgress();
                                    player.storeProgress();
                                    stopRequested = true;
                                    Game.menu.loadLevel(levelIndex, false, true, false);
                                }
                            }

                            boolean slowTick = tickCount % 40L == 0L;
                            boolean spawnTick = Game.rapidSpawn && tickCount % 2L == 0L;
                            if (slowTick || spawnTick) {
                                if (slowTick && saveTimerArmed && System.currentTimeMillis() - saveDeadline > 0L) {
                                    Game.avgFps = (Game.avgFps + (int) fps) / 2;
                                    Game.saveInt("stat", 2, Game.avgFps);
                                    saveTimerArmed = false;
                                }

                                if (Game.aiLevel < 4) {
                                    Game.aiLevel = 4;
                                }

                                Soldier.chaseRange = Game.aiLevel;
                                Soldier.chaseThreshold = (Game.aiLevel + 2) * 10;
                                if (slowTick) {
                                    Game.screenHeight = Game.canvas.getHeight();
                                    Game.screenWidth = Game.canvas.getWidth();
                                    countType0 = '\0';
                                    countType1 = '\0';
                                    countType2 = '\0';
                                    countType3 = '\0';
                                    countOther = '\0';
                                    for (int k = 0; k < Game.characters.size(); k++) {
                                        if (((Character) Game.characters.elementAt(k)).active) {
                                            switch (((Character) Game.characters.elementAt(k)).tier) {
                                                case 0:
                                                    countType0++;
                                                    break;
                                                case 1:
                                                    countType1++;
                                                    break;
                                                case 2:
                                                    countType2++;
                                                    break;
                                                case 3:
                                                    countType3++;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            countOther++;
                                        }
                                    }

                                    if ((loading || Game.copyDetected || Game.licenseInvalid) && Game.random(0, 2) == 0) {
                                        switch (Game.warningText.length()) {
                                            case 28:
                                                Game.warningText = new StringBuffer().append(Game.warningText).append("\u0423").toString();
                                                break;
                                            case 29:
                                                Game.warningText = new StringBuffer().append(Game.warningText).append("\u0419").toString();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                    if (GameCanvas.bonusReady && GameCanvas.bonusCount <= player.actionCount) {
                                        Game.canvas.enterState(false, false, false);
                                        Game.canvas.screenId = 29;
                                        Game.canvas.currentLabels = Game.canvas.helpItems;
                                        Game.canvas.scrollY = Game.screenHeight + 5;
                                        Game.saveInt("temp", 1, 0);
                                        Game.saveInt("temp", 2, 0);
                                    }
                                }

                                if (reserveCount > 0 && countOther < otherLimit) {
                                    byte pick = -1;
                                    if (Game.randomSpawns) {
                                        int others = Game.enemyPool0 + Game.enemyPool1 + Game.enemyPool2 + Game.enemyPool3 + Game.enemyPool4
                                                + Game.enemyPool6 + Game.enemyPool7;
                                        int lastPool = Game.enemyPool5;
                                        if (others > 0 && (lastPool = Game.enemyPool5 - 1) < 0) {
                                            lastPool = 0;
                                        }

                                        byte target = -1;
                                        char[] typeLimits = {Game.enemyPool0, Game.enemyPool1, Game.enemyPool2, Game.enemyPool3, Game.enemyPool4,
                                                (char) lastPool, Game.enemyPool6, Game.enemyPool7};
                                        // first pass counts the non-empty pools, second picks one at random
                                        for (byte pass = 0; pass < 2; pass++) {
                                            byte found = 0;
                                            for (byte k = 0; k < typeLimits.length; k++) {
                                                if (typeLimits[k] > '\0') {
                                                    found++;
                                                    if (pass == 1 && target == found) {
                                                        pick = k;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (pass == 0) {
                                                if (found <= 0) {
                                                    break;
                                                }
                                                target = (byte) (1 + Game.random(0, found));
                                            }
                                        }
                                    }

                                    if (pick == -1) {
                                        if (Game.enemyPool0 > '\0') {
                                            pick = 0;
                                        } else if (Game.enemyPool1 > '\0') {
                                            pick = 1;
                                        } else if (Game.enemyPool2 > '\0') {
                                            pick = 2;
                                        } else if (Game.enemyPool6 > '\0') {
                                            pick = 6;
                                        } else if (Game.enemyPool3 > '\0') {
                                            pick = 3;
                                        } else if (Game.enemyPool4 > '\0') {
                                            pick = 4;
                                        } else if (Game.enemyPool7 > '\0') {
                                            pick = 7;
                                        } else if (Game.enemyPool5 > '\0') {
                                            pick = 5;
                                        }
                                    }

                                    if (pick >= 0 && Soldier.spawnUnit(-2, -2, 24, 24, 16, pick + 1, false, 0, Game.unitImage, 1)) {
                                        countOther++;
                                    }
                                }

                                if (player.allyQuota3 > countType3) {
                                    rank = '\u0003';
                                } else if (player.allyQuota2 > countType2) {
                                    rank = '\u0002';
                                } else if (player.allyQuota1 > countType1) {
                                    rank = '\u0001';
                                } else {
                                    rank = '\0';
                                }

                                if (delayedActive && tickCount >= delayUntil) {
                                    player.respawn();
                                    Soldier.resetDistanceMap(player.x / 20, player.y / 20);
                                    Soldier.floodDistance(player.x / 20, player.y / 20);
                                    Soldier.floodDistance(player.x / 20, player.y / 20);
                                }

                                if (spawnBudget > 0 && countType0 < targetCount || rank > '\0') {
                                    if (rank > '\0') {
                                        char spawnRank = rank;
                                        if (Soldier.spawnUnit(-2, -2, 24, 24, 16, 0, true, rank, Game.unitImage, 1)) {
                                            switch (spawnRank) {
                                                case '\u0001':
                                                    countType1++;
                                                    break;
                                                case '\u0002':
                                                    countType2++;
                                                    break;
                                                case '\u0003':
                                                    countType3++;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else {
                                        byte pick = -1;
                                        if (Game.randomSpawns) {
                                            int others = Game.allyPool0 + Game.allyPool1 + Game.allyPool2 + Game.allyPool3 + Game.allyPool4
                                                    + Game.allyPool6 + Game.allyPool7;
                                            int lastPool = Game.allyPool5;
                                            if (others > 0 && (lastPool = Game.allyPool5 - 1) < 0) {
                                                lastPool = 0;
                                            }

                                            byte target = -1;
                                            char[] typeLimits = {Game.allyPool0, Game.allyPool1, Game.allyPool2, Game.allyPool3, Game.allyPool4,
                                                    (char) lastPool, Game.allyPool6, Game.allyPool7};
                                            // first pass counts the non-empty pools, second picks one at random
                                            for (byte pass = 0; pass < 2; pass++) {
                                                byte found = 0;
                                                for (byte k = 0; k < typeLimits.length; k++) {
                                                    if (typeLimits[k] > '\0') {
                                                        found++;
                                                        if (pass == 1 && target == found) {
                                                            pick = k;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (pass == 0) {
                                                    if (found <= 0) {
                                                        break;
                                                    }
                                                    target = (byte) (1 + Game.random(0, found));
                                                }
                                            }
                                        }

                                        if (pick == -1) {
                                            if (Game.allyPool0 > '\0') {
                                                pick = 0;
                                            } else if (Game.allyPool1 > '\0') {
                                                pick = 1;
                                            } else if (Game.allyPool2 > '\0') {
                                                pick = 2;
                                            } else if (Game.allyPool6 > '\0') {
                                                pick = 6;
                                            } else if (Game.allyPool3 > '\0') {
                                                pick = 3;
                                            } else if (Game.allyPool4 > '\0') {
                                                pick = 4;
                                            } else if (Game.allyPool7 > '\0') {
                                                pick = 7;
                                            } else if (Game.allyPool5 > '\0') {
                                                pick = 5;
                                            }
                                        }

                                        if (pick >= 0 && Soldier.spawnUnit(-2, -2, 24, 24, 16, pick + 1, true, 0, Game.unitImage, 1)) {
                                            countType0++;
                                        }
                                    }
                                }

                                if (slowTick) {
                                    if (Game.creatures.size() <= 2 && Game.random(0, 501) < 7 && !defeated && !missionDone && reserveCount > 0) {
                                        Creature.spawnRandom();
                                    }

                                    if (Game.warningText.length() == 34) {
                                        messageText = Game.warningText;
                                        messageTicks = 20000;
                                        if (tickCount >= eventDeadline) {
                                            Game.menu.pendingScreen = null;
                                            Game.canvas.enterState(false, true, false);
                                            if (Game.returnLevel != -1) {
                                                Game.loadSlot(Game.returnLevel);
                                                GameCanvas.updateStatusText();
                                                Game.canvas.screenId = 9;
                                                Game.canvas.cursor2 = -1;
                                                Game.canvas.currentLabels = Game.canvas.alertItems;
                                                Game.canvas.scrollY = Game.canvas.panelHeight;
                                                Game.canvas.scrollTarget = Game.canvas.panelHeight;
                                                break frame;
                                            }
                                            Game.canvas.screenId = 16;
                                            Game.canvas.loadMenuItems();
                                            Game.canvas.currentLabels = Game.canvas.activeItems;
                                            break frame;
                                        }
                                    }
                                }
                            }

                            if (messageTicks > 0) {
                                messageTicks--;
                            }

                            if (strike != null && !Game.screen.objectsPaused) {
                                strike.update();
                            }

                            if (!bossLevel && !defeated) {
                                if (Character.pathQueue != null) {
                                    Character.processPathQueue();
                                }

                                boolean removedAny = false;
                                for (int k = 0; k < Game.characters.size(); k++) {
                                    ((Character) Game.characters.elementAt(k)).update();
                                    if (((Character) Game.characters.elementAt(k)).removed) {
                                        Game.characters.removeElement((Character) Game.characters.elementAt(k));
                                        removedAny = true;
                                        k--;
                                    }
                                }

                                if (removedAny) {
                                    Character.rebuildIndex();
                                }

                                for (int k = 0; k < 40; k++) {
                                    if (Game.units[k] != null) {
                                        Game.units[k].update();
                                    }

                                    if (k > Game.lastUnit + 5) {
                                        break;
                                    }
                                }

                                for (int k = 0; k < Game.towers.length; k++) {
                                    if (Game.towers[k] != null) {
                                        Game.towers[k].update();
                                    }
                                }
                            }

                            for (int k = 0; k < Game.removedProjectiles.size(); k++) {
                                Game.projectiles.removeElement(Game.removedProjectiles.elementAt(k));
                            }

                            if (Game.removedProjectiles.size() > 0) {
                                Game.removedProjectiles.removeAllElements();
                            }

                            for (int k = 0; k < Game.projectiles.size(); k++) {
                                ((Projectile) Game.projectiles.elementAt(k)).update();
                            }

                            for (int k = 0; k < Game.explosions.size(); k++) {
                                ((Explosion) Game.explosions.elementAt(k)).update();
                                if (((Explosion) Game.explosions.elementAt(k)).removed) {
                                    Game.explosions.removeElement((Explosion) Game.explosions.elementAt(k));
                                    k--;
                                }
                            }

                            if (Marker2.glows != null) {
                                for (int k = 0; k < Marker2.glows.size(); k++) {
                                    ((Marker2) Marker2.glows.elementAt(k)).advance();
                                }
                            }

                            if (Game.puffs != null && !objectsPaused) {
                                for (int k = 0; k < Game.puffs.size(); k++) {
                                    ((Puff) Game.puffs.elementAt(k)).animate();
                                }
                            }

                            for (int k = 0; k < Game.creatures.size(); k++) {
                                ((Creature) Game.creatures.elementAt(k)).update();
                                if (((Creature) Game.creatures.elementAt(k)).removed) {
                                    Game.creatures.removeElement((Creature) Game.creatures.elementAt(k));
                                    k--;
                                }
                            }

                            if (!objectsPaused) {
                                for (int k = 0; k < Game.turretCount; k++) {
                                    if (Game.turrets[k] != null && Game.turrets[k].firing) {
                                        Game.turrets[k].update();
                                    }

                                    if (k > Game.lastTurret + 5) {
                                        break;
                                    }
                                }
                            }

                            if (Marker.markers != null) {
                                for (int k = 0; k < Marker.markers.size(); k++) {
                                    Marker marker;
                                    if ((marker = (Marker) Marker.markers.elementAt(k)) != null) {
                                        marker.update();
                                    }
                                }
                            }

                            if (Game.detailLevel >= 6 && !paused) {
                                if (Game.cloudsImage == null) {
                                    try {
                                        try {
                                            Game.cloudsImage = Image.createImage("/clouds.png");
                                        } catch (OutOfMemoryError ex) {
                                            throw new Exception();
                                        }
                                    } catch (Exception ex) {
                                        if (Game.detailLevel > 0) {
                                            Game.detailLevel--;
                                        }
                                    }
                                }

                                if (Game.cloudsImage != null && !Game.cloudsDisabled) {
                                    if (Game.cloudDensity == 3) {
                                        Tank cloud = new Tank(Game.cloudsImage, 0);
                                        Tank.instances.addElement(cloud);
                                        Tank cloud1 = new Tank(Game.cloudsImage, 4);
                                        Tank.instances.addElement(cloud1);
                                        Tank cloud2 = new Tank(Game.cloudsImage, 2);
                                        Tank.instances.addElement(cloud2);
                                        Tank cloud3 = new Tank(Game.cloudsImage, 0);
                                        Tank.instances.addElement(cloud3);
                                        Tank cloud4 = new Tank(Game.cloudsImage, 4);
                                        Tank.instances.addElement(cloud4);
                                    } else if (Game.cloudDensity == 2) {
                                        Tank cloud = new Tank(Game.cloudsImage, 0);
                                        Tank.instances.addElement(cloud);
                                        Tank cloud1 = new Tank(Game.cloudsImage, 4);
                                        Tank.instances.addElement(cloud1);
                                        Tank cloud2 = new Tank(Game.cloudsImage, 2);
                                        Tank.instances.addElement(cloud2);
                                        Tank cloud3 = new Tank(Game.cloudsImage, 0);
                                        Tank.instances.addElement(cloud3);
                                    } else if (Game.cloudDensity == 1) {
                                        Tank cloud = new Tank(Game.cloudsImage, 0);
                                        Tank.instances.addElement(cloud);
                                        Tank cloud1 = new Tank(Game.cloudsImage, 4);
                                        Tank.instances.addElement(cloud1);
                                        Tank cloud2 = new Tank(Game.cloudsImage, 2);
                                        Tank.instances.addElement(cloud2);
                                    }

                                    paused = true;
                                }
                            }

                            Game.scheduler.run();
                            if (GameCanvas.bonusReady && (GameCanvas.bonusTimeout -= 1L) <= 0L) {
                                Game.canvas.enterState(false, false, false);
                                Game.canvas.screenId = 29;
                                Game.canvas.currentLabels = Game.canvas.helpItems;
                                Game.canvas.scrollY = Game.screenHeight + 5;
                                Game.saveInt("temp", 1, 0);
                                Game.saveInt("temp", 2, 0);
                            }

                            updateObjects();
                            if (bonusRunning && !objectsPaused) {
                                if (bonusCountdown > 0) {
                                    bonusCountdown--;
                                } else {
                                    bonusRunning = false;
                                }
                            }

                            if (tickCount % 25L == 0L && (!bonusRunning || Game.missionType >= '\u001e' && Game.missionType <= '*') && !objectsPaused
                                    && Game.timeLeft > 0 && !missionDone && !defeated) {
                                Game.timeLeft--;
                            }

                            if (!isCampaign && totalTicks % 25L == 0L && !player.destroyed) {
                                levelTicks++;
                            }

                            focused.scrollCamera(Game.screenWidth, Game.screenHeight);
                            int jitter = 0;
                            if (shakeTicks > 0) {
                                jitter = Game.random(0, shakeAmount) - shakeAmount / 2;
                                if (shakeTicks < shakeAmount) {
                                    shakeAmount = shakeTicks;
                                }

                                shakeTicks--;
                            }

                            Game.layers.setViewWindow(viewX / 10 + jitter, viewY / 10 + jitter, Game.screenWidth, Game.screenHeight);
                        }
                    }
                }

                if (this.frameSkip == 0) {
                    Game.canvas.repaint();
                } else if (tickCount % (7 - this.frameSkip) != 0L) {
                    Game.canvas.repaint();
                }

                Game.canvas.serviceRepaints();
                tickCount += 1L;
                if (!selecting) {
                    totalTicks += 1L;
                }

                frameCount += 1L;
                Thread.yield();
                frameEnd = System.currentTimeMillis();
                frameTime = frameEnd - frameStart;
                if (frameTime < sleepMs) {
                    synchronized (this) {
                        try {
                            if (sleepMs - frameTime >= 0L) {
                                Thread.sleep(sleepMs - frameTime);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    Thread.yield();
                }

                if (System.currentTimeMillis() - fpsWindowStart >= 1000L) {
                    fps = frameCount;
                    frameCount = 0L;
                    fpsWindowStart = System.currentTimeMillis();
                    if (!mapMode) {
                        if (fps < midFps - 2) {
                            sleepMs -= 5;
                            if (sleepMs <= 0) {
                                sleepMs = 0;
                                if (fps <= lowFps - 2 && Game.frameSkipping && this.frameSkip < 5) {
                                    this.frameSkip++;
                                }
                            }
                        } else {
                            if (fps > lowFps + 2 && this.frameSkip > 0) {
                                this.frameSkip--;
                            }

                            if (fps > highFps && this.frameSkip <= 0) {
                                sleepMs += 5;
                                if (sleepMs >= frameInterval) {
                                    sleepMs = frameInterval;
                                }
                            }
                        }
                    }

                    frameAccum = (int) (frameAccum + fps);
                }

                // adjusts the graphics detail level to the measured frame rate
                if (adaptive) {
                    if (System.currentTimeMillis() - nextAdaptTime >= 0L) {
                        boolean lowered = false;
                        frameAccum /= adaptPeriod / 1000;
                        if (frameAccum > highThreshold) {
                            if (lastLevel != Game.detailLevel + 1) {
                                lastLevel = Game.detailLevel + 1;
                                if (++Game.detailLevel == 4 || Game.detailLevel == 5) {
                                    Game.reloadGraphics();
                                }

                                Game.frameSkipping = false;
                                if (Game.detailLevel > 7) {
                                    Game.detailLevel = 7;
                                    adaptPeriod += 5000;
                                }
                            } else {
                                adaptive = false;
                            }
                        } else if (frameAccum < lowThreshold) {
                            Game.detailLevel--;
                            lowered = true;
                            Game.frameSkipping = true;
                            if (Game.detailLevel < 1) {
                                Game.detailLevel = 1;
                                lowered = false;
                                adaptPeriod += 5000;
                            }
                        }

                        if (lowered) {
                            if (Game.detailLevel == 2) {
                                adaptive = false;
                            }

                            Game.saveState();
                        }

                        frameAccum = 0;
                        if (adaptPeriod > 20000) {
                            adaptive = false;
                        }

                        nextAdaptTime = System.currentTimeMillis() + adaptPeriod;
                    }
                } else if (System.currentTimeMillis() - nextAdaptTime >= 1000L) {
                    if (frameAccum > highThreshold) {
                        Game.frameSkipping = false;
                        this.frameSkip = 0;
                    } else if (frameAccum < lowThreshold + 2) {
                        Game.frameSkipping = true;
                    }

                    frameAccum = 0;
                    nextAdaptTime = System.currentTimeMillis();
                }

                if (!Game.frameSkipping) {
                    this.frameSkip = 0;
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    public static void drawNumber(int value, Graphics g, int x, int y, int digitStyle, boolean rightAligned, boolean isPercent) {
        if (value < 0) {
            if (value == -2) {
                Game.digitSprite.setFrame(32 + (digitStyle == 2 ? 2 : 0));
                if (rightAligned) {
                    Game.digitSprite.setPosition(x - 9, y);
                } else {
                    Game.digitSprite.setPosition(x, y);
                }

                Game.digitSprite.paint(g);
                return;
            }

            if (value == -3) {
                Game.digitSprite.setFrame(31 + (digitStyle == 2 ? 2 : 0));
                if (rightAligned) {
                    Game.digitSprite.setPosition(x - 9, y);
                } else {
                    Game.digitSprite.setPosition(x, y);
                }

                Game.digitSprite.paint(g);
                return;
            }

            return;
        }

        Game.digitSprite.setPosition(x, y);
        if (rightAligned) {
            int drawX = x;
            if (isPercent) {
                drawX -= 8;
                Game.digitSprite.setFrame(36 + (digitStyle == 2 ? 1 : 0));
                Game.digitSprite.setPosition(drawX, y);
                Game.digitSprite.paint(g);
                drawX--;
            }

            if (value > 0) {
                while (value > 0) {
                    int digit = value % 10;
                    value /= 10;
                    if (digit == 1) {
                        drawX -= 6;
                    } else {
                        drawX -= 8;
                    }

                    switch (digitStyle) {
                        case 0:
                            Game.digitSprite.setFrame(digit);
                            break;
                        case 1:
                            Game.digitSprite.setFrame(digit + 10);
                            break;
                        case 2:
                            Game.digitSprite.setFrame(digit + 21);
                            break;
                        default:
                            break;
                    }

                    Game.digitSprite.setPosition(drawX, y);
                    Game.digitSprite.paint(g);
                    if (digit == 1) {
                        drawX++;
                    }
                }
            } else {
                switch (digitStyle) {
                    case 0:
                        Game.digitSprite.setFrame(0);
                        break;
                    case 1:
                        Game.digitSprite.setFrame(10);
                        break;
                    case 2:
                        Game.digitSprite.setFrame(21);
                        break;
                    default:
                        break;
                }

                Game.digitSprite.setPosition(x - 8, y);
                Game.digitSprite.paint(g);
            }

            return;
        }

        int rest = value;
        int digits = 0;
        if (rest == 0) {
            digits = 1;
        } else {
            while (rest > 0) {
                rest /= 10;
                digits++;
            }
        }

        int drawX = x;
        int divisor = 1;
        for (int k = 1; k < digits; k++) {
            divisor *= 10;
        }

        while (digits > 0) {
            int digit = value / divisor;
            value %= divisor;
            divisor /= 10;
            digits--;
            switch (digitStyle) {
                case 0:
                    Game.digitSprite.setFrame(digit);
                    break;
                case 1:
                    Game.digitSprite.setFrame(digit + 10);
                    break;
                case 2:
                    Game.digitSprite.setFrame(digit + 21);
                    break;
                default:
                    break;
            }

            if (digit == 1) {
                drawX--;
            }

            Game.digitSprite.setPosition(drawX, y);
            Game.digitSprite.paint(g);
            if (digit == 1) {
                drawX += 6;
                continue;
            }

            drawX += 8;
        }

        if (isPercent) {
            Game.digitSprite.setFrame(36 + (digitStyle == 2 ? 1 : 0));
            Game.digitSprite.setPosition(drawX, y);
            Game.digitSprite.paint(g);
        }
    }

    /** Sets Game.iconSprite to the icon of the item, as the HUD and the shop show it. */
    static void setItemIcon(Character player, int item) {
        switch (item) {
            case 1:
                Game.iconSprite.setFrame(4);
                break;
            case 2:
                Game.iconSprite.setFrame(5);
                break;
            case 3:
                Game.iconSprite.setFrame(6);
                break;
            case 4:
                Game.iconSprite.setFrame(7);
                break;
            case 5:
                Game.iconSprite.setFrame(15);
                break;
            case 6:
                Game.iconSprite.setFrame(16);
                break;
            case 7:
                Game.iconSprite.setFrame(9);
                break;
            case 8:
                Game.iconSprite.setFrame(8);
                break;
            case 9:
                Game.iconSprite.setFrame(17);
                break;
            case 10:
                Game.iconSprite.setFrame(10);
                break;
            case 11:
                Game.iconSprite.setFrame(18);
                break;
            case 12:
                Game.iconSprite.setFrame(19);
                break;
            case 13:
                Game.iconSprite.setFrame(11);
                break;
            case 14:
                Game.iconSprite.setFrame(20);
                break;
            case 15:
                Game.iconSprite.setFrame(22);
                break;
            case 16:
                Game.iconSprite.setFrame(26);
                break;
            case 17:
                Game.iconSprite.setFrame(13);
                break;
            case 18:
                if (Game.timeLeft > 0 && (Game.timerFlags & 2) == 0 || (Game.timerFlags & 1) != 0) {
                    Game.iconSprite.setFrame(41);
                    break;
                }
                Game.iconSprite.setFrame(12);
                break;
            case 19:
                Game.iconSprite.setFrame(23);
                break;
            case 20:
                if (player.items[item] == '\u0001') {
                    Game.iconSprite.setFrame(28);
                    break;
                }
                Game.iconSprite.setFrame(29);
                break;
            case 21:
                Game.iconSprite.setFrame(27);
                break;
            case 22:
                Game.iconSprite.setFrame(27);
                break;
            case 23:
                Game.iconSprite.setFrame(27);
                break;
            default:
                break;
        }
    }

    private void drawHud(Graphics g) {
        if ((loading || Game.copyDetected || Game.licenseInvalid) && tickCount % 20L == 7L && Game.random(0, 2) == 0) {
            switch (Game.warningText.length()) {
                case 12:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("s").toString();
                    break;
                case 14:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("r").toString();
                    break;
                case 18:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("o").toString();
                    break;
                case 19:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("n").toString();
                    break;
                case 20:
                    Game.warningText = new StringBuffer().append(Game.warningText).append(" ").toString();
                    break;
                case 21:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("k").toString();
                    break;
                default:
                    break;
            }
        }

        boolean isCompact = Game.screenWidth <= 165 && Game.screenHeight <= 140;
        int digitStyle = viewMode != 1 && viewMode != 2 ? 2 : 0;
        boolean topAligned = hudTop != 0 && Game.mapHeight * 20 < Game.screenHeight;
        int barLimit = hudRight - 5 - 34 - 7;
        if (player != null) {
            if ((!selecting || !isCompact && !topAligned) && viewMode != 0) {
                int healthSlots = 0;
                if (hudX + 6 + player.maxHealth * 6 < barLimit || player.armor == 0) {
                    Game.healthSprite.setFrame(0);
                    for (int k = 0; k < player.health; k++) {
                        Game.healthSprite.setPosition(hudX + 6 + k * 6, hudTop + 6);
                        if (hudX + 6 + k * 6 < barLimit) {
                            Game.healthSprite.paint(g);
                        }
                    }

                    Game.healthSprite.setFrame(1);
                    for (int k = player.health; k < player.maxHealth; k++) {
                        Game.healthSprite.setPosition(hudX + 6 + k * 6, hudTop + 6);
                        if (hudX + 6 + k * 6 < barLimit) {
                            Game.healthSprite.paint(g);
                        }
                    }

                    healthSlots = player.maxHealth;
                }

                if (player.maxArmor > 0) {
                    Game.healthSprite.setFrame(4);
                    for (int k = 0; k < player.armor; k++) {
                        Game.healthSprite.setPosition(hudX + 6 + (k + healthSlots) * 6, hudTop + 6);
                        if (hudX + 6 + (k + healthSlots) * 6 < barLimit) {
                            Game.healthSprite.paint(g);
                        }
                    }

                    Game.healthSprite.setFrame(5);
                    for (int k = player.armor; k < player.maxArmor; k++) {
                        Game.healthSprite.setPosition(hudX + 6 + (k + healthSlots) * 6, hudTop + 6);
                        if (hudX + 6 + (k + healthSlots) * 6 < barLimit) {
                            Game.healthSprite.paint(g);
                        }
                    }
                }
            }

            int iconY = hudTop + 18;
            int iconX = hudX + 4;
            int lastShown = 100;
            if (selecting) {
                int rowY = hudTop + (topAligned ? 0 : isCompact ? 2 : 18);
                int rowStep = isCompact ? 15 : 19;
                if (Math.abs(cursorDrawX - cursorTargetX) <= 1 && Math.abs(cursorDrawY - cursorTargetY) <= 1) {
                    cursorDrawX = cursorTargetX;
                    cursorDrawY = cursorTargetY;
                } else {
                    cursorDrawX += (cursorTargetX - cursorDrawX) / 2;
                    cursorDrawY += (cursorTargetY - cursorDrawY) / 2;
                }

                Game.cursorSprite.setPosition(cursorDrawX / 10 - 2, cursorDrawY / 10 - 1);
                if (selectedValue > 9) {
                    Game.cursorSprite.setFrame(0);
                } else if (selectedValue > 0) {
                    Game.cursorSprite.setFrame(1);
                } else {
                    Game.cursorSprite.setFrame(2);
                }

                Game.cursorSprite.paint(g);
                rowsPerColumn = 0;
                for (int item = 0; item < player.items.length; item++) {
                    if (player.items[item] > '\0' || item == player.selectedItem) {
                        if (lastShown < 7 && item >= 7) {
                            rowY += rowStep;
                        }

                        // wrap into a new column when the list reaches the bottom
                        if (rowY > Game.screenHeight - 17) {
                            rowsPerColumn = (rowY - (topAligned ? hudTop : isCompact ? 2 : 18)) / rowStep;
                            rowY = hudTop + (topAligned ? 0 : isCompact ? 2 : 18);
                            iconX += 43;
                        }

                        if (item == player.selectedItem) {
                            cursorTargetX = iconX * 10;
                            cursorTargetY = rowY * 10;
                            if (item != 20) {
                                selectedValue = player.items[item];
                            } else {
                                selectedValue = 0;
                            }
                        }

                        setItemIcon(player, item);

                        Game.iconSprite.setPosition(iconX, rowY);
                        Game.iconSprite.paint(g);
                        if (item != 20) {
                            drawNumber(player.items[item], g, iconX + 20, rowY + 5, item == player.selectedItem ? 1 : 0, false, false);
                        }

                        rowY += rowStep;
                        lastShown = item;
                    }
                }
            } else if (viewMode != 0) {
                switch (player.selectedItem) {
                    case 1:
                        Game.iconSprite.setFrame(4);
                        break;
                    case 2:
                        Game.iconSprite.setFrame(5);
                        break;
                    case 3:
                        Game.iconSprite.setFrame(6);
                        break;
                    case 4:
                        Game.iconSprite.setFrame(7);
                        break;
                    case 5:
                        Game.iconSprite.setFrame(15);
                        break;
                    case 6:
                        Game.iconSprite.setFrame(16);
                        break;
                    case 7:
                        Game.iconSprite.setFrame(9);
                        break;
                    case 8:
                        Game.iconSprite.setFrame(8);
                        break;
                    case 9:
                        Game.iconSprite.setFrame(17);
                        break;
                    case 10:
                        Game.iconSprite.setFrame(10);
                        break;
                    case 11:
                        Game.iconSprite.setFrame(18);
                        break;
                    case 12:
                        Game.iconSprite.setFrame(19);
                        break;
                    case 13:
                        Game.iconSprite.setFrame(11);
                        break;
                    case 14:
                        Game.iconSprite.setFrame(20);
                        break;
                    case 15:
                        Game.iconSprite.setFrame(22);
                        break;
                    case 16:
                        Game.iconSprite.setFrame(26);
                        break;
                    case 17:
                        Game.iconSprite.setFrame(13);
                        break;
                    case 18:
                        Game.iconSprite.setFrame(12);
                        break;
                    case 19:
                        Game.iconSprite.setFrame(23);
                        break;
                    case 20:
                        if (player.items[player.selectedItem] == '\u0001') {
                            Game.iconSprite.setFrame(28);
                            break;
                        }
                        Game.iconSprite.setFrame(29);
                        break;
                    case 21:
                        Game.iconSprite.setFrame(27);
                        break;
                    case 22:
                        Game.iconSprite.setFrame(27);
                        break;
                    case 23:
                        Game.iconSprite.setFrame(27);
                        break;
                    default:
                        break;
                }

                Game.iconSprite.setPosition(iconX, iconY);
                Game.iconSprite.paint(g);
                if (player.selectedItem != 20) {
                    drawNumber(player.items[player.selectedItem], g, iconX + 21, iconY + 5, digitStyle, false, false);
                }

                iconY += 19;
                if (bonusRunning && bonusCountdown > 0) {
                    Game.iconSprite.setFrame(12);
                    Game.iconSprite.setPosition(iconX, iconY);
                    Game.iconSprite.paint(g);
                    drawNumber(bonusCountdown / 25, g, iconX + 21, iconY + 5, 1, false, false);
                    iconY += 19;
                }

                if (player.guarded) {
                    Game.iconSprite.setFrame(13);
                    Game.iconSprite.setPosition(iconX, iconY);
                    Game.iconSprite.paint(g);
                    for (int k = 0; k < player.effects.size(); k++) {
                        if (((Creature) player.effects.elementAt(k)).kind == 0) {
                            drawNumber(((Creature) player.effects.elementAt(k)).lifetime / 25, g, iconX + 21, iconY + 5, 1, false, false);
                            break;
                        }
                    }
                }
            }

            int timerOffset = 15;
            if (viewMode != 0 && iconX < Game.screenWidth - 80) {
                if (viewMode == 2) {
                    Game.hudIconSprite.setFrame(1);
                    Game.hudIconSprite.setRefPixelPosition(hudRight - 38, hudTop + 3);
                    Game.hudIconSprite.paint(g);
                    drawNumber(player.coins, g, hudRight - 24, hudTop + 9, digitStyle, true, false);
                }

                if (viewMode == 1 || viewMode == 3) {
                    g.drawImage(Game.hudImage, hudRight - 40, hudTop + 3, Graphics.TOP | Graphics.LEFT);
                    drawNumber(player.coins, g, hudRight - 24, hudTop + 9, digitStyle, true, false);
                    drawNumber(player.bonusPoints, g, hudRight - 24, hudTop + 20, digitStyle == 0 ? 1 : digitStyle, true, false);
                    drawNumber(player.score, g, hudRight - 24, hudTop + 31, digitStyle, true, false);
                    drawNumber(reserveCount + countOther, g, hudRight - 24, hudTop + 42, digitStyle, true, false);
                    if (Game.challengeMode && !defeated && !missionDone) {
                        Game.hudIconSprite.setFrame(0);
                        Game.hudIconSprite.setRefPixelPosition(hudRight - 6 - Game.hudIconSprite.getWidth(),
                                hudBottom - 15 + 13 - Game.hudIconSprite.getHeight());
                        Game.hudIconSprite.paint(g);
                        drawNumber(Game.challengeCounter, g, hudRight - 24, hudBottom - 15, digitStyle == 0 ? 1 : digitStyle, true, false);
                    }
                }

                if (!selecting && !missionDone && (viewMode == 1 || viewMode == 2 || viewMode == 3 || viewMode == 4)) {
                    if (isCampaign) {
                        if (Game.timeLeft > -1) {
                            int timerX = hudX + 6;
                            if (defeated) {
                                timerX = Game.screenWidth / 2 - 12;
                                timerOffset = 13;
                            } else {
                                Game.hudIconSprite.setFrame(2);
                                Game.hudIconSprite.setRefPixelPosition(timerX, hudBottom - 15 + 13 - Game.hudIconSprite.getHeight());
                                Game.hudIconSprite.paint(g);
                                timerX += 20;
                            }

                            drawNumber(Game.timeLeft / 60, g, timerX, hudBottom - timerOffset, digitStyle, false, false);
                            if (Game.timeLeft / 60 > 9) {
                                timerX += Game.timeLeft / 600 > 1 && Game.timeLeft / 60 % 10 != 1 ? 14 : 12;
                            } else {
                                timerX += 6;
                            }

                            Game.digitSprite.setFrame(digitStyle == 0 ? 20 : 35);
                            Game.digitSprite.setPosition(timerX, hudBottom - timerOffset);
                            Game.digitSprite.paint(g);
                            timerX += 6;
                            if (Game.timeLeft % 60 < 10) {
                                Game.digitSprite.setFrame(digitStyle == 0 ? 0 : 21);
                                Game.digitSprite.setPosition(timerX, hudBottom - timerOffset);
                                Game.digitSprite.paint(g);
                                timerX += 8;
                            }

                            drawNumber(Game.timeLeft % 60, g, timerX, hudBottom - timerOffset, digitStyle, false, false);
                        }
                    } else if (levelTicks / 60 < 100) {
                        int timerX = hudX + 6;
                        if (defeated) {
                            timerX = Game.screenWidth / 2 - 12;
                            timerOffset = 13;
                        } else {
                            Game.hudIconSprite.setFrame(2);
                            Game.hudIconSprite.setRefPixelPosition(timerX, hudBottom - 15 + 13 - Game.hudIconSprite.getHeight());
                            Game.hudIconSprite.paint(g);
                            timerX += 20;
                        }

                        drawNumber(levelTicks / 60, g, timerX, hudBottom - timerOffset, 0, false, false);
                        if (levelTicks / 60 > 9) {
                            timerX += levelTicks / 600 > 1 && levelTicks / 60 % 10 != 1 ? 14 : 12;
                        } else {
                            timerX += 6;
                        }

                        Game.digitSprite.setFrame(20);
                        Game.digitSprite.setPosition(timerX, hudBottom - timerOffset);
                        Game.digitSprite.paint(g);
                        timerX += 6;
                        if (levelTicks % 60 < 10) {
                            Game.digitSprite.setFrame(0);
                            Game.digitSprite.setPosition(timerX, hudBottom - timerOffset);
                            Game.digitSprite.paint(g);
                            timerX += 8;
                        }

                        drawNumber(levelTicks % 60, g, timerX, hudBottom - timerOffset, 0, false, false);
                    }
                }
            }
        }

        if ((!selecting || !isCompact) && hovered != null && viewMode != 0) {
            int health = 0;
            int maxHealth = 0;
            int armor = 0;
            int maxArmor = 0;
            if (hovered instanceof Character) {
                health = ((Character) hovered).health;
                maxHealth = ((Character) hovered).maxHealth;
                armor = ((Character) hovered).armor;
                maxArmor = ((Character) hovered).maxArmor;
            } else if (hovered instanceof Unit) {
                if ((health = ((Unit) hovered).health / 2) == 0 && ((Unit) hovered).health > 0) {
                    health = 1;
                }

                maxHealth = ((Unit) hovered).maxHealth / 2;
            } else if (hovered instanceof Tower) {
                health = ((Tower) hovered).health;
                maxHealth = ((Tower) hovered).maxHealth;
            }

            if (health > 0) {
                int healthSlots = 0;
                if (hudX + 6 + maxHealth * 6 < barLimit || armor == 0) {
                    healthSlots = maxHealth;
                    Game.healthSprite.setFrame(hovered.active ? 0 : 2);
                    for (int k = 0; k < health; k++) {
                        Game.healthSprite.setPosition(hudX + 6 + k * 6, hudTop + 14);
                        if (hudX + 6 + k * 6 < barLimit) {
                            Game.healthSprite.paint(g);
                        }
                    }

                    Game.healthSprite.setFrame(hovered.active ? 1 : 3);
                    for (int k = health; k < maxHealth; k++) {
                        Game.healthSprite.setPosition(hudX + 6 + k * 6, hudTop + 14);
                        if (hudX + 6 + k * 6 < barLimit) {
                            Game.healthSprite.paint(g);
                        }
                    }
                }

                if (maxArmor > 0) {
                    Game.healthSprite.setFrame(4);
                    for (int k = 0; k < armor; k++) {
                        Game.healthSprite.setPosition(hudX + 6 + (k + healthSlots) * 6, hudTop + 14);
                        if (hudX + 6 + (k + healthSlots) * 6 < barLimit) {
                            Game.healthSprite.paint(g);
                        }
                    }

                    Game.healthSprite.setFrame(5);
                    for (int k = armor; k < maxArmor; k++) {
                        Game.healthSprite.setPosition(hudX + 6 + (k + healthSlots) * 6, hudTop + 14);
                        if (hudX + 6 + (k + healthSlots) * 6 < barLimit) {
                            Game.healthSprite.paint(g);
                        }
                    }
                }
            }
        }
    }

    public static int getOffsetX() {
        int tx;
        if ((tx = (Game.screenWidth - 20 * Game.mapWidth) / 2) < 0) {
            tx = 0;
        }

        return tx;
    }

    public final int getRightBound() {
        return Game.screenWidth - getOffsetX() - 1;
    }

    public static int getOffsetY() {
        int ty;
        if ((ty = (Game.screenHeight - 20 * Game.mapHeight) / 2) < 0) {
            ty = 0;
        }

        return ty;
    }

    public final int getBottomBound() {
        return Game.screenHeight - getOffsetY() - 1;
    }

    public final void paint(Graphics g) {
        if (leftBarWidth > 0) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, leftBarWidth, Game.canvas.getHeight());
            g.fillRect(rightBarX, 0, Game.canvas.getWidth() - rightBarX, Game.canvas.getHeight());
        }

        if (topBarHeight > 0) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, Game.canvas.getWidth(), topBarHeight);
            g.fillRect(0, bottomBarY, Game.canvas.getWidth(), Game.canvas.getHeight() - bottomBarY);
        }

        Game.layers.paint(g, 0, 0);
        if (Game.detailLevel >= 7 && Game.screenHeight >= 176 && Game.screenWidth >= 176 && (Game.screenHeight - 176) % 4 == 0
                && (Game.screenWidth - 176) % 4 == 0 && (Game.displayColors >= 32 || Game.displayColors >= 5)) {
            try {
                if (Game.overlayCorner == null || Game.overlayHoriz == null || Game.overlayVert == null) {
                    try {
                        Image corner = Image.createImage("/overlay_corn.png");
                        Image horizontal = Image.createImage("/overlay_horiz.png");
                        Image vertical = Image.createImage("/overlay_vert.png");
                        Game.overlayCorner = new Sprite(corner, 88, 88);
                        Game.overlayHoriz = new Sprite(horizontal, 88, 4);
                        Game.overlayVert = new Sprite(vertical, 4, 88);
                    } catch (OutOfMemoryError ex) {
                        Game.overlayCorner = null;
                        Game.overlayHoriz = null;
                        Game.overlayVert = null;
                        throw new Exception();
                    }
                }
            } catch (Exception ex) {
                if (Game.detailLevel > 0) {
                    Game.detailLevel--;
                }
            }

            if (Game.overlayCorner != null) {
                Game.overlayCorner.setFrame(1);
                Game.overlayCorner.setPosition(0, 0);
                Game.overlayCorner.paint(g);
                Game.overlayCorner.setFrame(2);
                Game.overlayCorner.setPosition(Game.screenWidth - 88, 0);
                Game.overlayCorner.paint(g);
                Game.overlayCorner.setFrame(3);
                Game.overlayCorner.setPosition(Game.screenWidth - 88, Game.screenHeight - 88);
                Game.overlayCorner.paint(g);
                Game.overlayCorner.setFrame(0);
                Game.overlayCorner.setPosition(0, Game.screenHeight - 88);
                Game.overlayCorner.paint(g);
            }

            if (Game.overlayHoriz != null && Game.screenHeight - 176 >= 4) {
                for (int strip = 0; strip < (Game.screenHeight - 176) / 4; ++strip) {
                    Game.overlayHoriz.setFrame(1);
                    Game.overlayHoriz.setPosition(0, 88 + (strip << 2));
                    Game.overlayHoriz.paint(g);
                    Game.overlayHoriz.setFrame(0);
                    Game.overlayHoriz.setPosition(Game.screenWidth - 88, 88 + (strip << 2));
                    Game.overlayHoriz.paint(g);
                }
            }

            if (Game.overlayVert != null && Game.screenWidth - 176 >= 4) {
                for (int strip = 0; strip < (Game.screenWidth - 176) / 4; ++strip) {
                    Game.overlayVert.setFrame(1);
                    Game.overlayVert.setPosition(88 + (strip << 2), 0);
                    Game.overlayVert.paint(g);
                    Game.overlayVert.setFrame(0);
                    Game.overlayVert.setPosition(88 + (strip << 2), Game.screenHeight - 88);
                    Game.overlayVert.paint(g);
                }
            }
        }

        if (GameCanvas.descText && levelIndex >= 3 && --GameCanvas.counter2 <= 0 && (GameCanvas.counter2 > -250 || Game.overlayForced)) {
            String text = "";
            for (int k = 0; k < GameCanvas.encodedText.length; k++) {
                text = new StringBuffer().append(text).append((char) GameCanvas.encodedText[k]).toString();
            }

            int textY = 0;
            if (Game.canvas.getHeight() / 100 > 0) {
                int divisor;
                if ((divisor = 9 / (Game.canvas.getHeight() / 100)) > 0) {
                    textY = Game.canvas.getHeight() / divisor;
                } else {
                    textY = 0;
                }
            }

            Game.drawText(text, g, Game.canvas.getWidth() - 10, Game.canvas.getWidth() / 2, textY, 0, true, true);
        }

        if (mapMode) {
            drawMap(g);
        } else {
            drawHud(g);
        }

        if (GameCanvas.connectionActive && levelIndex >= 4 && --GameCanvas.selectedLevel <= 0
                && (GameCanvas.selectedLevel > -250 || Game.overlayForced)) {
            String text = "";
            if (!GameCanvas.descText) {
                for (int k = 0; k < GameCanvas.encodedText.length; k++) {
                    text = new StringBuffer().append(text).append((char) GameCanvas.encodedText[k]).toString();
                }

                int textY = 0;
                if (Game.canvas.getHeight() / 100 > 0) {
                    int divisor;
                    if ((divisor = 9 / (Game.canvas.getHeight() / 100)) > 0) {
                        textY = Game.canvas.getHeight() / divisor;
                    } else {
                        textY = 0;
                    }
                }

                Game.drawText(text, g, Game.canvas.getWidth() - 10, Game.canvas.getWidth() / 2, textY, 0, true, true);
            }
        }

        if (cheatEnabled) {
            Game.drawText(new StringBuffer().append("FPS: ").append(String.valueOf(fps)).append("; skip: ")
                    .append(String.valueOf(frameSkip)).append("(").append(Game.avgFps).append(")").toString(), g, Game.screenWidth, 5,
                    Game.screenHeight - 36, 0, false, false);
            Game.drawText(new StringBuffer().append("Delay: ").append(String.valueOf(sleepMs)).append(", Threads: ")
                    .append(Thread.activeCount()).toString(), g, Game.screenWidth, 5, Game.screenHeight - 24, 0, false, false);
            Game.drawText(new StringBuffer().append("GfxDet: ").append(String.valueOf(Game.detailLevel)).toString(), g, Game.screenWidth, 5,
                    Game.screenHeight - 12, 0, false, false);
            int used = (int) Game.usedMemory();
            int total = (int) Game.totalMemory();
            if (memPeak == -1) {
                memPeak = used;
            } else if (used > memPeak) {
                memPeak = used;
            }

            if (memLast != -1 && memLast < used) {
                memPeakPrev = used;
            }

            memLast = used;
            g.setColor(16777215);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString(new StringBuffer().append("").append(memPeak).append("/").append(memPeakPrev).toString(), Game.screenWidth - 5,
                    Game.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
            Game.drawText(new StringBuffer().append("Mem: ").append(used).append("k / ").append(total).append("k").toString(), g,
                    Game.screenWidth, 5, Game.screenHeight - 48, 0, false, false);
        }

        if (GameCanvas.pointerSupported && GameCanvas.startTime != 0L && tickCount <= GameCanvas.startTime) {
            GameCanvas.active = true;
            if (tickCount >= GameCanvas.startTime - GameCanvas.difficulty && GameCanvas.counter < 2) {
                GameCanvas.counter++;
                GameCanvas.difficulty--;
            }

            for (int column = 2; column >= 0; column--) {
                if (GameCanvas.focusedField == -1 || GameCanvas.focusedField == column) {
                    int frame;
                    if (column == 2 && !Game.isHomeTile(player.x / 20, player.y / 20)) {
                        frame = GameCanvas.counter + (column + 1) * 3;
                    } else {
                        frame = GameCanvas.counter + column * 3;
                    }

                    Game.hintSprite.setFrame(frame);
                    Game.hintSprite.setPosition((2 - column + 1) * (Game.screenWidth >> 2) - (Game.hintSprite.getWidth() >> 1), Game.hintSprite.getHeight());
                    Game.hintSprite.paint(g);
                }
            }
        }

        if (missionDone) {
            if (helpVisible) {
                helpVisible = !helpVisible;
            }

            if (bossLevel) {
                for (int x = 0; x < Game.canvas.getWidth(); x += 22) {
                    for (int y = 0; y < Game.canvas.getHeight(); y += 22) {
                        Game.fadeSprite.setFrame(0);
                        Game.fadeSprite.setPosition(x, y);
                        Game.fadeSprite.paint(g);
                    }
                }
            } else {
                for (int x = 0; x < Game.canvas.getWidth(); x += 22) {
                    for (int y = Game.canvas.getHeight() - 22; y < Game.canvas.getHeight(); y += 22) {
                        Game.fadeSprite.setFrame(0);
                        Game.fadeSprite.setPosition(x, y);
                        Game.fadeSprite.paint(g);
                    }
                }
            }

            Game.iconSprite.setFrame(2);
            Game.iconSprite.setPosition(Game.canvas.getWidth() - 21, Game.canvas.getHeight() - 20);
            Game.iconSprite.paint(g);
            if (!bossLevel) {
                g.drawImage(Game.bannerImage, Game.canvas.getWidth() / 2, Game.canvas.getHeight() - 23, Graphics.TOP | Graphics.HCENTER);
            }
        }

        if (defeated) {
            for (int x = 0; x < Game.canvas.getWidth(); x += 22) {
                for (int y = 0; y < Game.canvas.getHeight(); y += 22) {
                    Game.fadeSprite.setFrame(0);
                    Game.fadeSprite.setPosition(x, y);
                    Game.fadeSprite.paint(g);
                }
            }

            Game.drawText(Game.defeatText, g, Game.canvas.getWidth(), Game.canvas.getWidth() / 2, Game.canvas.getHeight() / 2 - 10, 1, false, true);
            if (isCampaign) {
                Game.drawText(Game.retryText, g, Game.canvas.getWidth(), Game.canvas.getWidth() / 2, Game.canvas.getHeight() / 2 + 5, 1, false,
                        true);
            }

            Game.iconSprite.setFrame(2);
            Game.iconSprite.setPosition(Game.canvas.getWidth() - 21, Game.canvas.getHeight() - 20);
            Game.iconSprite.paint(g);
            if (isCampaign) {
                Game.iconSprite.setFrame(3);
                Game.iconSprite.setPosition(4, Game.canvas.getHeight() - 20);
                Game.iconSprite.paint(g);
            }
        }

        if (messageTicks > 0) {
            textHeight = 0;
            Game.measureOnly = true;
            textHeight = Game.drawText(messageText, g, Game.canvas.getWidth() > 140 ? 140 : Game.canvas.getWidth() - 10, Game.canvas.getWidth() / 2,
                    textHeight, 0, true, true);
            Game.measureOnly = false;
            int textY = (Game.canvas.getHeight() + Game.hudImage.getHeight() + hudTop + 3 - textHeight << 1) / 5;
            Game.drawText(messageText, g, Game.canvas.getWidth() > 140 ? 140 : Game.canvas.getWidth() - 10, Game.canvas.getWidth() / 2, textY, 0,
                    true, true);
        }
    }

    protected final void keyPressed(int key) {
        if (player == null) {
            return;
        }

        restartRequested = false;
        if (restartRequested) {
            Game.warningText = " ";
        }

        if (typingMode) {
            switch (key) {
                case Canvas.KEY_NUM0:
                    typedText = new StringBuffer().append(typedText).append("0").toString();
                    return;
                case Canvas.KEY_NUM1:
                    typedText = new StringBuffer().append(typedText).append("1").toString();
                    return;
                case Canvas.KEY_NUM2:
                    typedText = new StringBuffer().append(typedText).append("2").toString();
                    return;
                case Canvas.KEY_NUM3:
                    typedText = new StringBuffer().append(typedText).append("3").toString();
                    return;
                case Canvas.KEY_NUM4:
                    typedText = new StringBuffer().append(typedText).append("4").toString();
                    return;
                case Canvas.KEY_NUM5:
                    typedText = new StringBuffer().append(typedText).append("5").toString();
                    return;
                case Canvas.KEY_NUM6:
                    typedText = new StringBuffer().append(typedText).append("6").toString();
                    return;
                case Canvas.KEY_NUM7:
                    typedText = new StringBuffer().append(typedText).append("7").toString();
                    return;
                case Canvas.KEY_NUM8:
                    typedText = new StringBuffer().append(typedText).append("8").toString();
                    return;
                case Canvas.KEY_NUM9:
                    typedText = new StringBuffer().append(typedText).append("9").toString();
                    break;
                default:
                    break;
            }

            return;
        }

        if (key == Game.bindA4 || key == Game.bindB4) {
            if (selecting) {
                if (player.selectedItem == 18 && (Game.timeLeft > 0 && (Game.timerFlags & 2) == 0 || (Game.timerFlags & 1) != 0)) {
                    return;
                }

                selecting = false;
                player.equip(player.selectedItem);
                return;
            }

            if (focused != null && focused instanceof Projectile) {
                ((Projectile) focused).detonate(false);
                return;
            }

            if (player.selectedItem >= 7 && player.selectedItem != 7 && player.selectedItem != 8) {
                player.useItem(player.selectedItem);
                return;
            }

            menuRequested = true;
            return;
        }

        if (key == Game.bindA0 || key == Game.bindB0) {
            leftHeld = true;
            if (!selecting && keyStep > -2) {
                keyStep--;
                return;
            }

            if (selecting) {
                if (rowsPerColumn > 0) {
                    int slot = player.selectedItem;
                    for (int i = 0; i < rowsPerColumn; i++) {
                        player.cycleItem(false, true);
                    }

                    if (player.selectedItem <= 5 || player.selectedItem > slot) {
                        player.cycleItem(true, true);
                    }

                    if (player.selectedItem > slot) {
                        for (int i = 0; i < Character.itemSlots.length; i++) {
                            player.cycleItem(false, false);
                        }
                    }

                    return;
                }

                for (int i = 0; i < Character.itemSlots.length; i++) {
                    player.cycleItem(false, false);
                }
            }
        } else if (key == Game.bindA2 || key == Game.bindB2) {
            upHeld = true;
            if (selecting) {
                player.cycleItem(false, true);
            }
        } else if (key == Game.bindA1 || key == Game.bindB1) {
            rightHeld = true;
            if (!selecting && keyStep < 2) {
                keyStep++;
                return;
            }

            if (selecting) {
                if (rowsPerColumn > 0) {
                    for (int i = player.selectedItem <= 6 ? 1 : 0; i < rowsPerColumn; i++) {
                        player.cycleItem(true, false);
                    }

                    return;
                }

                for (int i = 0; i < Character.itemSlots.length; i++) {
                    player.cycleItem(true, false);
                }
            }
        } else if (key == Game.bindA3 || key == Game.bindB3) {
            downHeld = true;
            if (selecting) {
                player.cycleItem(true, true);
            }
        } else if (key == Game.bindA7 || key == Game.bindB7) {
            actionHeld = true;
        } else if (key == Game.bindA8 || key == Game.bindB8) {
            if (focused != null && focused instanceof Projectile) {
                ((Projectile) focused).detonate(true);
                return;
            }

            if (!selecting) {
                selecting = true;
                savedSlot = player.selectedItem;
                return;
            }

            player.cycleItem(true, true);
        } else if (key == Game.bindA9 || key == Game.bindB9) {
            if (focused != null && focused instanceof Projectile) {
                ((Projectile) focused).detonate(true);
                return;
            }

            if (!selecting) {
                selecting = true;
                savedSlot = player.selectedItem;
                return;
            }

            player.cycleItem(false, true);
        } else if (key == Game.bindA5 || key == Game.bindB5 || key == Game.keyAlt) {
            if (messageTicks > 0) {
                messageTicks = 0;
                return;
            }

            if (lookingAhead || keyHeld) {
                lookingAhead = false;
                keyHeld = false;
                if (savedViewMode != -1) {
                    viewMode = savedViewMode;
                }

                return;
            }

            if (selecting) {
                if (savedSlot != 0) {
                    player.selectedItem = savedSlot;
                }

                selecting = false;
                return;
            }

            if (defeated) {
                quitRequested = true;
                return;
            }

            if (focused != null && focused instanceof Projectile) {
                ((Projectile) focused).detonate(true);
                return;
            }

            exitLevel(Game.isHomeTile(player.x / 20, player.y / 20), true);
        } else if (key == Game.bindA10 || key == Game.bindB10) {
            if (player.items[20] > '\0') {
                mapMode = !mapMode;
            }
        } else if ((key == Game.bindA11 || key == Game.bindB11) && !missionDone && !defeated) {
            if (lookingAhead) {
                lookingAhead = false;
                savedViewMode = viewMode;
                return;
            }

            pressStart = tickCount;
            keyHeld = true;
            lookingAhead = true;
        } else if (key == Game.bindA6 || key == Game.bindB6 || key == Game.keyBack) {
            restartRequested = true;
            typingMode = true;
            typedText = "";
            typeModeA = key == Game.bindA6;
            typeModeB = key == Game.bindB6;
            typeModeC = key == Game.keyBack;
        } else if (key == Game.bindA12 || key == Game.bindB12) {
            if (!selecting) {
                if (Game.isHomeTile(player.x / 20, player.y / 20) && Game.screen.focused == Game.screen.player) {
                    player.storeProgress();
                    stopRequested = true;
                    gameThread = null;
                    Game.suspendLevel();
                    Game.menu.loadLevel(Game.screen.levelIndex, true, false, false);
                    return;
                }

                if (player.items[16] > '\0') {
                    player.useItem(16);
                }
            }
        } else if (key == -11) {
            if (selecting) {
                if (savedSlot != 0) {
                    player.selectedItem = savedSlot;
                }

                selecting = false;
                return;
            }

            if (defeated) {
                quitRequested = true;
                return;
            }

            int exitX = ((Trigger) Game.triggers.elementAt(0)).x / 20;
            int exitY = ((Trigger) Game.triggers.elementAt(0)).y / 20;
            exitLevel(player.x / 20 == exitX && player.y / 20 == exitY, true);
        }
    }

    protected final void keyReleased(int key) {
        if (levelIndex >= 6 && (loading || Game.copyDetected || Game.licenseInvalid) && Game.random(0, 5) == 0) {
            switch (Game.warningText.length()) {
                case 0:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("I").toString();
                    break;
                case 3:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("e").toString();
                    break;
                case 6:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("l").toString();
                    break;
                case 7:
                    Game.warningText = new StringBuffer().append(Game.warningText).append(" ").toString();
                    break;
                case 8:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("r").toString();
                    break;
                case 9:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("e").toString();
                    break;
                case 13:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("t").toString();
                    break;
                case 15:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("a").toString();
                    break;
                case 16:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("t").toString();
                    break;
                case 17:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("i").toString();
                    break;
                case 22:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("e").toString();
                    break;
                case 23:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("y").toString();
                    break;
                case 24:
                    Game.warningText = new StringBuffer().append(Game.warningText).append(".").toString();
                    break;
                default:
                    break;
            }
        }

        if (key == Game.bindA0 || key == Game.bindB0) {
            leftHeld = false;
        } else if (key == Game.bindA2 || key == Game.bindB2) {
            upHeld = false;
        } else if (key == Game.bindA1 || key == Game.bindB1) {
            rightHeld = false;
        } else if (key == Game.bindA3 || key == Game.bindB3) {
            downHeld = false;
        } else if (key == Game.bindA4 || key == Game.bindB4) {
            menuRequested = false;
        } else if (key == Game.bindA7 || key == Game.bindB7) {
            actionHeld = false;
        } else if ((key == Game.bindA11 || key == Game.bindB11) && !missionDone && !defeated) {
            lookingAhead = false;
            keyHeld = false;
            if (savedViewMode != -1) {
                viewMode = savedViewMode;
                savedViewMode = -1;
                viewChanged = true;
            } else {
                if (++viewMode > 5) {
                    viewMode = 0;
                }

                if (viewMode == 4 && isCampaign && Game.timeLeft <= -1) {
                    viewMode = 5;
                }

                viewChanged = true;
            }
        } else if (key == Game.bindA6 && typeModeA || key == Game.bindB6 && typeModeB || key == Game.keyBack && typeModeC) {
            typeModeA = false;
            typeModeB = false;
            typeModeC = false;
            if (typingMode) {
                typingMode = false;
                if (cheatEnabled) {
                    if (typedText.startsWith("50652900")) {
                        player.coins += 1000;
                        player.bonusPoints += 30;
                        messageText = "\u0412\u044b \u043d\u0430\u0448\u043b\u0438 \u043c\u043e\u043d\u0435\u0442\u044b.";
                        messageTicks = 40;
                    } else if (typedText.startsWith("01286760")) {
                        Game.easyMode = !Game.easyMode;
                        messageText = Game.easyMode ? "Easy mode." : "Hard mode.";
                        messageTicks = 75;
                    } else if (typedText.startsWith("32468020")) {
                        missionDone = true;
                        messageText = "\u041c\u0438\u0441\u0441\u0438\u044f \u043e\u043a\u043e\u043d\u0447\u0435\u043d\u0430.";
                        messageTicks = 40;
                        player.missionTime = 0;
                        player.levelTime = 0;
                    } else if (typedText.startsWith("34740530")) {
                        for (int item = 1; item < player.items.length; item++) {
                            player.items[item] = 'c';
                        }

                        messageText = "You got it.";
                        messageTicks = 40;
                    }

                    if (typedText.startsWith("22243210") && typedText.length() > 8) {
                        levelIndex = Integer.parseInt(typedText.substring(8)) - 1;
                        if (levelIndex > maxLevel) {
                            levelIndex = maxLevel;
                        } else if (levelIndex < 0) {
                            levelIndex = 0;
                        }

                        player.storeProgress();
                        stopRequested = true;
                        Game.menu.loadLevel(levelIndex, false, false, false);
                    }
                }

                if (typedText.startsWith("79")) {
                    cheatEnabled = !cheatEnabled;
                }

                typedText = "";
            }
        }

        if (loading || Game.copyDetected || Game.licenseInvalid) {
            switch (Game.warningText.length()) {
                case 25:
                    Game.warningText = new StringBuffer().append(Game.warningText).append(" ").toString();
                    return;
                case 26:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("~").toString();
                    return;
                case 30:
                    Game.warningText = new StringBuffer().append(Game.warningText).append(" ").toString();
                    return;
                case 31:
                    Game.warningText = new StringBuffer().append(Game.warningText).append(":").toString();
                    return;
                case 32:
                    Game.warningText = new StringBuffer().append(Game.warningText).append("-").toString();
                    break;
                default:
                    break;
            }
        }
    }

    public static boolean isInBounds(int x, int y) {
        if (x >= 0 && y >= 0 && x < Game.mapWidth && y < Game.mapHeight) {
            return true;
        }
        return false;
    }

    private void drawMap(Graphics g) {
        int inset = 0;
        g.setColor(0, 0, 0);
        g.fillRect(boardX - 2, boardY - 2, boardPixelW + 3, boardPixelH + 3);
        for (int col = 0; col < Game.mapWidth; col++) {
            for (int row = 0; row < Game.mapHeight; row++) {
                if (Game.wallLayer.getCell(col, row) <= 0) {
                    if (Game.groundLayer.getCell(col, row) >= 61 && Game.groundLayer.getCell(col, row) < 76) {
                        g.setColor(170, 178, 102);
                    } else if (Game.groundLayer.getCell(col, row) >= 56) {
                        g.setColor(198, 198, 130);
                    } else if (Game.groundLayer.getCell(col, row) >= 53) {
                        g.setColor(116, 141, 66);
                    } else if (Game.groundLayer.getCell(col, row) >= 34) {
                        g.setColor(171, 171, 81);
                    } else if (Game.groundLayer.getCell(col, row) >= 24) {
                        g.setColor(161, 186, 112);
                    } else if (Game.groundLayer.getCell(col, row) >= 7) {
                        g.setColor(116, 141, 66);
                    } else {
                        g.setColor(128, 156, 70);
                    }

                    g.fillRect(boardX + col * cellSize, boardY + row * cellSize, cellSize, cellSize);
                }
            }
        }

        if (cellSize > 1) {
            int dot = (cellSize - 3) % 2 == 0 ? cellSize - 3 : cellSize - 4;
            if (dot < 4) {
                dot = 4;
            }

            for (int k = 0; k < Game.turretCount; k++) {
                if (Game.turrets[k] != null && (Game.turrets[k].owner == player || player.items[20] > '\u0001' && Game.turrets[k].isVisible())) {
                    int tx = Game.turrets[k].x / 20;
                    int ty = Game.turrets[k].y / 20;
                    if (Game.groundLayer.getCell(tx, ty) >= 56) {
                        g.setColor(176, 176, 109);
                    } else if (Game.groundLayer.getCell(tx, ty) >= 53) {
                        g.setColor(104, 121, 70);
                    } else if (Game.groundLayer.getCell(tx, ty) >= 34) {
                        g.setColor(135, 135, 71);
                    } else if (Game.groundLayer.getCell(tx, ty) >= 24) {
                        g.setColor(154, 185, 92);
                    } else if (Game.groundLayer.getCell(tx, ty) >= 7) {
                        g.setColor(104, 121, 70);
                    } else {
                        g.setColor(111, 134, 64);
                    }

                    g.fillArc(boardX + tx * cellSize + 2, boardY + ty * cellSize + 2, dot, dot, 0, 360);
                }
            }
        }

        for (int col = 0; col < Game.mapWidth; col++) {
            for (int row = 0; row < Game.mapHeight; row++) {
                boolean outlined = false;
                if (Game.wallLayer.getCell(col, row) > 8 && Game.wallLayer.getCell(col, row) <= 13) {
                    g.setColor(64, 64, 64);
                    g.fillRect(boardX + col * cellSize, boardY + row * cellSize, cellSize, cellSize);
                    g.setColor(35, 35, 35);
                    outlined = true;
                } else if (Game.wallLayer.getCell(col, row) > 0) {
                    g.setColor(85, 57, 14);
                    g.fillRect(boardX + col * cellSize, boardY + row * cellSize, cellSize, cellSize);
                    g.setColor(46, 30, 8);
                    outlined = true;
                } else if (Game.waterLayer.getCell(col, row) != 0) {
                    g.setColor(57, 99, 107);
                    g.fillRect(boardX + col * cellSize, boardY + row * cellSize, cellSize, cellSize);
                    g.setColor(30, 55, 58);
                    outlined = true;
                }

                if (outlined) {
                    if (col > 0 && Game.wallLayer.getCell(col - 1, row) == 0 && Game.waterLayer.getCell(col - 1, row) == 0) {
                        g.drawLine(boardX + col * cellSize, boardY + row * cellSize, boardX + col * cellSize, boardY + (row + 1) * cellSize - 1);
                    }

                    if (row > 0 && Game.wallLayer.getCell(col, row - 1) == 0 && Game.waterLayer.getCell(col, row - 1) == 0) {
                        g.drawLine(boardX + col * cellSize, boardY + row * cellSize, boardX + (col + 1) * cellSize - 1, boardY + row * cellSize);
                    }

                    if (col < Game.mapWidth - 1 && Game.wallLayer.getCell(col + 1, row) == 0 && Game.waterLayer.getCell(col + 1, row) == 0) {
                        g.drawLine(boardX + (col + 1) * cellSize - 1, boardY + row * cellSize, boardX + (col + 1) * cellSize - 1,
                                boardY + (row + 1) * cellSize - 1);
                    }

                    if (row < Game.mapHeight - 1 && Game.wallLayer.getCell(col, row + 1) == 0 && Game.waterLayer.getCell(col, row + 1) == 0) {
                        g.drawLine(boardX + col * cellSize, boardY + (row + 1) * cellSize - 1, boardX + (col + 1) * cellSize - 1,
                                boardY + (row + 1) * cellSize - 1);
                    }
                }
            }
        }

        // the first trigger marks the exit
        int exitX = ((GameSprite) Game.triggers.elementAt(0)).x / 20;
        int exitY = ((GameSprite) Game.triggers.elementAt(0)).y / 20;
        g.setColor(220, 170, 30);
        for (int k = 0; k < cellSize; k += 2) {
            g.drawLine(boardX + exitX * cellSize + k, boardY + exitY * cellSize, boardX + exitX * cellSize, boardY + exitY * cellSize + k);
            g.drawLine(boardX + exitX * cellSize + cellSize - k - 1, boardY + exitY * cellSize + cellSize - 1, boardX + exitX * cellSize + cellSize - 1,
                    boardY + exitY * cellSize + cellSize - k - 1);
        }

        if (player.items[20] > '\u0001') {
            for (int k = 0; k < Game.triggers.size(); k++) {
                int tx = ((GameSprite) Game.triggers.elementAt(k)).x / 20;
                int ty = ((GameSprite) Game.triggers.elementAt(k)).y / 20;
                g.setColor(135, 0, 0);
                for (int step = 0; step < cellSize; step += 2) {
                    g.drawLine(boardX + tx * cellSize + step, boardY + ty * cellSize, boardX + tx * cellSize, boardY + ty * cellSize + step);
                    g.drawLine(boardX + tx * cellSize + cellSize - step - 1, boardY + ty * cellSize + cellSize - 1, boardX + tx * cellSize + cellSize - 1,
                            boardY + ty * cellSize + cellSize - step - 1);
                }
            }

            for (int k = 1; k < Game.characters.size(); k++) {
                int tx = ((Character) Game.characters.elementAt(k)).x / 20;
                int ty = ((Character) Game.characters.elementAt(k)).y / 20;
                if (((Character) Game.characters.elementAt(k)).active) {
                    g.setColor(90, 255, 90);
                } else {
                    g.setColor(255, 90, 90);
                }

                int ax = 0;
                int bx = 0;
                int cx = 0;
                int ay = 0;
                int by = 0;
                int cy = 0;
                int size = cellSize % 2 != 0 ? cellSize : cellSize - 1;
                switch (((Character) Game.characters.elementAt(k)).direction) {
                    case 0:
                        ax = 0;
                        ay = 0;
                        bx = size;
                        by = 0;
                        cx = size / 2;
                        cy = size;
                        break;
                    case 1:
                        ax = size;
                        ay = 0;
                        bx = size;
                        by = size;
                        cx = 0;
                        cy = size / 2;
                        break;
                    case 2:
                        ax = 0;
                        ay = size;
                        bx = size;
                        by = size;
                        cx = size / 2;
                        cy = 0;
                        break;
                    case 3:
                        ax = 0;
                        ay = 0;
                        bx = 0;
                        by = size;
                        cx = size;
                        cy = size / 2;
                        break;
                    default:
                        break;
                }

                g.fillTriangle(boardX + tx * cellSize + ax, boardY + ty * cellSize + ay, boardX + tx * cellSize + bx, boardY + ty * cellSize + by,
                        boardX + tx * cellSize + cx, boardY + ty * cellSize + cy);
            }

            for (int k = 0; k < 40; k++) {
                if (Game.units[k] != null) {
                    int tx = Game.units[k].x / 20;
                    int ty = Game.units[k].y / 20;
                    if (cellSize == 1) {
                        inset = -2;
                        tx--;
                        ty--;
                    }

                    if (!Game.units[k].active) {
                        g.setColor(255, 10, 10);
                        g.fillRect(boardX + tx * cellSize + 1, boardY + ty * cellSize + 1, cellSize - inset - 3, cellSize - inset - 3);
                        g.setColor(150, 10, 10);
                        g.drawRect(boardX + tx * cellSize + 1, boardY + ty * cellSize + 1, cellSize - inset - 3, cellSize - inset - 3);
                    } else {
                        g.setColor(10, 255, 10);
                        g.fillRect(boardX + tx * cellSize + 1, boardY + ty * cellSize + 1, cellSize - inset - 3, cellSize - inset - 3);
                        g.setColor(10, 150, 10);
                        g.drawRect(boardX + tx * cellSize + 1, boardY + ty * cellSize + 1, cellSize - inset - 3, cellSize - inset - 3);
                    }
                }
            }

            int towerInset = 0;
            for (int k = 0; k < Game.towers.length; k++) {
                if (Game.towers[k] != null) {
                    int tx = Game.towers[k].x / 20;
                    int ty = Game.towers[k].y / 20;
                    if (cellSize == 1) {
                        towerInset = -2;
                        tx--;
                        ty--;
                    }

                    if (!Game.towers[k].active) {
                        g.setColor(255, 10, 10);
                        g.fillRect(boardX + tx * cellSize + 1, boardY + ty * cellSize + 1, (cellSize << 1) - towerInset - 3, (cellSize << 1) - towerInset - 3);
                        g.setColor(150, 10, 10);
                        g.drawRect(boardX + tx * cellSize + 1, boardY + ty * cellSize + 1, (cellSize << 1) - towerInset - 3, (cellSize << 1) - towerInset - 3);
                    } else {
                        g.setColor(10, 255, 10);
                        g.fillRect(boardX + tx * cellSize + 1, boardY + ty * cellSize + 1, (cellSize << 1) - towerInset - 3, (cellSize << 1) - towerInset - 3);
                        g.setColor(10, 150, 10);
                        g.drawRect(boardX + tx * cellSize + 1, boardY + ty * cellSize + 1, (cellSize << 1) - towerInset - 3, (cellSize << 1) - towerInset - 3);
                    }
                }
            }

            // blinking markers
            if (tickCount % 20L < 10L) {
                int dot = cellSize - 4 < 2 ? 2 : cellSize - 4;
                for (int k = 0; k < Game.creatures.size(); k++) {
                    int tx = ((GameSprite) Game.creatures.elementAt(k)).x / 20;
                    int ty = ((GameSprite) Game.creatures.elementAt(k)).y / 20;
                    if (cellSize == 1) {
                        dot = 1;
                        tx -= 2;
                        ty -= 2;
                    }

                    g.setColor(255, 255, 255);
                    g.fillRect(boardX + tx * cellSize + 2, boardY + ty * cellSize + 2, dot, dot);
                }

                if (Game.flags[0] != null && Game.flags[0].isVisible()) {
                    int tx = Game.flags[0].x / 20;
                    int ty = Game.flags[0].y / 20;
                    g.setColor(255, 255, 100);
                    g.fillTriangle(boardX + tx * cellSize, boardY + ty * cellSize, boardX + tx * cellSize, boardY + ty * cellSize + cellSize - 1,
                            boardX + tx * cellSize + cellSize - 1, boardY + ty * cellSize + cellSize - 1);
                }

                if (Game.flags[3] != null && Game.flags[3].isVisible()) {
                    int tx = Game.flags[3].x / 20;
                    int ty = Game.flags[3].y / 20;
                    g.setColor(255, 100, 100);
                    g.fillTriangle(boardX + tx * cellSize, boardY + ty * cellSize, boardX + tx * cellSize, boardY + ty * cellSize + cellSize - 1,
                            boardX + tx * cellSize + cellSize - 1, boardY + ty * cellSize + cellSize - 1);
                }

                for (int k = 1; k <= 8; k++) {
                    if (k != 4 && Game.flags[k] != null && Game.flags[k].isVisible()) {
                        int tx = Game.flags[k].x / 20;
                        int ty = Game.flags[k].y / 20;
                        g.setColor(10, 10, 255);
                        g.fillTriangle(boardX + tx * cellSize, boardY + ty * cellSize, boardX + tx * cellSize, boardY + ty * cellSize + cellSize - 1,
                                boardX + tx * cellSize + cellSize - 1, boardY + ty * cellSize + cellSize - 1);
                    }
                }
            }
        }

        g.setColor(255, 255, 0);
        int ax = 0;
        int bx = 0;
        int cx = 0;
        int ay = 0;
        int by = 0;
        int cy = 0;
        int px = player.x / 20 * cellSize;
        int py = player.y / 20 * cellSize;
        int size = cellSize % 2 != 0 ? cellSize : cellSize - 1;
        switch (player.direction) {
            case 0:
                ax = 0;
                ay = 0;
                bx = size;
                by = 0;
                cx = size / 2;
                cy = size;
                break;
            case 1:
                bx = size;
                by = 0;
                ax = size;
                ay = size;
                cx = 0;
                cy = size / 2;
                break;
            case 2:
                cx = 0;
                cy = size;
                bx = size;
                by = size;
                ax = size / 2;
                ay = 0;
                break;
            case 3:
                ax = 0;
                ay = 0;
                bx = 0;
                by = size;
                cx = size;
                cy = size / 2;
                break;
            default:
                break;
        }

        g.fillTriangle(boardX + px + ax, boardY + py + ay, boardX + px + bx, boardY + py + by, boardX + px + cx, boardY + py + cy);
        g.setColor(219, 219, 157);
        g.drawLine(boardX - 1, boardY - 1, boardX - 1, boardY + boardPixelH - 1);
        g.drawLine(boardX - 1, boardY - 1, boardX + boardPixelW - 1, boardY - 1);
        if (boardY - 23 >= 0) {
            if (player.items[20] == '\u0001') {
                Game.iconSprite.setFrame(28);
            } else {
                Game.iconSprite.setFrame(29);
            }

            Game.iconSprite.setPosition(boardX, boardY - 23);
            Game.iconSprite.paint(g);
        }
    }

    private void resetState() {
        cellSize = (Game.screenWidth - Game.screenWidth / 10) / Game.mapWidth;
        if (cellSize < 1) {
            cellSize = 1;
        }

        boardPixelH = cellSize * Game.mapHeight;
        if (boardPixelH > Game.screenHeight - 10) {
            cellSize = (Game.screenHeight - Game.screenHeight / 10) / Game.mapHeight;
            if (cellSize < 1) {
                cellSize = 1;
            }
        }

        boardPixelW = cellSize * Game.mapWidth;
        boardPixelH = cellSize * Game.mapHeight;
        boardX = (Game.screenWidth - boardPixelW) / 2;
        boardY = (Game.screenHeight - boardPixelH) / 2;
    }
}
