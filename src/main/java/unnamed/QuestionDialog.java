/*
 * A yes/no dialog whose showText blocks the caller until the answer key is pressed. It returns 0
 * for key -6 and 1 for key -7. The caller must run on a thread other than the one that delivers
 * keyPressed, or the wait never ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuestionDialog extends MessagePopup
{
  /**
   * -1 means no answer yet. It is not reset, so a second showText on the same dialog returns the
   * first answer at once.
   */
  private int result = -1;

  public QuestionDialog()
  {
    this.icon = ThemeLoader.questionImage;

    this.soundPath = "/shm/mobile/shgui/res/snd/sndQuestion.wav";
  }

  /**
   * The loop guards against wakeups that arrive before result is set.
   */
  public final int showText(String text) {
    super.showText(text);

    synchronized (this) {
      try {
        while (this.result == -1) wait();
      } catch (Exception ignored) {
      }
    }
    return this.result;
  }

  protected final void paint(Graphics g, boolean clear) {
    super.paint(g, clear);

    Widget.screenManager.paintSoftKeys(g, ScreenManager.yesLabel, ScreenManager.noLabel);
  }

  /**
   * The answer is stored before notifyAll, so the woken caller sees it. All other keys are
   * consumed and ignored.
   */
  protected final boolean keyPressed(int keyCode)
  {
    switch (keyCode)
    {
    case -6:
      this.result = 0;

      dismiss();

      synchronized (this) {
        notifyAll();
      }
      break;
    case -7:
      this.result = 1;

      dismiss();

      synchronized (this) {
        notifyAll();
      }
      break;
    }
    return true;
  }
}
