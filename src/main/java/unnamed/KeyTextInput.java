/*
 * Turns key codes into text for the current TextEditor using one of three schemes, chosen by mode:
 * multi-tap over digit keys, direct characters, or multi-tap over keys that carry character pairs.
 * initKeyTables must run first, since it fills the tables and starts the tap timer that the other
 * methods reset. onKeyInput passes most keys to handleKey. handleKey keeps the last key, its time
 * and a tap count in static fields shared by every call, and setTarget clears that state when the
 * editor changes.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Keypress handling for text entry, both multi-tap and direct character input.
 */
public final class KeyTextInput extends Thread {

    // mode
    // 0 = keypad multi-tap
    // 1 = direct character input
    // 2 = multi-tap on keys that carry paired characters
    public static int mode;

    // character map
    private static char[][] multiTapChars = new char[58][];
    /**
     * Paired-key table for mode 2, keyed by the boxed key code; each value lists the characters
     * that repeated presses step through, and keys absent from it insert nothing.
     */
    private static Hashtable keyCharMap = new Hashtable();

    protected static TextEditor currentTarget = null;

    /**
     * Time of the last counted press; a press of the same key less than 700 ms later counts as
     * another tap.
     */
    protected static long lastKeyTime;
    /**
     * Index into the current key's character list; it resets to 0 on a new key and wraps to 0 once
     * it reaches the list length, so it stays small even though it is a byte.
     */
    private static byte tapCount;
    private static int lastKey;

    protected static boolean upperCase = false;
    protected static boolean keyPending = false;
    /**
     * Sub-mode 0 to 3 as set by setInputMode: lowercase, capitalised first letter, uppercase,
     * digits.
     */
    protected static int inputMode = 0;

    private static TapTimerThread tapTimer;

    public static CharPickerScreen charPicker;

    /**
     * multiTapChars is indexed by the key's character code, so only indices '0' to '9' (48 to 57)
     * are filled and every other index stays null.
     */
    public static void initKeyTables() {
        charPicker = new CharPickerScreen();

        tapTimer = new TapTimerThread();
        tapTimer.start();

        multiTapChars['0'] = new char[]{' ', '0'};
        multiTapChars['1'] = new char[]{'.', ',', '?', '!', '\'', '-', '_', '@', '1'};
        multiTapChars['2'] = new char[]{'a', 'b', 'c', '2'};
        multiTapChars['3'] = new char[]{'d', 'e', 'f', '3'};
        multiTapChars['4'] = new char[]{'g', 'h', 'i', '4'};
        multiTapChars['5'] = new char[]{'j', 'k', 'l', '5'};
        multiTapChars['6'] = new char[]{'m', 'n', 'o', '6'};
        multiTapChars['7'] = new char[]{'p', 'q', 'r', 's', '7'};
        multiTapChars['8'] = new char[]{'t', 'u', 'v', '8'};
        multiTapChars['9'] = new char[]{'w', 'x', 'y', 'z', '9'};

        keyCharMap.put(new Integer('q'), new char[]{'q', 'w'});
        keyCharMap.put(new Integer('e'), new char[]{'e', 'r'});
        keyCharMap.put(new Integer('t'), new char[]{'t', 'y'});
        keyCharMap.put(new Integer('u'), new char[]{'u', 'i'});
        keyCharMap.put(new Integer('o'), new char[]{'o', 'p'});
        keyCharMap.put(new Integer('a'), new char[]{'a', 's'});
        keyCharMap.put(new Integer('d'), new char[]{'d', 'f'});
        keyCharMap.put(new Integer('g'), new char[]{'g', 'h'});
        keyCharMap.put(new Integer('j'), new char[]{'j', 'k'});
        keyCharMap.put(new Integer('l'), new char[]{'l'});
        keyCharMap.put(new Integer('z'), new char[]{'z', 'x'});
        keyCharMap.put(new Integer('c'), new char[]{'c', 'v'});
        keyCharMap.put(new Integer('b'), new char[]{'b', 'n'});
        keyCharMap.put(new Integer('m'), new char[]{'m'});
        keyCharMap.put(new Integer('!'), new char[]{'!'});
        keyCharMap.put(new Integer('-'), new char[]{'-'});
        keyCharMap.put(new Integer('?'), new char[]{'?'});
        keyCharMap.put(new Integer('\''), new char[]{'\''});
        keyCharMap.put(new Integer('.'), new char[]{'.', ','});
        keyCharMap.put(new Integer(';'), new char[]{':', ';'});
        keyCharMap.put(new Integer('@'), new char[]{'@'});
        keyCharMap.put(new Integer('1'), new char[]{'1'});
        keyCharMap.put(new Integer('2'), new char[]{'2'});
        keyCharMap.put(new Integer('3'), new char[]{'3'});
        keyCharMap.put(new Integer('4'), new char[]{'4'});
        keyCharMap.put(new Integer('5'), new char[]{'5'});
        keyCharMap.put(new Integer('6'), new char[]{'6'});
        keyCharMap.put(new Integer('7'), new char[]{'7'});
        keyCharMap.put(new Integer('8'), new char[]{'8'});
        keyCharMap.put(new Integer('9'), new char[]{'9'});
        keyCharMap.put(new Integer('0'), new char[]{'0'});
    }

