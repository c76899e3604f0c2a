/*
 * A modal text prompt. prompt fills the input item, pushes the dialog and blocks its thread in
 * wait() until onCommand pops the dialog and sets closed. It returns the text, or null after
 * Cancel. The layout is anchored to the bottom: resize sizes the field and sets fieldTop, and
 * setPosition moves the panel down so only the bottom fieldTop pixels are covered. Keys go to the
 * field; any touch cancels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//wait for this modal dialog to respond
public final class InputDialog extends Panel implements MenuCommandListener {
  private final MenuItem okButton=new MenuItem(this,Strings.get("shGUICmdOK")),cancelButton=new MenuItem(this,Strings.get("shGUICmdCancel"));
  private InputItem inputField;
  private int fieldTop;
  private boolean cancelled,closed;

  //initialize the prompt screen
  public InputDialog() {
    super(Widget.screenManager);
    inputField=new InputItem(this);
    addCommand(okButton);
    addCommand(cancelButton);
    setDefaultCommand(cancelButton);
    setCommandListener(this);
  }

  protected final void resize(int w,int h) {
    synchronized(Widget.lock) {
      width=w;
      height=h;
      inputField.resize(width-16,height-8);
      // Panel height is the field height plus 16 when the field is taller than 32: height 40 gives
      // 56, height 20 gives 48.
      fieldTop=inputField.height>32?inputField.height+16:48;
      laidOut=true;
    }
  }

  protected final void setPosition(int x,int y) {
    synchronized(Widget.lock) {
      // E.g. height 320 and fieldTop 56 move the panel down by 264.
      y+=height-fieldTop;
      super.setPosition(x,y);
      inputField.setPosition(x+8,y+8);
    }
  }

  protected final void setFocused(boolean b) {
    super.setFocused(b);
    inputField.setFocused(b);
  }

  protected final void setVisible(boolean b) {
    super.setVisible(b);
    inputField.setVisible(b);
  }

  protected final void paintUpTo(Graphics g,Widget target) {
    if(target==inputField)
      inputField.paint(g,false);
  }

  protected final void paint(Graphics g,boolean isChild) {
    // Clip is reset to the whole screen area before the panel and again before the field.
    g.setClip(Widget.screenManager.left,Widget.screenManager.top,Widget.screenManager.width,Widget.screenManager.height);
    if(isChild)
      ScreenManager.drawPanel(g,ThemeLoader.dialogPanelImage,left,top,width,fieldTop);

    g.setClip(Widget.screenManager.left,Widget.screenManager.top,Widget.screenManager.width,Widget.screenManager.height);
    inputField.paint(g,true);
    Widget.screenManager.paintCommands(g,false);
  }

  protected final void buildMenu() {
    inputField.buildMenu();
    super.buildMenu();
  }

  //change the item title and text, then show and wait for it to close
  public final String prompt(String title,String text) {
    inputField.setLabel(title);
    inputField.setText(text);
    Widget.screenManager.pushScreen(this);
    // Must be called from a thread other than the one that delivers onCommand, since it blocks
    // until closed is set there.
    try { synchronized(this) { while(!closed) wait(); } } catch(Exception e) {}
    if(cancelled)
      return null;
    return inputField.getText();
  }

  protected final boolean keyPressed(int key) {
    return inputField.keyPressed(key);
  }

  protected final boolean keyReleased(int key) {
    return inputField.keyReleased(key);
  }

  //close the form on touch, as Cancel does
  protected final boolean pointerPressed(int x,int y) {
    onCommand(cancelButton);
    return true;
  }

  public final void onCommand(MenuItem command) {
    // Any other command, such as OK, leaves cancelled false so the text is returned.
    if(command==cancelButton)
      cancelled=true;
    Widget.screenManager.popScreen(this);
    // Wakes the thread waiting in prompt only after the dialog has been popped.
    synchronized(this) { closed=true; notify(); }
  }
}
