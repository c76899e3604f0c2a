package unnamed;

import javax.microedition.lcdui.Graphics;

//wait for this modal dialog to respond
public final class InputDialog extends Panel implements CommandListener2 {
  private final MenuItem okButton=new MenuItem(this,Strings.get("shGUICmdOK")),cancelButton=new MenuItem(this,Strings.get("shGUICmdCancel"));
  private InputItem inputField;
  private int fieldTop;
  private boolean cancelled;

  //initialize the prompt screen
  public InputDialog() {
    super(Display2.display);
    inputField=new InputItem(this);
    addCommand(okButton);
    addCommand(cancelButton);
    setDefaultCommand(cancelButton);
    setCommandListener(this);
  }

  protected final void setSize(int w,int h) {
    synchronized(Display2.lock) {
      width=w;
      height=h;
      inputField.setSize(width-16,height-8);
      fieldTop=inputField.height>32?inputField.height+16:48;
      dirty=true;
    }
  }

  protected final void setPosition(int x,int y) {
    synchronized(Display2.lock) {
      y+=height-fieldTop;
      super.setPosition(x,y);
      inputField.setPosition(x+8,y+8);
    }
  }

  protected final void setFocused(boolean b) {
    super.setFocused(b);
    inputField.setFocused(b);
  }

  protected final void setShown(boolean b) {
    super.setShown(b);
    inputField.setShown(b);
  }

  protected final void paintUpTo(Graphics g,Display2 target) {
    if(target==inputField)
      inputField.paint(g,false);
  }

  protected final void paint(Graphics g,boolean isChild) {
    g.setClip(((Display2)Display2.display).left,((Display2)Display2.display).top,((Display2)Display2.display).width,((Display2)Display2.display).height);
    if(isChild)
      ScreenManager.drawPanel(g,ThemeLoader.dialogBackground,left,top,width,fieldTop);

    g.setClip(((Display2)Display2.display).left,((Display2)Display2.display).top,((Display2)Display2.display).width,((Display2)Display2.display).height);
    inputField.paint(g,true);
    Display2.display.paintOwner(g,false);
  }

  protected final void reset() {
    inputField.reset();
    super.reset();
  }

  //change the item title and text, then show and wait for it to close
  public final String prompt(String title,String text) {
    inputField.setTitle(title);
    inputField.setText(text);
    Display2.display.pushScreen(this);
    try { synchronized(this) { wait(); } } catch(Exception e) {}
    if(cancelled)
      return null;
    return inputField.getText();
  }

  protected final boolean handleKey(int key) {
    return inputField.handleKey(key);
  }

  protected final boolean handleKeyRelease(int key) {
    return inputField.handleKeyRelease(key);
  }

  //close the form on touch
  protected final boolean onPointerPressed(int x,int y) {
    Display2.display.popScreen(this);
    return true;
  }

  public final void onCommand(MenuItem command) {
    if(command==cancelButton)
      cancelled=true;
    Display2.display.popScreen(this);
    synchronized(this) { notify(); }
  }
}
