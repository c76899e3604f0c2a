package unnamed;

import shm.mobile.shmessenger.Main;

public final class FileTransferScreen extends ScrollContainer implements CommandListener2 {
   private final MenuItem avatarHideCmd;
   private static final String removeLabel;
   private static final String stopLabel;
   private static final String sizeFormat;

   public FileTransferScreen(Panel parent) {
      super(parent, new VerticalLayout());
      this.avatarHideCmd = new MenuItem(this, Localization.get("imCmdAvatarHide"));
      this.setTitle(Localization.get("fileTransfersTitle"));
      this.addCommand(this.avatarHideCmd);
      this.setCommandListener(this);
   }

   public final ProgressItem addTransfer(String name, int size) {
      ProgressItem node;
      (node = new ProgressItem(this, name + " " + Localization.format(sizeFormat, new String[]{"" + size}))).setMaximum(size);
      MenuItem stopCmd = new MenuItem(node, stopLabel);
      this.addChild(node);
      node.setCommand(stopCmd);
      node.setListener(this);
      Main.screen.indicators.setTransfersActive(true);
      return node;
   }

   public final void onItemChanged(ProgressItem item) {
      item.getLabelItem().label = removeLabel;
      this.requestRepaint();
   }

   public final void commandAction(MenuItem command) {
      if (command == this.avatarHideCmd) {
         MainController.instance.contactList.removeTab(this);
      } else {
         ProgressItem transfer = (ProgressItem)command.getOwner();
         if (command.label.equals(stopLabel)) {
            int result;
            if ((result = ScreenManager.askChoice(Localization.get("fileTransfersStopConfirmation"))) == 0) {
               try {
                  Main.session.cancelTransfer(transfer);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               this.removeChild(transfer);
               if (this.childCount() == 0) {
                  Main.screen.indicators.setTransfersActive(false);
                  MainController.instance.contactList.removeTab(this);
               }
            }
         } else {
            this.removeChild(transfer);
            if (this.childCount() == 0) {
               Main.screen.indicators.setTransfersActive(false);
               MainController.instance.contactList.removeTab(this);
            }
         }

      }
   }

   static {
      removeLabel = Localization.get("srvCmdRemove");
      stopLabel = Localization.get("fileTransfersCmdStop");
      sizeFormat = Localization.get("fileTransfersSize");
   }
}
