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
 * 根屏幕：管理当前屏幕、叠加屏幕栈、软键栏、状态消息和音效播放。
 * 只允许创建一个实例。
 */
public final class ScreenManager extends Panel implements PlayerListener {

    // =========================================================================
    // Fields
    // =========================================================================

    /**
     * 标签常量
     */
    public static final String yesLabel = Strings.get("shGUICmdYes"); // 获取“是”字符串
    public static final String noLabel = Strings.get("shGUICmdNo"); // 获取“否”字符串

    /**
     * 边距、音量
     */
    public static int padding = 10;
    public static int volume = 100;

    /**
     * 小号字体：默认
     */
    public static Font smallFont;
    public static Font smallBoldFont;
    public static Font underlinedFont;

    /**
     * 中号字体：加粗
     */
    public static Font mediumBoldFont;

    /**
     * 大号字体：默认
     */
    private static Font largeFont;
    /**
     * 大号字体：加粗
     */
    public static Font largeBoldFont;

    /**
     * 正文字体：
     */
    public static Font bodyFont; 
    /**
     * 正文加粗字体
     */
    public static Font bodyBoldFont;

    
    /**
     * 全局重绘控制：重绘使能标志
     */
    public static boolean repaintEnabled = false;

    /**
     * 调试标志：调试网格
     */
    public static boolean debugGrid = false;
    
    /**
     * 系统忙碌标志：isBusy
     */
    public static boolean hasPointer;

    /**
     * 显示对象
     */
    static Display display;

    /**
     * 指针目标：不为空时，pointerReleased 与 pointerDragged 直接转发给该组件
     */
    static Component2 pointerTarget;

    /**
     * 软键栏高度
     */
    static int titleHeight;
    /**
     * 按钮宽度
     * （随着 UI 布局设定的）
     */
    private static int buttonWidth;

    /**
     * 顶部标题栏高度
     */
    private static int menuBarHeight;

    
    /**
     * 系统默认标签：选项
     */
    private static final String optionsLabel = Strings.get("shGUICmdOptions");

    private static CommandMenu menuHandler;
    private static Tooltip messageManager;
    private static Player player; //播放器实例
    private static boolean playing; //是否正在播放
    /**
     * 音效播放：当前音声资源与锁
     */
    private static String currentSound = ""; //当前音声资源
    private static Object soundLock = new Object();
    private static Object repaintLock = new Object();
    public long lastInputTime = System.currentTimeMillis();
    
    /**
     * 左软键命令列表
     */
    Vector menuItems = new Vector();

    /**
     * 右软键命令
     */
    MenuItem rightCommand;

    DelayedUpdater idleTimer;

    /**
     * 渲染重绘控制
     */
    Component2 repaintTarget = this;

    protected static ScreenCanvas canvas = null;

    /**
     * 状态栏管理
     */
    private boolean statusVisible = false;
    private String statusText = "";
    private String titleText = "";
    private IdleTimer statusThread;

    /** 主布局容器 */
    private Component2 currentScreen;
    private Component2 overlayScreen;

    private int rightEdge;   // updated on layout
    private int contentBottom;   // updated on layout

    private Stack screenStack = new Stack();

    private MIDlet midlet;

    private int clipX, clipY, clipWidth, clipHeight;

    private Calendar calendar = Calendar.getInstance();

    // Font size level: 0 = chosen from screen height, larger values select bigger fonts
    private int fontLevel;

    private TextKeyboard menuPanel;
    private boolean menuOpen;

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
        display = Display.getDisplay(midlet);

        initFonts(0);

        this.midlet = midlet;

        if (canvas != null) {
            throw new RuntimeException("Can't create more instances of class Screen.");
        }

        screenManager = this;
        canvas = new ScreenCanvas(this, display, this);

        menuHandler = new CommandMenu(this);
        KeyTextInput.initKeyTables();

        new TextInputScreen();

        statusThread = new IdleTimer(this);
        statusThread.start();

        idleTimer = new DelayedUpdater(this);
        idleTimer.start();

        messageManager = new Tooltip();