    public static synchronized void handleKey(int keyCode) {
        if (currentTarget == null) {
            return;
        }

        switch (mode) {
            case 0:
                // '*' commits any pending character and hands the target to the character picker
                // instead of typing.
                if (keyCode == '*') {
                    keyPending = false;
                    currentTarget.commitPendingChar();
                    charPicker.setListener(currentTarget);
                    return;
                } else if (keyCode == '#') {
                    keyPending = false;
                    currentTarget.commitPendingChar();
                    // '#' cycles the sub-mode through 0, 1, 2, 3 and back to 0, showing the new
                    // mode's status text.
                    inputMode++;
                    if (inputMode > 3) {
                        inputMode = 0;
                    }
                    setInputMode(inputMode, true);
                    return;
                } else if ((inputMode == 3) && ((keyCode >= '0') && (keyCode <= '9'))) {
                    currentTarget.pressKey((char) keyCode);
                    keyPending = false;
                    return;
                }
                long currentTime = System.currentTimeMillis();
                // The same key within 700 ms advances to the next character; for example, three
                // quick presses of '2' give tap counts 0, 1 and 2, that is 'a', 'b' then 'c'.
                if (lastKey == keyCode && currentTime < lastKeyTime + 700l) {
                    tapCount++;
                } else {
                    // A different key or a late press ends the sequence and commits the pending
                    // character. In sub-mode 1 with a character pending, the mode also falls back
                    // to lowercase, so only the first letter is capitalised.
                    if (inputMode == 1 && keyPending) {
                        inputMode = 0;
                        upperCase = false;
                    }
                    keyPending = false;
                    currentTarget.commitPendingChar();
                    tapCount = 0;
                }

                lastKeyTime = System.currentTimeMillis();
                tapTimer.reset();

                if (currentTarget == null) {
                    return;
                }
                keyPending = true;
                char[] keyData;
                // out of range
                if (keyCode < 0 || keyCode >= multiTapChars.length) {
                    // Codes outside 0 to 57 are rejected here, and codes inside that range but
                    // outside '0' to '9' hit a null entry next; either way nothing is inserted and
                    // lastKey keeps its old value.
                    return;
                }
                keyData = multiTapChars[keyCode];
                if (keyData == null) {
                    return;
                }
                // Wraps past the end: a fifth quick press of '2' gives tap count 4, equal to the
                // list length 4, so it restarts at 'a'.
                if (tapCount >= keyData.length) {
                    tapCount = 0;
                }
                {
                    currentTarget.insertChar(upperCase ? Character.toUpperCase(keyData[tapCount]) : keyData[tapCount]);
                }
                lastKey = keyCode;
                return;

            case 1:
                if (keyCode <= 0 || keyCode == -6 || keyCode == -7) {
                    return;
                }
                if (inputMode == 3 && ((keyCode < '0') || (keyCode > '9'))) {
                    return;
                } else if ((char) keyCode == '@') {
                    currentTarget.commitPendingChar();
                    charPicker.setListener(currentTarget);
                    return;
                }
                // Only sub-mode 2 uppercases here, so the upperCase flag and the capitalised
                // sub-mode 1 have no effect in direct mode; sub-mode 3 has already dropped
                // non-digits.
                currentTarget.pressKey(inputMode == 2 ? Character.toUpperCase((char) keyCode) : (char) keyCode);
                return;

            case 2:
                currentTime = System.currentTimeMillis();
                if ((char) keyCode == '.') {
                    currentTarget.commitPendingChar();
                    charPicker.setListener(currentTarget);
                    return;
                } else if (lastKey == keyCode && currentTime - lastKeyTime < 700l) {
                    tapCount++;
                } else {
                    currentTarget.commitPendingChar();
                    tapCount = 0;
                }

                lastKeyTime = System.currentTimeMillis();
                tapTimer.reset();

                if (currentTarget == null) {
                    return;
                }
                keyPending = true;

                Integer key = new Integer(keyCode);
                if ((keyData = (char[]) keyCharMap.get(key)) == null) {
                    return;
                }
                // Same repeat rule as mode 0: 'q' then 'q' within 700 ms gives 'q' then 'w', and a
                // third press wraps back to 'q'.
                if (tapCount >= keyData.length) {
                    tapCount = 0;
                }
                currentTarget.insertChar(upperCase ? Character.toUpperCase(keyData[tapCount]) : keyData[tapCount]);
                lastKey = keyCode;
        }
    }

