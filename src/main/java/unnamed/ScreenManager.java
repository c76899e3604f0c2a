/*
 * Runs a single root widget for a MIDP user interface. It owns one canvas and keeps a current
 * screen plus a stack of overlay screens. It lays those screens out between a title bar and a soft
 * key bar (or an on-screen keyboard), paints them, and routes key and pointer input to them. It
 * also shows status text, tooltips and popups, and plays WAV sounds. resize computes the shared
 * static fonts and bar sizes first, and only then the screen rectangles, because computeLayout
 * reads those sizes. showScreen, pushScreen and popScreen decide which widgets are visible and
 * focused. requestRepaint and repaintScreen record a repaint target that paint consumes. Three
 * monitors guard shared state: lock covers layout and painting, repaintLock covers the repaint
 * target, and soundLock covers the playing flag. The constructor must run before any static
 * helper, because those helpers read screenManager.
 */
package unnamed;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Root screen: manages the current screen, the stack of overlay screens, the soft key bar, status messages and sound playback.
 * Only one instance may be created.
 */
public final class ScreenManager extends Panel implements PlayerListener {

    // =========================================================================
    // Fields
    // =========================================================================

    public static final String yesLabel = Strings.get("shGUICmdYes");
    public static final String noLabel = Strings.get("shGUICmdNo");

    public static int padding = 10;
    /**
     * Passed to VolumeControl.setLevel, whose range is 0 to 100; playSound returns without playing
     * anything when this is zero or below.
     */
    public static int volume = 100;

    /**
     * The font fields are static so every widget reads the same set; initFonts reassigns them on
     * each resize.
     */
    public static Font smallFont;
    public static Font smallBoldFont;
    public static Font underlinedFont;

    public static Font mediumBoldFont;

    private static Font largeFont;
    public static Font largeBoldFont;

    /**
     * Chosen in resize: the small fonts when both width and height are at most 320, the large
     * fonts otherwise; the bold one also sets the soft key bar height.
     */
    public static Font bodyFont; 
    public static Font bodyBoldFont;

    
    /**
     * requestRepaint and repaintScreen ask the canvas for nothing until this is true, besides
     * needing focus and a finished layout.
     */
    public static boolean repaintEnabled = false;

    /**
     * When true, paint and paintUpTo overlay three horizontal lines at the quarters of
     * contentBottom.
     */
    public static boolean debugGrid = false;
    
    public static boolean hasPointer;

    /**
     * Taken from the MIDlet in the constructor; vibrate and flashBacklight go through it.
     */
    static Display display;

    /**
     * Pointer target: while not null, pointerReleased and pointerDragged go straight to this component
     */
    static Widget pointerTarget;

    /**
     * Bold body font height plus 2, but never under 16 pixels; the bar occupies the rows just
     * above contentBottom.
     */
    static int softKeyHeight;
    /**
     * Width of eight "O" in the large bold font; it sizes the soft key button images and the tap
     * zones that pointerReleased maps to the soft keys.
     */
    private static int buttonWidth;

    /**
     * Medium bold font height plus 2; computeLayout subtracts it only for screens whose title is
     * not null.
     */
    private static int titleBarHeight;

    
    /**
     * Shown on the left soft key when more than one menu item is enabled.
     */
    private static final String optionsLabel = Strings.get("shGUICmdOptions");

    /**
     * Created once in the constructor; showScreen closes it if it is still added, so it never
     * outlives the screen it was opened for.
     */
    private static CommandMenu commandMenu;
    private static Tooltip tooltip;
    /**
     * One player is kept and reused while the same URL is requested again; playing, guarded by
     * soundLock, lets only one sound run at a time.
     */
    private static Player player;
    private static boolean playing;
    /**
     * URL the current player was built from; reset to "" after a failure so the next call builds a
     * fresh player.
     */
    private static String currentSound = "";
    private static Object soundLock = new Object();
    private static Object repaintLock = new Object();
    /**
     * Refreshed by every key press, key release and pointer event, so it always holds the time of
     * the latest user input.
     */
    public long lastInputTime = System.currentTimeMillis();
    
    /**
     * Commands of the left soft key
     */
    Vector menuItems = new Vector();

    /**
     * Run by key code -7 or by a tap in the right soft key zone; cleared together with menuItems.
     */
    MenuItem rightCommand;

    /**
     * Started in the constructor; every key release cancels it.
     */
    KeyRepeater keyRepeater;

    /**
     * Pending repaint: this means a full repaint, null means nothing pending, and any other widget
     * means only that widget is repainted; paint reads and resets it.
     */
    Widget repaintTarget = this;

    /**
     * Static and set only by the constructor, so it doubles as the guard that allows a single
     * instance.
     */
    protected static ScreenCanvas canvas = null;

    /**
     * Set by showStatus; the timer thread clears it through hideStatus.
     */
    private boolean statusVisible = false;
    private String statusText = "";
    private String clockText = "";
    private StatusTimer statusTimer;

    /**
     * Base screen shown when no overlay is active; it may be null.
     */
    private Widget currentScreen;
    /**
     * Always the top of screenStack, or null when the stack is empty; while set, it receives
     * visibility and key input ahead of the current screen.
     */
    private Widget overlayScreen;