        new ClockThread(this).start();
    }

    private void computeLayout(Component2 c) {
        clipX = left;
        clipY = top;
        clipWidth = width;
        clipHeight = height - titleHeight;

        if (c.title != null) {
            clipY += menuBarHeight;
            clipHeight -= menuBarHeight;
        }

        if (menuOpen) {
            clipHeight -= menuPanel.height;
        }
    }

    protected final void resize(int w, int h) {
        synchronized (lock) {
            left = 0;
            top = 0;
            this.width = w;
            this.height = h;

            rightEdge = left + w;

            if (menuOpen) {
                menuPanel.resize(width, height);
                menuPanel.setPosition(left, height - menuPanel.height);
                contentBottom = top + height - menuPanel.height;
            } else {
                contentBottom = top + height;
            }

            initFonts(fontLevel);

            if (width <= 320 && height <= 320) {
                bodyFont = smallFont;
                bodyBoldFont = smallBoldFont;
            } else {
                bodyFont = largeFont;
                bodyBoldFont = largeBoldFont;
            }

            titleHeight = bodyBoldFont.getHeight() + 2 > 16
                          ? bodyBoldFont.getHeight() + 2
                          : 16;

            buttonWidth = largeBoldFont.stringWidth("OOOOOOOO");

            menuBarHeight = mediumBoldFont.getHeight() + 2;

            if (currentScreen != null) {
                layoutCurrent(currentScreen);
            }

            for (int i = 0; i < screenStack.size(); i++) {
                layoutOverlay((Component2)screenStack.elementAt(i));
            }

            laidOut = true;
        }
    }

    private void layoutOverlay(Component2 c) {
        computeLayout(c);
        c.resize(clipWidth, clipHeight);

        c.setPosition(clipX, clipY);
    }

    private void layoutCurrent(Component2 c) {
        computeLayout(c);
        c.resize(clipWidth, clipHeight);
        c.setPosition(clipX, clipY);
    }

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

    protected final void showMenu(boolean show) {
        if (menuPanel == null) {
            menuPanel = new TextKeyboard();
        }

        menuOpen = show;

        // Redo layout calculations taking into account the presence of the menu
        resize(width, height);

        menuPanel.setFocused(show);
        menuPanel.setVisible(show);

        requestRepaint();
    }

    protected final boolean isMenuOpen() {
        return menuOpen;
    }

    protected final void setFocused(boolean b) {
        synchronized (lock) {
            super.setFocused(b);

            for (int i = 0; i < screenStack.size(); i++) {
                Component2 c;

                c = (Component2)screenStack.elementAt(i);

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
    public final void showScreen(Component2 c) {
        synchronized (lock) {
            if (currentScreen != null) {
                currentScreen.setVisible(false);
                currentScreen.setFocused(false);
            }

            if (menuHandler.isAdded()) {
                menuHandler.updateScroll();
            }

            currentScreen = c;

            if (currentScreen != null) {
                if (laidOut) {
                    layoutCurrent(currentScreen);
                }

                clearMenu();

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

    public final void pushScreen(Component2 c) {
        synchronized (lock) {
            if (c == null) {
                throw new NullPointerException();
            }

            if (currentScreen != null && currentScreen.shown) {
                currentScreen.setVisible(false);
            }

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

            if (shown) {
                overlayScreen.setVisible(true);
            }
        }

        requestRepaint();
    }

    public final void popScreen(Component2 c) {
        synchronized (lock) {
            screenStack.removeElement(c);
            c.setVisible(false);
            c.setFocused(false);

            if (screenStack.size() > 0) {
                overlayScreen = (Component2)screenStack.peek();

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
            if (focused && laidOut && repaintEnabled) {
                repaintTarget = this;
                canvas.repaint();
            }
        }
    }

    // Repaints only the given component if possible, otherwise the whole screen
    protected final void repaintScreen(Component2 c) {
        synchronized (repaintLock) {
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

    protected final void paintUpTo(Graphics g, Component2 c) {
        if (c == menuPanel) {
            menuPanel.paint(g, false);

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
            Component2 target = repaintTarget;
            repaintTarget = null;
            if (target != null && target != this) {
                paintUpTo(g, target);

                if (statusVisible && statusText != null) {
                    paintStatus(g);
                }

                return;
            }

            paintContent(g);

            if (menuOpen) {
                menuPanel.paint(g, vp);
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
                        Component2 c = (Component2)s.elementAt(i);

                        og.setClip(left, top, width, height);

                        if (c.title != null) {
                            paintTopBar(og, c.title);
                        }

                        c.paint(og, true);
                    }
                }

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
        if (ThemeLoader.backgroundImage != null) {
            g.drawImage(ThemeLoader.backgroundImage, left + width / 2, top + height / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
        } else {
            g.setColor(ThemeLoader.backgroundColor);
            g.fillRect(left, top, width, height);
        }
    }

    private void paintTopBar(Graphics g, String content) {
        g.setClip(left, top, width, height);

        g.setFont(mediumBoldFont);
        g.setColor(ThemeLoader.titleBarColor);
        g.fillRect(left, top, width, menuBarHeight);

        int imageWidth, imageHeight;

        if (ThemeLoader.titleBarImage != null) {
            imageWidth = ThemeLoader.titleBarImage.getWidth();
            imageHeight = ThemeLoader.titleBarImage.getHeight();

            if (imageHeight >= menuBarHeight) { // wallpaper is full, vert-align at bottom
                for (int i = 0; i < width / ThemeLoader.titleBarImage.getWidth() + 1; i++) {
                    g.drawRegion(ThemeLoader.titleBarImage, 0, 0, imageWidth, imageHeight, 0,
                                 i * imageWidth, top + menuBarHeight,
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
        g.drawString(content, left + width / 2, top + menuBarHeight - 1,
                     Graphics.BOTTOM | Graphics.HCENTER);

        g.setColor(ThemeLoader.titleLineColor);
        g.drawLine(left, top + menuBarHeight - 1, left + width,
                   top + menuBarHeight - 1);
    }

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

    public final void paintSoftKeys(Graphics g, String leftLabel,
                                    String rightLabel) {
        g.setClip(left, contentBottom - titleHeight, width, titleHeight);

        g.setColor(ThemeLoader.softKeyBarColor);
        g.fillRect(left, contentBottom - titleHeight, width, titleHeight);

        if (ThemeLoader.softKeyBarImage != null) {
            int imageWidth = ThemeLoader.softKeyBarImage.getWidth();
            int imageHeight = ThemeLoader.softKeyBarImage.getHeight();
            imageHeight = imageHeight > titleHeight ? titleHeight : imageHeight;
            for (int i = 0; i < width / ThemeLoader.softKeyBarImage.getWidth() + 1; i++) {
                g.drawRegion(ThemeLoader.softKeyBarImage, 0, 0, imageWidth, imageHeight, 0,
                             i * imageWidth, contentBottom - titleHeight,
                             Graphics.TOP | Graphics.LEFT);
            }
        }

        if (ThemeLoader.leftSoftKeyImage != null)
            drawPanel(g, ThemeLoader.leftSoftKeyImage, left, contentBottom - titleHeight,
                         padding * 0 + buttonWidth, titleHeight);

        if (ThemeLoader.rightSoftKeyImage != null)
            drawPanel(g, ThemeLoader.rightSoftKeyImage, rightEdge - buttonWidth,
                         contentBottom - titleHeight,
                         buttonWidth, titleHeight);

        g.setColor(ThemeLoader.softKeyLineColor);
        g.drawLine(left, contentBottom - titleHeight, rightEdge,
                   contentBottom - titleHeight);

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
        g.drawString(titleText, left + width / 2, contentBottom,
                        Graphics.BOTTOM | Graphics.HCENTER);
    }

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
        idleTimer.cancel();

        return false;
    }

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
	                menuHandler.showItems(menuItems, 0, -1);
	
	            } else if (nItems == 1) {
	                CommandMenu.pushMenu(leftCmd);
	            }
	            return false;
        	}

        case -7:
            // right menu
            if (rightCommand != null) {
                CommandMenu.pushMenu(rightCommand);
                return false;
            }
        }

        return false;
    }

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

        pointerTarget = null;

        if (y > contentBottom && menuOpen) {
            return menuPanel.pointerPressed(x, y);
        } else if (overlayScreen != null) {
            return overlayScreen.pointerPressed(x, y);
        } else if (currentScreen != null) {
            return currentScreen.pointerPressed(x, y);
        }

        return false;
    }

    protected final boolean pointerReleased(int x, int y) {
        lastInputTime = System.currentTimeMillis();

        if (pointerTarget != null) {
            return pointerTarget.pointerReleased(x, y);
        } else if (y > contentBottom && menuOpen) {
            return menuPanel.pointerReleased(x, y);
        } else if (y > contentBottom - titleHeight) {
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

        if (pointerTarget != null) {
            return pointerTarget.pointerDragged(x, y);
        } else if (y > contentBottom && menuOpen) {
            return menuPanel.pointerDragged(x, y);
        } else if (overlayScreen != null) {
            return overlayScreen.pointerDragged(x, y);
        } else if (currentScreen != null) {
            return currentScreen.pointerDragged(x, y);
        }

        return false;
    }

    protected final void clearMenu() {
        if (overlayScreen != null
                && (overlayScreen instanceof CommandMenu)) {
        } else {
            menuItems.removeAllElements();
            rightCommand = null;
        }

        if (overlayScreen != null) {
            if (!(overlayScreen instanceof CommandMenu)) {
                overlayScreen.clearMenu();
            }
        } else if (currentScreen != null) {
            currentScreen.clearMenu();
        }

        super.clearMenu();
    }

    static void closeMenu() {
        menuHandler.updateScroll();
    }

    public static ScreenManager getInstance() {
        return screenManager;
    }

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
    	ScreenCanvas wrapper = canvas; // 获取画布
        wrapper.display.setCurrent(wrapper);
    }

    public static void showStatus(String s, int freeze) {
        screenManager.statusText = s.toString();
        IdleTimer t = screenManager.statusThread;
        int delay = freeze;
        IdleTimer idleTimer  = t;
        idleTimer.timeout = delay;

        if (screenManager.statusVisible) {
            screenManager.statusThread.suppress();
        } else {
            screenManager.statusVisible = true;

            IdleTimer t1 = screenManager.statusThread;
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
        Tooltip tip = messageManager;
        String message = s;
        Tooltip tooltip = tip;
        messageManager.show(message, null);
        
        screenManager.requestRepaint();
    }

    public static void showAlertAction(String s, ActionListener cl) {
        messageManager.show(s, cl);
        screenManager.requestRepaint();
    }

    public static void clearAlert() {
        messageManager.hide();
    }

    public static void showError(String msg) {
        new ErrorSound().showText(msg);
    }

    public static void showInfo(String msg) {
        new MessagePopup().showText(msg);
    }
    
    public static void showImageDialog(String msg, Image image) {
        new MessagePopup().show(msg, image);
    }

    public static int askChoice(String s) {
        return new QuestionDialog().showText(s);
    }

    // =========================================================================
    // Media Callbacks
    // =========================================================================
    public static void playSound(String url) {
        synchronized (soundLock) {
            if (playing) {
                return;
            } else if (volume <= 0) {
                return;
            }

            playing = true;
        }

        try {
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


    public final Component2 getCurrentScreen() {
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

    public final String getTitle() {
        return titleText;
    }

    public static void vibrate(int duration) {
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

        if (drawTop < screenManager.top) {
            drawTop = screenManager.top;
            h_rem = h - screenManager.top + y - intHeight;
        }

        if (drawTop + h_rem > screenManager.height) {
            h_rem = screenManager.height - drawTop;
        }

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

    static boolean isStatusVisible(ScreenManager manager) {
        return manager.statusVisible;
    }

    static void hideStatus(ScreenManager manager, boolean visible) {
        manager.statusVisible = false;
    }

    static Calendar getCalendar(ScreenManager manager) {
        return manager.calendar;
    }

    static void setTitle(ScreenManager manager, String title) {
        manager.titleText = title;
    }

}
