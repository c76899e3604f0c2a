/*
 * Shows a live camera preview on the shared canvas and lets the user capture a still frame, switch
 * between two cameras, or cancel. start records the screen to return to, opens a player through
 * initCamera, sizes and centres the preview, then starts playback. Capturing runs in a
 * SnapshotThread, and the static accessors at the end of the class expose the private buttons,
 * snapshot fields and captureSnapshot to other classes in the package. Accept hands the bytes and
 * format to the SnapshotListener after stop restores the previous screen, while Back drops them
 * and restarts the preview.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

//This class will allow the user to capture a still image from the device's camera
public final class CameraCapture extends Widget implements MenuCommandListener {
  private static final String backText=Strings.get("shGUICmdBack");
  private static final String waitText=Strings.get("shGUIMsgWait");
  private static final String captureText=Strings.get("shGUICmdCapture");
  private static final String swapText=Strings.get("shGUICmdSwapCameras");
  private static final String cancelText=Strings.get("shGUICmdCancel");
  private static final String acceptText=Strings.get("shGUICmdAccept");
  private CameraCapture instance;
  private MenuItem captureButton=new MenuItem(this,captureText);
  private MenuItem swapButton=new MenuItem(this,swapText);
  private MenuItem cancelButton=new MenuItem(this,cancelText);
  private MenuItem backButton=new MenuItem(this,backText);
  private MenuItem acceptButton=new MenuItem(this,acceptText);
  private VideoControl videoControl;
  private Player player;
  private SnapshotListener callback;
  private ScaledImageView snapshotView;
  private byte[] snapshotData;
  private Image snapshot;
  private int cameraIndex;
  private boolean active=false;
  private Widget previousScreen;
  /**
   * Preview size computed in start and reused by switchCamera, so the second camera fills the same
   * box.
   */
  int displayWidth,displayHeight;
  /**
   * Time of the last camera swap; switchCamera ignores requests made within 3000 ms of it.
   */
  private long lastSwitchTime;
  /**
   * Encoding picked by captureSnapshot, or null if none matched; passed to the callback along with
   * the bytes.
   */
  private String snapshotFormat=null;

  public CameraCapture(String cameraName) {
    super(Widget.screenManager);
    // Always this object; showScreen and getSelf use it.
    instance=this;
    title=cameraName;
    snapshotView=new ScaledImageView(this);
    setDefaultCommand(cancelButton);
    addCommand(captureButton);
    setCommandListener(this);
  }

  //store the new size and mark the screen for repaint
  protected final void resize(int width,int height) {
    this.width=width;
    this.height=height;
    laidOut=true;
  }

  //paint the screen's background
  public final void paint(Graphics g,boolean last) {
    g.setColor(ThemeLoader.imageViewBackgroundColor);
    g.fillRect(left,top,width,height);
  }

  //initialize the camera players
  //init the camera at the specified index
  private boolean initCamera(int index) {
    try {
      try {
        player=Manager.createPlayer("capture://devcam"+index);
      } catch(Exception e) { }
      if(player==null) {
        try {
          player=Manager.createPlayer("capture://image");
        } catch(Exception e) {}
      }
      if(player==null)
        player=Manager.createPlayer("capture://video");
      player.realize();
      // The player is realized first because its VideoControl is only obtainable once realized.
      videoControl=(VideoControl)((Controllable)player).getControl("VideoControl");
      // Draws the video directly onto the application canvas; turning full screen off lets
      // setDisplaySize take effect.
      videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,ScreenManager.getCanvas());
      videoControl.setDisplayFullScreen(false);
      videoControl.setVisible(true);
      return true;
    } catch(Exception e) {
      e.printStackTrace();
      // On failure stop closes the player and returns to the previous screen before the error
      // appears.
      stop();
      ScreenManager.showError("initCamera: "+e.toString());
      return false;
    }
  }

  //show this display synchronously and start the camera player playing
  public final void start(SnapshotListener callback) {
    synchronized(Widget.lock) {
      previousScreen=Widget.screenManager.getCurrentScreen();
      this.callback=callback;
      active=true;
      try {
        this.callback=callback;
        //init the camera
        initCamera(0);
        Widget.screenManager.showScreen(instance);
        // Fits the source into the widget while keeping its aspect ratio: 640x480 on 240x320 gives
        // height 320 and width 320*640/480=426, which is too wide, so 240x180; a zero source
        // height throws and the catch calls stop.
        int imageWidth=videoControl.getSourceWidth();
        int imageHeight=videoControl.getSourceHeight();
        displayHeight=getHeight();
        //calculate scaled image dimensions
        displayWidth=getHeight()*imageWidth/imageHeight;
        if(displayWidth>getWidth()||displayHeight>getHeight()) {
          displayWidth=getWidth();
          displayHeight=getWidth()*imageHeight/imageWidth;
        }
        videoControl.setDisplaySize(displayWidth,displayHeight);
        // Centres the preview; in the example above, x is left+0 and y is top+(320-180)/2, which
        // is top+70.
        videoControl.setDisplayLocation(left+(width-videoControl.getDisplayWidth())/2,top+(height-videoControl.getDisplayHeight())/2);
        videoControl.setVisible(true);
        Widget.screenManager.requestRepaint();
        player.start();
      } catch(Exception e) {
        e.printStackTrace();
        stop();
        active=false;
      }
    }
  }

  //switch the player between the first two cameras
  private void switchCamera() {
    synchronized(Widget.lock) {
      if(!active)
        return;
      // E.g. a swap at t followed by another at t+2000 ms does nothing.
      if(lastSwitchTime+3000>System.currentTimeMillis())
        return;
      try {
        try {
          player.close();
        } catch(Exception e) {}
        // Polls every 100 ms until the old player reports CLOSED before the other camera is
        // opened.
        while(player.getState()!=Player.CLOSED)
          Thread.sleep(100);
        player=null;
        videoControl=null;
        System.gc();
        lastSwitchTime=System.currentTimeMillis();
        // Toggles between cameras 0 and 1; the first swap goes from 0 to 1.
        cameraIndex=cameraIndex==1?0:1;
        initCamera(cameraIndex);
        player.start();
        // Reapplies the size from start, since the new VideoControl starts unsized.
        videoControl.setDisplaySize(displayWidth,displayHeight);
        videoControl.setDisplayLocation(left+(width-videoControl.getDisplayWidth())/2,top+(height-videoControl.getDisplayHeight())/2);
        videoControl.setVisible(true);
        return;
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  }

  //take a snapshot from the camera
  private byte[] captureSnapshot() throws javax.microedition.media.MediaException {
    synchronized(Widget.lock) {
      byte[] buffer=null;
      // Without the encodings property no capture is attempted and null is returned.
      String encodings=System.getProperty("video.snapshot.encodings");
      if(encodings==null)
        return null;
      encodings=encodings.toLowerCase();
      snapshotFormat=null;
      // Substring match with jpeg preferred over png, gif and bmp in that order.
      if(encodings.indexOf("jpeg")!=-1)
        snapshotFormat="jpeg";
      else if(encodings.indexOf("png")!=-1)
        snapshotFormat="png";
      else if(encodings.indexOf("gif")!=-1)
        snapshotFormat="gif";
      else if(encodings.indexOf("bmp")!=-1)
        snapshotFormat="bmp";
      try {
        // Up to four attempts from most to least specific; with jpeg these are
        // "encoding=jpeg&width=320&height=240", "encoding=jpeg", "width=320&height=240", then "",
        // whose MediaException is the only one thrown to the caller.
        buffer=videoControl.getSnapshot((snapshotFormat!=null?"encoding="+snapshotFormat+"&":"")+"width=320&height=240");
      } catch(Throwable e) { e.printStackTrace(); }
      if(buffer==null) {
        try {
          buffer=videoControl.getSnapshot((snapshotFormat!=null?"encoding="+snapshotFormat:""));
        } catch(Throwable e) { e.printStackTrace(); }
      }
      if(buffer==null) {
        try {
          buffer=videoControl.getSnapshot("width=320&height=240");
        } catch(Throwable e) { e.printStackTrace(); }
      }
      if(buffer==null)
        buffer=videoControl.getSnapshot("");
      return buffer;
    }
  }

  //stop the camera player and return to the previous screen
  public final void stop() {
    // Cleared first so switchCamera ignores requests while the camera shuts down.
    active=false;
    if(player!=null) {
      try { player.close(); } catch(Exception e) {}
      System.gc();
    }
    // previousScreen is null until start has run, so then the current screen stays.
    if(previousScreen!=null)
      Widget.screenManager.showScreen(previousScreen);
  }

  //capture a frame in a new instance of SnapshotThread
  private void submit() {
    // Capture runs on its own thread so the key or command handler returns at once.
    new SnapshotThread(this).start();
  }

  //manage key presses
  public final boolean keyPressed(int key) {
    switch(key) {
      // Keys -5 and 13 capture and star swaps cameras; returning true marks the key as consumed.
      case(-5):
      case 13:
        submit();
        return true;
      case Canvas.KEY_STAR:
        switchCamera();
        return true;
    }
    return false;
  }

  public final void onCommand(MenuItem command) {
    //close camera capture view
    if(command.equals(cancelButton)) {
      // The snapshot is discarded before leaving, so the callback is never called.
      snapshotData=null;
      snapshot=null;
      stop();
    }
    //get this frame
    else if(command.equals(captureButton)) {
      submit();
    }
    //swap the current camera
    else if(command.equals(swapButton)) {
      switchCamera();
    }
    //discard the frame and resume the preview
    else if(command.equals(backButton)) {
      // Returns to the preview screen and frees the rejected frame before restarting playback.
      Widget.screenManager.showScreen(instance);
      snapshotData=null;
      snapshot=null;
      System.gc();
      try {
        player.start();
        videoControl.setVisible(true);
      } catch(Exception e) {
        e.printStackTrace();
        stop();
        ScreenManager.showError(e.toString());
      }
    }
    //hand the captured frame to the callback
    else if(command.equals(acceptButton)) {
      snapshot=null;
      // stop runs first so the previous screen is showing when the callback receives the data; the
      // reference is cleared afterwards.
      stop();
      callback.receive(snapshotData,snapshotFormat);
      snapshotData=null;
    }
  }

  /**
   * Static accessors expose this instance's private fields to other classes in the package.
   */
  static MenuItem getAcceptButton(CameraCapture camera) {
    return camera.acceptButton;
  }

  static MenuItem getBackButton(CameraCapture camera) {
    return camera.backButton;
  }

  static CameraCapture getSelf(CameraCapture camera) {
    return camera.instance;
  }

  static void setSnapshot(CameraCapture camera,Image image) {
    camera.snapshot=image;
  }

  static byte[] getSnapshotData(CameraCapture camera) {
    return camera.snapshotData;
  }

  static Image getSnapshot(CameraCapture camera) {
    return camera.snapshot;
  }

  static String getWaitText() {
    return waitText;
  }

  static byte[] captureFrom(CameraCapture camera) throws javax.microedition.media.MediaException {
    return camera.captureSnapshot();
  }

  static void setSnapshotData(CameraCapture camera,byte[] imageData) {
    camera.snapshotData=imageData;
  }

  static VideoControl getVideoControl(CameraCapture camera) {
    return camera.videoControl;
  }

  static Player getPlayer(CameraCapture camera) {
    return camera.player;
  }

  static ScaledImageView getSnapshotView(CameraCapture camera) {
    return camera.snapshotView;
  }
}
