package unnamed;

import java.io.IOException;

//This class is used to load a theme in the background
final class ThemeLoadThread extends Thread {
  private final String address;

  //create a new instance for loading the specified theme
  ThemeLoadThread(String address) {
    this.address=address;
  }

  //load the theme, falling back to the default one on failure
  public final void run() {
    try {
      // Runs on this background thread, not the caller's.
      ThemeLoader.loadThemeFromUrl(address);
    } catch(Exception e) {
      e.printStackTrace();
      try {
        // If even the default theme fails to load, the error is only printed.
        ThemeLoader.reloadDefaultTheme();
      } catch(IOException e1) { e1.printStackTrace(); }
      ScreenManager.showError(ThemeLoader.getThemeError());
    }
    //hide the pending message
    ScreenManager.clearAlert();
    System.gc();
    // Repainting is turned back on whether the load succeeded or not.
    ScreenManager.repaintEnabled=true;
    if(ScreenManager.getInstance()!=null)
      ScreenManager.getInstance().requestRepaint();
  }
}
