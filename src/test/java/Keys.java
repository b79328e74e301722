/**
 * Runs inside the MIDlet's class loader: presses the phone's keys on the game canvas as a player
 * does and waits, bounded, for the game to answer. Codes are MicroEmulator's.
 */
public final class Keys {

    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int SELECT = -5;
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;

    /** Something the game shows, checked until it holds. */
    public abstract static class Shown {
        public abstract boolean now();
    }

    public static int digit(int n) {
        return 48 + n;
    }

    /**
     * Holds the key for two frames, then waits out the 800 ms in which the game takes the same key
     * again for no new press.
     */
    public static void press(int code) {
        SEQMS_MIDlet.SEQMS_Canvas.keyPressed(code);
        sleep(200);
        SEQMS_MIDlet.SEQMS_Canvas.keyReleased(code);
        sleep(650);
    }

    public static void waitFor(String what, long millis, Shown shown) {
        long end = System.currentTimeMillis() + millis;
        while (!shown.now()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not shown in " + millis + " ms: " + what);
            }
            sleep(20);
        }
    }

    public static void waitForState(final int state) {
        waitFor("canvas state " + state, 15000, new Shown() {
            public boolean now() {
                return GameCanvas.currentState == state;
            }
        });
    }

    /** From the sound prompt to the main menu; sound on with the left soft key. */
    public static void toMainMenu(boolean sound) {
        waitForState(3);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        waitForState(4);
        press(digit(5));
        waitForMenu(1);
    }

    /** Moves down the menu shown to the item and selects it. */
    public static void choose(int itemId) {
        Menu menu = GameCanvas.mainMenu;
        for (int i = 0; i < menu.itemIds.length && menu.itemIds[menu.selectedIndex] != itemId; i++) {
            press(DOWN);
        }
        press(SELECT);
    }

    public static void waitForMenu(final int type) {
        waitForState(5);
        waitFor("menu " + type, 5000, new Shown() {
            public boolean now() {
                return GameCanvas.mainMenu.menuType == type;
            }
        });
    }

    /**
     * From the top of the main menu: Play, the number of players, each confirmed as the player
     * screen offers it; waits for the game intro.
     */
    public static void newGame(int players) {
        newGameScreen(players);
        for (int i = 0; i < players; i++) {
            press(LEFT_SOFT);
        }
        waitForState(7);
        waitForMachine(GameStateMachine.STATE_LEVEL_SELECT);
    }

    /** From the top of the main menu to the player screen for that many players. */
    public static void newGameScreen(int players) {
        choose(17);
        waitForMenu(6);
        choose(39 + players);
        waitForState(8);
        waitFor("player menu", 5000, new Shown() {
            public boolean now() {
                return GameCanvas.mainMenu.menuType == 7;
            }
        });
    }

    public static void waitForMachine(final int state) {
        waitFor("game state " + state, 15000, new Shown() {
            public boolean now() {
                return GameCanvas.currentState == 7 && GameCanvas.game.state == state;
            }
        });
    }

    /**
     * Skips to the begin screen of the level by the way the game goes from one level to the
     * next: the level before it counts as played.
     */
    public static void jumpToLevel(int level) {
        GameStateMachine.levelNo = level - 1;
        GameCanvas.game.state = GameStateMachine.STATE_RETURN_TO_MENU;
        waitForMachine(GameStateMachine.STATE_LEVEL_BEGIN);
        waitFor("level " + level, 5000, new Shown() {
            public boolean now() {
                return stage() != null;
            }
        });
    }

    /** The level's screen. */
    public static QuestionScreen stage() {
        return (QuestionScreen) get(GameStateMachine.class, null, "stage");
    }

    /** From the level's begin screen into play, through the category cell for levels 1, 3, 5, 6. */
    public static void playLevel(int cell) {
        press(LEFT_SOFT);
        if (GameStateMachine.levelNo % 2 == 1 || GameStateMachine.levelNo == 6) {
            waitForMachine(GameStateMachine.STATE_CATEGORY_SELECT);
            for (int i = 0; i < cell; i++) {
                press(RIGHT);
            }
            press(SELECT);
        }
        waitForMachine(GameStateMachine.STATE_LEVEL_PLAY);
        waitFor("question", 10000, new Shown() {
            public boolean now() {
                return stage().questionText != null;
            }
        });
        press(SELECT);
        waitForScreen(1);
    }

    /** Records in the phone's store, or -1 when there is no such store. */
    public static int records(String name) {
        try {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
            int count = store.getNumRecords();
            store.closeRecordStore();
            return count;
        } catch (javax.microedition.rms.RecordStoreException none) {
            return -1;
        }
    }

    /**
     * Waits for the options to slide in, then presses the right option's number, or the next
     * one for a wrong answer.
     */
    public static void answer(boolean right) {
        waitFor("options in place", 10000, new Shown() {
            public boolean now() {
                return stage().scrollX == 12 && stage().correctAnswer != null;
            }
        });
        int correct = Integer.parseInt(stage().correctAnswer);
        int count = stage().isLargeSet() ? 2 : stage().options.length;
        press(digit(right ? correct : correct % count + 1));
    }

    /** Waits for the level's screen to reach the state: 0 intro, 1 play, 2 results. */
    public static void waitForScreen(final int state) {
        waitFor("screen state " + state, 10000, new Shown() {
            public boolean now() {
                return stage().state == state;
            }
        });
    }

    /** Round 1: each answer in turn, each time waiting for the next question. */
    public static void answerEach(boolean[] answers) {
        for (int i = 0; i < answers.length; i++) {
            answer(answers[i]);
            waitFor("next question", 5000, new Shown() {
                public boolean now() {
                    return !((Boolean) get(RoundScreen.class, stage(), "awaitingResult")).booleanValue();
                }
            });
        }
    }

    /** A media player holds the sound and plays it. */
    public static boolean playing(int sound) {
        javax.microedition.media.Player[] players = (javax.microedition.media.Player[]) get(SoundManager.class, null, "players");
        byte[] sounds = (byte[]) get(SoundManager.class, null, "playerSounds");
        for (int i = 0; i < sounds.length; i++) {
            if (sounds[i] == sound && players[i] != null
                    && players[i].getState() == javax.microedition.media.Player.STARTED) {
                return true;
            }
        }
        return false;
    }

    public static void waitForSound(final int sound) {
        waitFor("sound " + sound + " playing", 5000, new Shown() {
            public boolean now() {
                return playing(sound);
            }
        });
    }

    /**
     * The phone's last frame shows something in the rectangle: a pixel unlike the one at its top
     * left corner.
     */
    public static boolean drawn(int x, int y, int width, int height) {
        java.awt.image.BufferedImage frame;
        try {
            // MicroEmulator's own classes, not the copies the MIDlet's class loader makes.
            Object step = Class.forName("org.microemu.device.DeviceFactory", true, ClassLoader.getSystemClassLoader())
                    .getMethod("getDevice").invoke(null);
            String[] path = {"getDeviceDisplay", "getDisplayImage", "getImage"};
            for (int i = 0; i < path.length; i++) {
                step = step.getClass().getMethod(path[i]).invoke(step);
            }
            frame = (java.awt.image.BufferedImage) step;
        } catch (Exception missing) {
            throw new RuntimeException(missing);
        }
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                if (frame.getRGB(i, j) != frame.getRGB(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Rounds 2 and 4: the countdown shows at the top centre, above the marks at y 70. */
    public static void waitForCountdown() {
        waitFor("countdown above the marks", 3000, new Shown() {
            public boolean now() {
                return drawn(90, 5, 60, 60);
            }
        });
    }

    /** A private field of the game, read as the test needs it. */
    public static Object get(Class<?> type, Object owner, String name) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception missing) {
            throw new RuntimeException(missing);
        }
    }

    /** Sets a private field of the game: the tests shorten a clock with it. */
    public static void set(Class<?> type, Object owner, String name, Object value) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (Exception missing) {
            throw new RuntimeException(missing);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException stop) {
            throw new RuntimeException(stop);
        }
    }
}
