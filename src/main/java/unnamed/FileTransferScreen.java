/*
 * Lists file transfers as progress items on a panel that is shown as a tab of the contact list.
 * addTransfer creates one ProgressItem per transfer, and its default command starts out labelled
 * Stop; onTransferEnded relabels that same command to Remove, and onCommand tells the two cases
 * apart only by the label. Removing the last item switches transfers off on the roster controller
 * and removes this panel's tab.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

public final class FileTransferScreen extends ScrollContainer implements MenuCommandListener {
   private final MenuItem hideCommand;
   private static final String removeLabel;
   private static final String stopLabel;
   private static final String sizeFormat;

   public FileTransferScreen(Panel parent) {
      super(parent, new VerticalLayout());
      this.hideCommand = new MenuItem(this, Strings.get("imCmdAvatarHide"));
      this.setTitle(Strings.get("fileTransfersTitle"));
      this.addCommand(this.hideCommand);
      this.setCommandListener(this);
   }

   public final ProgressItem addTransfer(String name, int size) {
      ProgressItem node;
      (node = new ProgressItem(this, name + " " + Strings.format(sizeFormat, new String[]{"" + size}))).setMaximum(size);
      // The command's owner is the new ProgressItem; onCommand relies on this to find the transfer
      // from the command alone.
      MenuItem stopCmd = new MenuItem(node, stopLabel);
      this.addChild(node);
      node.setDefaultCommand(stopCmd);
      node.setCommandListener(this);
      // Called for every new transfer, not only the first one.
      Main.screen.rosterController.setTransfersEnabled(true);
      return node;
   }

   public final void onTransferEnded(ProgressItem item) {
      // Only the label changes. onCommand compares labels, so from now on this command removes the
      // item without asking for confirmation.
      item.getDefaultCommand().label = removeLabel;
      this.requestRepaint();
   }

   public final void onCommand(MenuItem command) {
      if (command == this.hideCommand) {
         MainController.instance.contactList.removeTab(this);
      } else {
         ProgressItem transfer = (ProgressItem)command.getOwner();
         if (command.label.equals(stopLabel)) {
            int result;
            // A choice of 0 is taken as the confirmation; any other answer leaves the transfer
            // running.
            if ((result = ScreenManager.askChoice(Strings.get("fileTransfersStopConfirmation"))) == 0) {
               // If cancelling throws, the error is only printed and the item is still removed
               // from the panel.
               try {
                  Main.session.cancelTransfer(transfer);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               this.removeChild(transfer);
               if (this.childCount() == 0) {
                  Main.screen.rosterController.setTransfersEnabled(false);
                  MainController.instance.contactList.removeTab(this);
               }
            }
         } else {
            this.removeChild(transfer);
            if (this.childCount() == 0) {
               Main.screen.rosterController.setTransfersEnabled(false);
               MainController.instance.contactList.removeTab(this);
            }
         }

      }
   }

   static {
      removeLabel = Strings.get("srvCmdRemove");
      stopLabel = Strings.get("fileTransfersCmdStop");
      sizeFormat = Strings.get("fileTransfersSize");
   }
}
