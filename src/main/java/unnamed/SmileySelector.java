package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Popup that displays a scrollable grid of smileys/emoticons for selection.
 * Navigated with arrow keys, number keys or taps. On select the listener's
 * {@code insertSmiley(int)} callback receives the selected index; the panel
 * then closes automatically.
 */
public final class SmileySelector extends Widget {

    private ScreenManager  host;                          // Parent screen manager that owns this panel.

    private static Image[] selectorImages;                // Cached smiley sprite-sheet images, one slot per sheet.
    private ChatWindow     listener;                      // Callback target receiving the selected smiley index.

    private int selected    = 0;                          // Index of the currently highlighted smiley in the grid.
    private int imageIndex;                               // Which sprite-sheet image is currently loaded.
    private int count;                                    // Total number of smileys available on the current sheet.
    private int offsetX;                                  // Horizontal scroll offset of the visible grid region.
    private int offsetY;                                  // Vertical scroll offset of the visible grid region.
    private int panelWidth;                               // Outer width of the selector panel, including padding.
    private int panelHeight;                              // Outer height of the selector panel, including padding.
    private int cellSize;                                 // Size of a single smiley cell in the grid.

    public SmileySelector(ScreenManager host) {
        super(host);
        this.host = host;
        // Each new selector replaces the shared cache, dropping sheets loaded earlier. Valid sheet
        // indexes are 0..5.
        selectorImages = new Image[6];
    }

    protected final void resize(int width, int height) {
        this.width = width;
        this.height = height;
        // Requires the sheet at imageIndex to be loaded. The panel adds a 4 px border on each
        // side, and each column holds 8 cells, so a cell is the sheet height / 8.
        panelWidth = selectorImages[imageIndex].getWidth() + 8;
        panelHeight = selectorImages[imageIndex].getHeight() + 8;
        cellSize = selectorImages[imageIndex].getHeight() / 8;
        laidOut = true;
    }

    protected final void setPosition(int x, int y) {
        if (panelHeight < height) {
            y += height - panelHeight;
        }
        super.setPosition(x, y);
    }

    public final void paint(Graphics graphics, boolean visible) {
        if (!laidOut) {
            return;
        }

        graphics.clipRect(left, top, width, height);

        // The grid is column-major: index / 8 is the column and index % 8 is the row. For example,
        // index 19 with 16 px cells is column 2, row 3, at offset (32, 48).
        int selX = left + offsetX + 4 + selected / 8 * cellSize;
        int selY = top + 4 + offsetY + selected % 8 * cellSize;

        // Auto-scroll so the selected smiley is always visible inside the panel.
        if (selX + 24 > left + width) {
            offsetX -= selX + cellSize + 4 - left - width;
        }
        if (selX - 4 < left) {
            offsetX += left - selX + 4;
        }
        if (selY + 24 > top + height) {
            offsetY -= selY + cellSize + 4 - top - height;
        }
        if (selY - 4 < top) {
            offsetY += top - selY + 4;
        }

        // Recomputed so the frame matches the offsets just adjusted.
        selX = left + offsetX + 4 + selected / 8 * cellSize;
        selY = top + 4 + offsetY + selected % 8 * cellSize;

        ScreenManager.drawPanel(graphics, ThemeLoader.dialogPanelImage, left + offsetX,
                top + offsetY, panelWidth, panelHeight);
        ScreenManager.drawFrame(graphics, selX, selY, cellSize, cellSize);
        graphics.drawImage(selectorImages[imageIndex], left + 4 + offsetX, 
                top + 4 + offsetY, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(ThemeLoader.listItemTextColor);
        host.paintSoftKeys(graphics, Strings.get("shGUICmdSelect"), Strings.get("shGUICmdCancel"));
    }

    protected final boolean keyPressed(int key) {
        switch (key) {
            case -7: {                                   // Cancel soft key.
                close();
                return true;
            }
            case -6:                                     // Soft key.
            case -5:                                     // Fire / directional center.
            case 13:                                     // Enter.
            case Canvas.KEY_NUM5: {                      // Key 5.
                // setListener must have been called before a smiley is chosen.
                listener.insertSmiley(selected);
                close();
                return true;
            }
            case -4:
            case Canvas.KEY_NUM6: {                      // Right / 6 — next column (8 smileys per column).
                selected += 8;
                break;
            }
            case -3:
            case Canvas.KEY_NUM4: {                      // Left / 4 — previous column.
                selected -= 8;
                break;
            }
            case -2:
            case Canvas.KEY_NUM8: {                      // Down / 8 — next smiley in the column.
                selected++;
                break;
            }
            case -1:
            case Canvas.KEY_NUM2: {                      // Up / 2 — previous smiley in the column.
                selected--;
                break;
            }
            default:
                break;
        }
        // Wrapping is on the flat index, not by row or column. For example, moving left from 3
        // gives -5, which becomes 95, and moving right from 90 gives 98, which becomes 0.
        if (selected < 0) {                              // Wrap to the last smiley when moving before the first.
            selected = count - 1;
        }
        if (selected >= count) {                         // Wrap to the first smiley when moving past the last.
            selected = 0;
        }
        requestRepaint();
        // Every key is consumed while the selector is shown.
        return true;
    }

    protected final boolean pointerReleased(int x, int y) {
        int index;

        // The tap is turned into column * 8 + row. Tapping the highlighted cell confirms it like
        // fire, tapping another cell only moves the highlight, and taps that land out of range are
        // ignored.
        if ((index = ((x - left - offsetX - 4) / cellSize << 3) + (y - top - offsetY - 4) / cellSize) == selected) {
            keyPressed(-5);
        } else if (index >= 0 && index < count) {
            selected = index;
        }
        requestRepaint();
        return true;
    }

    public final void showSelector(int index) {
        imageIndex = index;
        // Every sheet is treated as 96 smileys, which is 12 columns of 8.
        count = 96;
        try {
            // Sheets load lazily and are cached. If loading fails it is silently ignored and the
            // slot stays null.
            if (selectorImages[index] == null) {
                selectorImages[index] = Image.createImage(
                        getClass().getResourceAsStream(
                        new StringBuffer("/res/img/r16/smileySelector").append(index).append(".png").toString()));
            }
        } catch (Exception ex) {
        }
        host.pushScreen(this);
    }

    public final void setListener(ChatWindow listener) {
        this.listener = listener;
    }

    private void close() {
        // Clearing laidOut makes paint skip until the next resize, which recalculates the sizes
        // for the sheet then chosen.
        laidOut = false;
        host.popScreen(this);
    }
}