    /**
     * Since resize always sets left to 0, this equals the width; it is the right limit for soft
     * key labels, images, tap zones and grid lines.
     */
    private int rightEdge;   // updated on layout
    /**
     * Bottom of the screen area above the keyboard: the full height, or the height minus the
     * keyboard height while the keyboard is open.
     */
    private int contentBottom;   // updated on layout

    /**
     * Overlays from bottom to top; a screen removed from the middle by popScreen leaves the order
     * of the others unchanged.
     */
    private Stack screenStack = new Stack();

    private MIDlet midlet;

    /**
     * Result of the latest computeLayout call; the layout methods size screens from it, and paint
     * and paintUpTo clip to it.
     */
    private int clipX, clipY, clipWidth, clipHeight;

    private Calendar calendar = Calendar.getInstance();

    // Font size level: 0 = chosen from screen height, larger values select bigger fonts
    private int fontLevel;

    /**
     * Created lazily by the first showKeyboard call, so it is null until then.
     */
    private TextKeyboard keyboard;
    private boolean keyboardOpen;

    /**
     * Sets system fonts at small, medium and large sizes, then moves the small fonts up one or two
     * sizes. The size step follows the level, or, at level 0, whether more than 20 lines of the
     * small font fit on screen. For example, with height 640 and a small font 16 pixels tall,
     * 640/16 = 40 > 20, so the medium boost applies. The second test then divides by the new font
     * height: 20 pixels gives 32 > 20, so the large boost applies too.
     */
    private void initFonts(int level) {
        fontLevel = level;

        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);

        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        mediumBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        largeBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