    public static synchronized void onKeyInput(int keyCode) {
        // In mode 0 outside digit sub-mode, a digit key is acted on here only when it repeats
        // lastKey: the digit itself is inserted and committed at once. Other keys, and every key
        // in the other modes, go to handleKey.
        if ((mode == 0) && (inputMode != 3) && ((keyCode >= '0') && (keyCode <= '9'))) {
            // same digit key again inserts the digit itself
            if (lastKey == keyCode && currentTarget != null) {
                keyPending = false;
                lastKey = -1;
                currentTarget.insertChar((char) keyCode);
                currentTarget.commitPendingChar();
                return;
            }
        } else {
            KeyTextInput.handleKey(keyCode);
        }
    }

    protected static void setTarget(TextEditor newTarget) {
        currentTarget = newTarget;
        inputMode = 0;
        keyPending = false;
        upperCase = false;
        tapTimer.reset();
    }

    /**
     * Setting lastKeyTime to 0 means the next key can never fall within 700 ms of it, so it always
     * starts a new multi-tap sequence.
     */
    static void resetKeyTimer() {
        lastKeyTime = 0;
        tapTimer.reset();
    }

    /**
     * Sets the case flag and the sub-mode together for 0 to 3 and shows the mode's label when
     * showStatus is true; any other number changes nothing.
     */
    public static void setInputMode(int number, boolean showStatus) {
        switch (number) {
            case 0:
                upperCase = false;
                inputMode = 0;
                if (showStatus) {
                    ScreenManager.showStatus("abc", 1000);
                }
                break;

            case 1:
                upperCase = true;
                inputMode = 1;
                if (showStatus) {
                    ScreenManager.showStatus("Abc", 1000);
                }
                break;

            case 2:
                upperCase = true;
                inputMode = 2;
                if (showStatus) {
                    ScreenManager.showStatus("ABC", 1000);
                }
                break;

            case 3:
                upperCase = false;
                inputMode = 3;
                if (showStatus) {
                    ScreenManager.showStatus("123", 1000);
                }
                break;
        }
    }
}