        // Medium boost
        if (level > 1 || (level == 0 && height / smallFont.getHeight() > 20)) {
            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);

            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            mediumBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        }

        // Large boost
        if (level > 2 || (level == 0 && height / smallFont.getHeight() > 20)) {
            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
        }
    }

    /**
     * Stores the level for initFonts. Before the first layout nothing else happens, and the first
     * resize applies it; afterwards resize re-runs with the current size so fonts and every screen
     * are recomputed.
     */
    public final void setFontSize(int level) {
        fontLevel = level;

        if (laidOut) {
            resize(width, height);
        }
    }


    // =========================================================================
    // Construction
    // =========================================================================
    public ScreenManager(MIDlet midlet) {
        // Builds the canvas and the helper objects and starts the status, key repeat and clock
        // threads; any second construction throws once it reaches the canvas check.
        display = Display.getDisplay(midlet);

        initFonts(0);

        this.midlet = midlet;

        if (canvas != null) {
            throw new RuntimeException("Can't create more instances of class Screen.");
        }

        // Publishes this instance through screenManager, which getInstance and the static helpers
        // such as showStatus, playSound and drawPanel dereference.
        screenManager = this;
        canvas = new ScreenCanvas(this, display, this);

        commandMenu = new CommandMenu(this);
        // The key tables are set up during construction, before any text input screen exists.
        KeyTextInput.initKeyTables();

        new TextInputScreen();

        // The timer thread is woken by showStatus through notify on its monitor.
        statusTimer = new StatusTimer(this);
        statusTimer.start();

        keyRepeater = new KeyRepeater(this);
        keyRepeater.start();

        tooltip = new Tooltip();

        new ClockThread(this).start();
    }

    /**
     * Gives a screen the full width and the height minus the soft key bar. A screen with a title
     * is also moved down and shortened by the title bar, and an open keyboard takes away its own
     * height. Example: 240x320 with a 16-pixel bar and an 18-pixel title gives a clip at y 18 with
     * height 320 - 16 - 18 = 286.
     */
    private void computeLayout(Widget c) {
        clipX = left;
        clipY = top;
        clipWidth = width;
        clipHeight = height - softKeyHeight;

        if (c.title != null) {
            clipY += titleBarHeight;
            clipHeight -= titleBarHeight;
        }

        if (keyboardOpen) {
            clipHeight -= keyboard.height;
        }
    }

    /**
     * The order matters here. The keyboard is resized before contentBottom is derived from its
     * height, and fonts come before the bar sizes that depend on them. The bar sizes come before
     * the screen layout, which reads them through computeLayout. laidOut is set last, so
     * showScreen and pushScreen only lay screens out once these sizes exist.
     */
    protected final void resize(int w, int h) {
        synchronized (lock) {
            left = 0;
            top = 0;
            this.width = w;
            this.height = h;

            rightEdge = left + w;

            if (keyboardOpen) {
                keyboard.resize(width, height);
                keyboard.setPosition(left, height - keyboard.height);
                contentBottom = top + height - keyboard.height;
            } else {
                contentBottom = top + height;
            }

            initFonts(fontLevel);

            // Example: 240x320 uses the small fonts; 360x640 exceeds 320 and uses the large ones.
            if (width <= 320 && height <= 320) {
                bodyFont = smallFont;
                bodyBoldFont = smallBoldFont;
            } else {
                bodyFont = largeFont;
                bodyBoldFont = largeBoldFont;
            }

            // Example: a bold font 12 pixels tall gives 14, raised to the 16-pixel minimum; an
            // 18-pixel font gives 20.
            softKeyHeight = bodyBoldFont.getHeight() + 2 > 16
                          ? bodyBoldFont.getHeight() + 2
                          : 16;

            buttonWidth = largeBoldFont.stringWidth("OOOOOOOO");

            titleBarHeight = mediumBoldFont.getHeight() + 2;

            if (currentScreen != null) {
                layoutCurrent(currentScreen);
            }

            // Every stacked overlay is re-laid out, not only the top one, so an overlay uncovered
            // later by popScreen already matches the new size.
            for (int i = 0; i < screenStack.size(); i++) {
                layoutOverlay((Widget)screenStack.elementAt(i));
            }

            laidOut = true;
        }
    }

    /**
     * Computes the clip for the widget, then sizes and positions it to that rectangle.
     */
    private void layoutOverlay(Widget c) {
        computeLayout(c);
        c.resize(clipWidth, clipHeight);

        c.setPosition(clipX, clipY);
    }

    /**
     * Same steps as layoutOverlay, used for the base screen.
     */
    private void layoutCurrent(Widget c) {
        computeLayout(c);
        c.resize(clipWidth, clipHeight);
        c.setPosition(clipX, clipY);
    }

    /**
     * Only the visible top layer is toggled: the overlay if there is one, otherwise the current
     * screen; covered screens stay hidden.
     */
    protected final void setVisible(boolean b) {
        synchronized (lock) {
            super.setVisible(b);

            if (overlayScreen != null) {
                overlayScreen.setVisible(b);
            } else if (currentScreen != null) {
                currentScreen.setVisible(b);
            }
        }
    }

    /**
     * Opening or closing goes through resize, which moves contentBottom and shrinks or grows every
     * screen by the keyboard height. While it is open, paint draws the keyboard in place of the
     * soft key bar.
     */
    protected final void showKeyboard(boolean show) {
        if (keyboard == null) {
            keyboard = new TextKeyboard();
        }

        keyboardOpen = show;

        // Redo layout calculations taking into account the presence of the keyboard
        resize(width, height);

        keyboard.setFocused(show);
        keyboard.setVisible(show);

        requestRepaint();
    }

    protected final boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    /**
     * Unlike setVisible, focus reaches every stacked overlay and the current screen alike.
     */
    protected final void setFocused(boolean b) {
        synchronized (lock) {
            super.setFocused(b);

            for (int i = 0; i < screenStack.size(); i++) {
                Widget c;

                c = (Widget)screenStack.elementAt(i);

                c.setFocused(b);
            }

            if (overlayScreen != null) {
                overlayScreen.setFocused(b);
            }

            if (currentScreen != null) {
                currentScreen.setFocused(b);
            }
        }
    }


    // =========================================================================
    // Access: Content
    // =========================================================================
    public final void showScreen(Widget c) {
        // Passing null removes the current screen. The old screen is hidden and unfocused first,
        // and a command menu still open is closed. The new screen is laid out only after the first
        // resize, and is made visible only when no overlay covers it; the repaint request is made
        // outside the lock.
        synchronized (lock) {
            if (currentScreen != null) {
                currentScreen.setVisible(false);
                currentScreen.setFocused(false);
            }

            if (commandMenu.isAdded()) {
                commandMenu.close();
            }

            currentScreen = c;

            if (currentScreen != null) {
                if (laidOut) {
                    layoutCurrent(currentScreen);
                }

                // Rebuilt after the assignment so the soft keys come from the new screen, unless
                // an overlay supplies them.
                buildMenu();

                if (focused) {
                    currentScreen.setFocused(true);
                }

                if (overlayScreen == null) {
                    currentScreen.setVisible(true);
                }
            }
        }

        requestRepaint();
    }

    public final void pushScreen(Widget c) {
        synchronized (lock) {
            // A null overlay is rejected, because the stack and the painting code assume every
            // entry is a widget.
            if (c == null) {
                throw new NullPointerException();
            }

            if (currentScreen != null && currentScreen.shown) {
                currentScreen.setVisible(false);
            }

            // The previous overlay stays in screenStack, only hidden, so popScreen can uncover it
            // again.
            if (overlayScreen != null) {
                overlayScreen.setVisible(false);
            }

            overlayScreen = c;

            screenStack.push(overlayScreen);

            if (laidOut) {
                layoutOverlay(overlayScreen);
            }

            if (focused) {
                overlayScreen.setFocused(true);
            }

            // The overlay is shown only while the manager itself is shown; setVisible later
            // forwards visibility to it.
            if (shown) {
                overlayScreen.setVisible(true);
            }
        }

        requestRepaint();
    }

    public final void popScreen(Widget c) {
        synchronized (lock) {
            // Removes c wherever it sits in the stack, not only from the top; the overlay then
            // becomes whatever is on top.
            screenStack.removeElement(c);
            c.setVisible(false);
            c.setFocused(false);

            if (screenStack.size() > 0) {
                overlayScreen = (Widget)screenStack.peek();

                // This only refreshes the clip fields used by paint and paintUpTo; the uncovered
                // widget keeps the size and position it got when it was laid out.
                computeLayout(overlayScreen);

                if (shown) {
                    overlayScreen.setVisible(true);
                }

                if (focused) {
                    overlayScreen.setFocused(true);
                }
            } else {
                overlayScreen = null;

                if (currentScreen != null) {
                    computeLayout(currentScreen);

                    if (shown) {
                        currentScreen.setVisible(true);
                    }

                    if (focused) {
                        currentScreen.setFocused(true);
                    }
                }
            }
        }

        requestRepaint();
    }

    // Asynchronous, multiple repaints coalesce into one
    public final void requestRepaint() {
        synchronized (repaintLock) {
            // Marks a full repaint; several requests before the next paint still produce one paint
            // pass.
            if (focused && laidOut && repaintEnabled) {
                repaintTarget = this;
                canvas.repaint();
            }
        }
    }

    // Repaints only the given component if possible, otherwise the whole screen
    protected final void repaintScreen(Widget c) {
        synchronized (repaintLock) {
            // A single widget may be repainted alone when it is shown, when no overlay exists, or
            // when it is the overlay itself; anything else falls back to a full repaint.
            if (c.shown || overlayScreen == null || c == overlayScreen) {
                if (repaintTarget == null) {
                    if (focused && laidOut && repaintEnabled) {
                        repaintTarget = c;

                        canvas.repaint();
                    }

                } else if (repaintTarget == c) {
                    canvas.repaint();
                } else {
                    requestRepaint();
                }
            } else {
                requestRepaint();
            }
        }
    }

    /**
     * Paints only the widget c. The keyboard is painted directly. Without an overlay, drawing is
     * clipped to the current screen's area, and a Panel is asked to find c among its children.
     * With an overlay, the whole screen is the clip.
     */
    protected final void paintUpTo(Graphics g, Widget c) {
        if (c == keyboard) {
            keyboard.paint(g, false);

        } else if (overlayScreen == null) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);

            if (c == currentScreen) {
                currentScreen.paint(g, false);
            } else if (currentScreen instanceof Panel) {
                ((Panel)currentScreen).paintUpTo(g, c);
            }

        } else {
            g.setClip(left, top, width, height);

            if (c == overlayScreen) {
                overlayScreen.paint(g, false);
            } else if (overlayScreen instanceof Panel) {
                ((Panel)overlayScreen).paintUpTo(g, c);
            }
        }

        if (debugGrid) {
            paintDebugGrid(g);
        }
    }

    public final void paint(Graphics g, boolean vp) {
        synchronized (lock) {
            // The target is read and cleared under lock, so a request that arrives during this
            // paint sets a new target for the next pass.
            Widget target = repaintTarget;
            repaintTarget = null;
            // Partial path: only the target widget is repainted, then the status box again so it
            // stays on top.
            if (target != null && target != this) {
                paintUpTo(g, target);

                if (statusVisible && statusText != null) {
                    paintStatus(g);
                }

                return;
            }

            // Full path, back to front: background, keyboard or soft keys, the current screen with
            // its title, and the covered overlays. The overlay image comes next, then the top
            // overlay, and the status box last.
            paintContent(g);

            if (keyboardOpen) {
                keyboard.paint(g, vp);
            } else {
                paintCommands(g, vp);
            }

            g.setClip(left, top, width, height);

            if (currentScreen != null) {
                if (currentScreen.title != null) {
                    paintTopBar(g, currentScreen.title);
                }

                currentScreen.paint(g, true);
            }

            if (overlayScreen != null) {
                Stack s = screenStack;
                Graphics og = g;

                if (s.size() > 0) {
                    // Skip the top of the screen stack
                    for (int i = 0; i < s.size() - 1; i++) {
                        Widget c = (Widget)s.elementAt(i);

                        og.setClip(left, top, width, height);

                        if (c.title != null) {
                            paintTopBar(og, c.title);
                        }

                        c.paint(og, true);
                    }
                }

                // Limits the overlay image and the top overlay to clipHeight rows from the top, so
                // the soft key bar or keyboard below stays uncovered.
                og.setClip(left, top, clipWidth, clipHeight);

                drawPanel(og, ThemeLoader.overlayImage, left, top, width, height);

                if (overlayScreen != null) {
                    if (overlayScreen.title != null) {
                        paintTopBar(og, overlayScreen.title);
                    }

                    overlayScreen.paint(og, true);
                }
            }

            if (statusVisible && statusText != null) {
                paintStatus(g);
            }
        }

        if (debugGrid) {
            paintDebugGrid(g);
        }

        g.setClip(left, top, width, height);
    }

    protected final void paintContent(Graphics g) {
        // The background image is centred on the screen; without one, the screen is filled with
        // the theme colour.
        if (ThemeLoader.backgroundImage != null) {
            g.drawImage(ThemeLoader.backgroundImage, left + width / 2, top + height / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
        } else {
            g.setColor(ThemeLoader.backgroundColor);
            g.fillRect(left, top, width, height);
        }
    }

    /**
     * Fills the title bar and tiles its image width/imageWidth + 1 times, so a partial last tile
     * covers the rest. For example, a width of 240 with a 50-pixel image draws 5 tiles covering
     * 250. An image at least as tall as the bar is aligned to the bar's bottom; a shorter one is
     * aligned to the top. The title is centred above the separator line on the bar's last row.
     */
    private void paintTopBar(Graphics g, String content) {
        g.setClip(left, top, width, height);

        g.setFont(mediumBoldFont);
        g.setColor(ThemeLoader.titleBarColor);
        g.fillRect(left, top, width, titleBarHeight);

        int imageWidth, imageHeight;

        if (ThemeLoader.titleBarImage != null) {
            imageWidth = ThemeLoader.titleBarImage.getWidth();
            imageHeight = ThemeLoader.titleBarImage.getHeight();

            if (imageHeight >= titleBarHeight) { // wallpaper is full, vert-align at bottom
                for (int i = 0; i < width / ThemeLoader.titleBarImage.getWidth() + 1; i++) {
                    g.drawRegion(ThemeLoader.titleBarImage, 0, 0, imageWidth, imageHeight, 0,
                                 i * imageWidth, top + titleBarHeight,
                                 Graphics.BOTTOM | Graphics.LEFT);
                }
            } else { // wallpaper is shorter than bar, vert-align at top
                for (int i = 0; i < width / ThemeLoader.titleBarImage.getWidth() + 1; i++) {
                    g.drawRegion(ThemeLoader.titleBarImage, 0, 0, imageWidth, imageHeight, 0,
                                 i * imageWidth, 0,
                                 Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        g.setColor(ThemeLoader.titleTextColor);
        g.drawString(content, left + width / 2, top + titleBarHeight - 1,
                     Graphics.BOTTOM | Graphics.HCENTER);

        g.setColor(ThemeLoader.titleLineColor);
        g.drawLine(left, top + titleBarHeight - 1, left + width,
                   top + titleBarHeight - 1);
    }

    /**
     * Draws a box in the top-right corner sized to the text: 4 pixels taller than the small font,
     * and text width + 8 + 4 + 4 wide. For example, 60-pixel text gives a 76-pixel box at x =
     * width - 76, with the text starting 8 pixels inside it.
     */
    private void paintStatus(Graphics g) {
        g.setClip(0, 0, width, height);

        int padding = 4;
        int height = smallFont.getHeight() + padding;
        int width = smallFont.stringWidth(statusText) + 8 + padding + padding;

        drawPanel(g, ThemeLoader.statusPanelImage, this.width - width, 0, width, height);

        g.setColor(ThemeLoader.statusTextColor);
        g.setFont(smallFont);
        g.drawString(statusText, this.width - width + 8, 2,
                        Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The left label follows the enabled menu items: none gives no label, one gives that item's
     * own label, and more give the Options label. keyPressed counts the items the same way, so the
     * key always does what the label says.
     */
    public final void paintCommands(Graphics g, boolean vp) {
        String leftLabel, rightLabel;
        int nItems;
        MenuItem leftCmd;

        g.setClip(left, top, width, height);

        nItems = 0;
        leftCmd = null;
        leftLabel = null;
        rightLabel = null;

        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem cmd;

            cmd = (MenuItem)menuItems.elementAt(i);

            if (cmd.enabled) {
                nItems++;
                leftCmd = cmd;
            }
        }

        if (nItems > 0) {
            if (nItems == 1) {
                leftLabel = leftCmd.label;
            } else {
                leftLabel = optionsLabel;
            }
        }

        if (rightCommand != null) {
            rightLabel = rightCommand.label;
        }

        paintSoftKeys(g, leftLabel, rightLabel);
    }

    /**
     * Draws the bar in the softKeyHeight rows ending at contentBottom, clipped to that band. Tiles
     * of the bar image are cut to the bar height. The left and right button panels are each
     * buttonWidth wide. Labels align to the left and right edges, and the clock text is centred
     * between them.
     */
    public final void paintSoftKeys(Graphics g, String leftLabel,
                                    String rightLabel) {
        g.setClip(left, contentBottom - softKeyHeight, width, softKeyHeight);

        g.setColor(ThemeLoader.softKeyBarColor);
        g.fillRect(left, contentBottom - softKeyHeight, width, softKeyHeight);

        if (ThemeLoader.softKeyBarImage != null) {
            int imageWidth = ThemeLoader.softKeyBarImage.getWidth();
            int imageHeight = ThemeLoader.softKeyBarImage.getHeight();
            imageHeight = imageHeight > softKeyHeight ? softKeyHeight : imageHeight;
            for (int i = 0; i < width / ThemeLoader.softKeyBarImage.getWidth() + 1; i++) {
                g.drawRegion(ThemeLoader.softKeyBarImage, 0, 0, imageWidth, imageHeight, 0,
                             i * imageWidth, contentBottom - softKeyHeight,
                             Graphics.TOP | Graphics.LEFT);
            }
        }

        if (ThemeLoader.leftSoftKeyImage != null)
            drawPanel(g, ThemeLoader.leftSoftKeyImage, left, contentBottom - softKeyHeight,
                         padding * 0 + buttonWidth, softKeyHeight);

        if (ThemeLoader.rightSoftKeyImage != null)
            drawPanel(g, ThemeLoader.rightSoftKeyImage, rightEdge - buttonWidth,
                         contentBottom - softKeyHeight,
                         buttonWidth, softKeyHeight);

        g.setColor(ThemeLoader.softKeyLineColor);
        g.drawLine(left, contentBottom - softKeyHeight, rightEdge,
                   contentBottom - softKeyHeight);

        g.setColor(ThemeLoader.softKeyTextColor);
        g.setFont(bodyBoldFont);

        if (leftLabel != null) {
            g.drawString(leftLabel, left + 2, contentBottom - 1,
                            Graphics.BOTTOM | Graphics.LEFT);
        }

        if (rightLabel != null) {
            g.drawString(rightLabel, rightEdge - 2,
                            contentBottom - 1,
                            Graphics.BOTTOM | Graphics.RIGHT);
        }

        g.setColor(ThemeLoader.softKeyTitleColor);

        g.setFont(smallBoldFont);
        g.drawString(clockText, left + width / 2, contentBottom,
                        Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Draws lines at one, two and three quarters of contentBottom, coloured green, blue and red by
     * i % 3; for example, contentBottom 300 gives rows 75, 150 and 225.
     */
    private void paintDebugGrid(Graphics g) {
        g.setClip(0, 0, width, height);

        int step = contentBottom / 4;

        for (int i = 1; i < 4; i++) {
            switch (i % 3) {
            case 1:
                g.setColor(0x00ff00);
                break;
            case 2:
                g.setColor(0x0000ff);
                break;
            default:
                g.setColor(0xff0000);
                break;
            }
            g.drawLine(0, i * step, rightEdge, i * step);
        }
    }

    // =========================================================================
    // Input Handling
    // =========================================================================
    protected final boolean keyReleased(int k) {
        lastInputTime = System.currentTimeMillis();
        keyRepeater.cancel();

        return false;
    }

    /**
     * Offers the key in order to the overlay, the input handler, and then the current screen, the
     * last only when no overlay covers it. The first that returns true ends dispatch; otherwise
     * the soft key codes are handled here.
     */
    protected final boolean keyPressed(int k) {
        lastInputTime = System.currentTimeMillis();

        // A letter key ('A'..'z') switches the text input out of its initial mode
        if (KeyTextInput.mode == 0 && k >= 65 && k <= 122) {
            KeyTextInput.mode = 1;

        }

        if (overlayScreen != null) {
            if (overlayScreen.keyPressed(k)) {
                return true;
            }

        }

        if (inputHandler != null) {
            if (inputHandler.handleKey(k)) {
                return true;
            }
        }

        if (currentScreen != null && overlayScreen == null) {
            if (currentScreen.keyPressed(k)) {
                return true;
            }
        }

        // Reached only when no widget consumed the key; the soft key branches return false even
        // after running a command.
        switch (k) {
        case -6: // left menu
        	{
	            int nItems;
	            MenuItem leftCmd;
	
	            nItems = 0;
	            leftCmd = null;
	
	            for (int i = 0; i < menuItems.size(); i++) {
	                MenuItem cmd;
	
	                cmd = (MenuItem)menuItems.elementAt(i);
	
	                if (cmd.enabled) {
	                    nItems++;
	                    leftCmd = cmd;
	                }
	            }
	
	            if (nItems > 1) {
	                // With several enabled items the command menu opens over them; with exactly
	                // one, that command runs at once.
	                commandMenu.showItems(menuItems, 0, -1);
	
	            } else if (nItems == 1) {
	                CommandMenu.runCommand(leftCmd);
	            }
	            return false;
        	}

        // When rightCommand is null, this case falls through to the final return false.
        case -7:
            // right menu
            if (rightCommand != null) {
                CommandMenu.runCommand(rightCommand);
                return false;
            }
        }

        return false;
    }

    /**
     * Same order as keyPressed, but the input handler is asked through handleEvent, and there is
     * no soft key handling.
     */
    protected final boolean keyRepeated(int k) {
        if (overlayScreen != null && overlayScreen.keyRepeated(k)) {
            return true;
        } else if (inputHandler != null && inputHandler.handleEvent(this, k)) {
            return true;
        } else if (currentScreen != null && overlayScreen == null && currentScreen.keyRepeated(k)) {
            return true;
        }

        return false;
    }

    protected final boolean pointerPressed(int x, int y) {
        lastInputTime = System.currentTimeMillis();

        // Each new press clears the pointer target, so releases and drags go back through normal
        // routing until a widget sets it again.
        pointerTarget = null;

        // A press below contentBottom goes to the open keyboard; presses on the soft key bar still
        // reach the screens, since the soft keys act only on release.
        if (y > contentBottom && keyboardOpen) {
            return keyboard.pointerPressed(x, y);
        } else if (overlayScreen != null) {
            return overlayScreen.pointerPressed(x, y);
        } else if (currentScreen != null) {
            return currentScreen.pointerPressed(x, y);
        }

        return false;
    }

    protected final boolean pointerReleased(int x, int y) {
        lastInputTime = System.currentTimeMillis();

        // A widget that took the pointer with pointerTarget gets the release wherever it lands.
        if (pointerTarget != null) {
            return pointerTarget.pointerReleased(x, y);
        } else if (y > contentBottom && keyboardOpen) {
            return keyboard.pointerReleased(x, y);
        } else if (y > contentBottom - softKeyHeight) {
            if (x < this.left + buttonWidth) {
                return keyPressed(-6);
            } else if (x > rightEdge - buttonWidth) {
                return keyPressed(-7);
            }

        } else {
            if (overlayScreen != null) {
                return overlayScreen.pointerReleased(x, y);
            } else if (currentScreen != null) {
                return currentScreen.pointerReleased(x, y);
            }

        }

        return false;
    }

    protected final boolean pointerDragged(int x, int y) {
        lastInputTime = System.currentTimeMillis();

        // Routed like pointerReleased, except that the soft key bar has no drag handling.
        if (pointerTarget != null) {
            return pointerTarget.pointerDragged(x, y);
        } else if (y > contentBottom && keyboardOpen) {
            return keyboard.pointerDragged(x, y);
        } else if (overlayScreen != null) {
            return overlayScreen.pointerDragged(x, y);
        } else if (currentScreen != null) {
            return currentScreen.pointerDragged(x, y);
        }

        return false;
    }

    protected final void buildMenu() {
        // While a CommandMenu is the overlay, the existing items are kept, so the list it shows
        // stays intact. In every other case they are cleared, and the overlay or current screen
        // adds its own.
        if (overlayScreen != null
                && (overlayScreen instanceof CommandMenu)) {
        } else {
            menuItems.removeAllElements();
            rightCommand = null;
        }

        if (overlayScreen != null) {
            if (!(overlayScreen instanceof CommandMenu)) {
                overlayScreen.buildMenu();
            }
        } else if (currentScreen != null) {
            currentScreen.buildMenu();
        }

        super.buildMenu();
    }

    static void closeMenu() {
        commandMenu.close();
    }

    public static ScreenManager getInstance() {
        return screenManager;
    }

    /**
     * Installs the handler that keyPressed and keyRepeated consult after the overlay and before
     * the current screen.
     */
    public final void setTicker(InputHandler t) {
        inputHandler = t;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }


    // =========================================================================
    // Display, messages and hardware
    // =========================================================================

    public static void showDisplay() {
        // Makes the canvas the current displayable of the MIDlet's display.
        canvas.display.setCurrent(canvas);
    }

    public static void showStatus(String s, int timeout) {
        // s must not be null, since toString is called on it.
        screenManager.statusText = s.toString();
        screenManager.statusTimer.timeout = timeout;

        // If a status is already showing, the timer is only told to suppress. Otherwise the flag
        // is raised and the waiting timer thread is woken; notify needs the timer's monitor, hence
        // the synchronized block.
        if (screenManager.statusVisible) {
            screenManager.statusTimer.suppress();
        } else {
            screenManager.statusVisible = true;

            StatusTimer t1 = screenManager.statusTimer;
            try {
                synchronized (t1) {
                    t1.notify();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        screenManager.requestRepaint();
    }

    public static void showMessage(String s) {
        // Shows the text as a tooltip with no action; showAlertAction passes a listener instead.
        tooltip.show(s, null);
        
        screenManager.requestRepaint();
    }

    public static void showAlertAction(String s, ActionListener cl) {
        tooltip.show(s, cl);
        screenManager.requestRepaint();
    }

    public static void clearAlert() {
        tooltip.hide();
    }

    public static void showError(String msg) {
        new ErrorPopup().showText(msg);
    }

    public static void showInfo(String msg) {
        new MessagePopup().showText(msg);
    }
    
    public static void showImageDialog(String msg, Image image) {
        new MessagePopup().show(msg, image);
    }

    public static int askChoice(String s) {
        // Returns whatever the question dialog's showText yields for the user's choice.
        return new QuestionDialog().showText(s);
    }

    // =========================================================================
    // Media Callbacks
    // =========================================================================
    public static void playSound(String url) {
        // Claims the single playing slot under soundLock, and skips the call while another sound
        // plays or the volume is zero or below. playerUpdate releases the slot, as does the catch
        // block on failure.
        synchronized (soundLock) {
            if (playing) {
                return;
            } else if (volume <= 0) {
                return;
            }

            playing = true;
        }

        try {
            // The player is rebuilt only for a new URL. The old one is closed, and the new one is
            // created from the class resource as a WAV stream and realized; repeating the same URL
            // reuses it.
            if (currentSound == null || !url.equals(currentSound)) {
                currentSound = url;

                if (player != null) {
                    player.close();
                }

                InputStream in;

                in = screenManager.getClass().getResourceAsStream(url);
                player = Manager.createPlayer(in, "audio/x-wav");

                player.addPlayerListener(screenManager);
                player.realize();
            }

            VolumeControl v;
            v = (VolumeControl)player.getControl("VolumeControl");

            // The volume is applied on every play, so a change to volume affects even a reused
            // player.
            if (v != null) {
                v.setLevel(volume);
            }

            player.start();

        } catch (Exception e) {
            currentSound = "";
            playing = false;
            e.printStackTrace();
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // End of media, an error or a close all free the playing slot, so the next playSound call
        // may start.
        if (event.equals(PlayerListener.END_OF_MEDIA)
                || event.equals(PlayerListener.ERROR)
                || event.equals(PlayerListener.CLOSED)) {
            synchronized (soundLock) {
                playing = false;
            }
        }
    }

    public static Canvas getCanvas() {
        return canvas;
    }


    public final Widget getCurrentScreen() {
        return currentScreen;
    }

    public final void openUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https")) {
            url = "http://" + url;
        }

        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
            showError(e.toString());
        }
    }

    public final String getClockText() {
        return clockText;
    }

    public static void vibrate(int duration) {
        // Duration in milliseconds, as Display.vibrate and Display.flashBacklight expect.
        display.vibrate(duration);
    }

    public static void flashBacklight(int duration) {
        display.flashBacklight(duration);
    }

    public static void drawFrame(Graphics g, int x,
                                    int y, int w, int h) {
        drawPanel(g, ThemeLoader.frameImage, x, y, w, h);
    }

    // Draws a panel that expands as large as needed by using a nine-patch method.
    public static void drawPanel(Graphics g, Image image, int x,
                                    int y, int w, int h) {
        int intHeight = image.getHeight() / 3; // corner size
        int intWidth = image.getWidth() - intHeight * 2; // middle slice width

        // Skips the whole panel when it lies entirely above the top or below the screen height.
        if (y > screenManager.height || y + h < screenManager.top) {
            return;
        }

        // draw corners (upper-left, upper-right, lower-left, lower-right)
        g.drawRegion(image, 0, 0, intHeight, intHeight, 0, x, y,
                        Graphics.TOP | Graphics.LEFT);
        g.drawRegion(image, intWidth + intHeight, 0, intHeight,
                        intHeight, 0, x + w - intHeight, y,
                        Graphics.TOP | Graphics.LEFT);
        g.drawRegion(image, 0, intHeight * 2, intHeight,
                        intHeight, 0, x, y + h - intHeight,
                        Graphics.TOP | Graphics.LEFT);
        g.drawRegion(image, intWidth + intHeight, intHeight * 2,
                        intHeight, intHeight, 0, x + w - intHeight,
                        y + h - intHeight, Graphics.TOP | Graphics.LEFT);

        // center, limited to the visible screen area
        int drawTop = y + intHeight;
        int h_rem = h - intHeight * 2;

        // If the panel starts above the top, the centre begins at the top and ends where the
        // bottom corner starts. Example: top 0, y -20, h 100 and corner 8 give h_rem = 100 - 0 -
        // 20 - 8 = 72, ending at y + h - 8 = 72.
        if (drawTop < screenManager.top) {
            drawTop = screenManager.top;
            h_rem = h - screenManager.top + y - intHeight;
        }

        // The centre is also cut at the screen height, so rows below it are never drawn.
        if (drawTop + h_rem > screenManager.height) {
            h_rem = screenManager.height - drawTop;
        }

        // Tiles the centre in pieces at most corner-size tall and middle-width wide; the last
        // piece of each row and column is cropped to the space left.
        while (h_rem > 0) {
            int h2 = h_rem > intHeight ? intHeight : h_rem;
            int intX = x + intHeight;
            int w_rem = w - intHeight * 2;

            while (w_rem > 0) {
                int w2 = w_rem > intWidth ? intWidth : w_rem;

                g.drawRegion(image, intHeight, intHeight, w2, h2, 0,
                                intX, drawTop, Graphics.TOP | Graphics.LEFT);

                intX += w2;
                w_rem -= w2;
            }

            // advance down
            drawTop += h2;
            h_rem -= h2;
        }

        // top and bottom sides
        int intX = x + intHeight;
        int w_rem = w - intHeight * 2;

        while (w_rem > 0) {
            int w2 = w_rem > intWidth ? intWidth : w_rem;

            g.drawRegion(image, intHeight, 0, w2, intHeight, 0,
                            intX, y, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(image, intHeight, intHeight * 2, w2, intHeight, 0,
                            intX, y + h - intHeight, Graphics.TOP | Graphics.LEFT);

            intX += w2;
            w_rem -= w2;
        }

        // left and right sides
        int intY = y + intHeight;
        int h_rem2 = h - intHeight * 2;

        while (h_rem2 > 0) {
            int h2 = h_rem2 > intHeight ? intHeight : h_rem2;

            // Side pieces are drawn only when they overlap the screen vertically.
            if (intY + intHeight > screenManager.top && intY < screenManager.height) { // left and right sides if visible
                g.drawRegion(image, 0, intHeight, intHeight, h2, 0, x, intY,
                                Graphics.TOP | Graphics.LEFT);
                g.drawRegion(image, intWidth + intHeight, intHeight, intHeight,
                                h2, 0, x + w - intHeight, intY,
                                Graphics.TOP | Graphics.LEFT);
            }

            intY += h2;
            h_rem2 -= h2;
        }
    }

    /**
     * Package-level accessors for the manager's status flag, calendar and clock text.
     */
    static boolean isStatusVisible(ScreenManager manager) {
        return manager.statusVisible;
    }

    static void hideStatus(ScreenManager manager, boolean visible) {
        manager.statusVisible = false;
    }

    static Calendar getCalendar(ScreenManager manager) {
        return manager.calendar;
    }

    static void setClockText(ScreenManager manager, String text) {
        manager.clockText = text;
    }

}
