package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import shm.mobile.shmessenger.Main;

public final class MainController implements ContactListener,MenuCommandListener {
  public static final String sendFileErrorText=Strings.get("mainErrSendFile");
  public static final String signingInText=Strings.get("msgSigningIn");
  public static final String reconnectingText=Strings.get("msgReconnecting");
  public static final String authenticatingText=Strings.get("msgAuthenticating");
  public static final String loggedOutErrorText=Strings.get("mainLoggedOutErr");
  public static final String requestReceivedText=Strings.get("addRequestReceived");
  public static final String requestSentText=Strings.get("addRequestSend");
  public static final String requestRejectedText=Strings.get("addRequestRejected");
  public static final String savingThemesText=Strings.get("themesSaving");
  public static final String applyingThemesText=Strings.get("themesApplying");
  private static String fetchingThemesText=Strings.get("themesFetching");
  private static String confirmExitText=Strings.get("mainConfirmExit");
  public static final String themeErrorText=Strings.get("shGUIMsgThemeErr");
  public static final String featureNotSupportedText=Strings.get("errFeatureNotSupported");
  public static final String buzzText=Strings.get("msgBuzz");
  public static final String messageText=Strings.get("msgMessage");
  public static final String confMessageText=Strings.get("msgConfMessage");
  public static final String confRequestText=Strings.get("msgConfRequest");
  public static final String confDeclinedText=Strings.get("msgConfDeclined");
  public static final String ignoreDuplicateText=Strings.get("errIgnoreDuplicate");
  public static final String ignoredInListText=Strings.get("errIgnoredInList");

  public static MainController instance;
  public TabPanel contactList;
  public BuddyListScreen rosterController;
  public FileTransferScreen transferScreen;
  private StatusScreen statusScreen;
  public ConnectScreen connectScreen;
  private GroupMessageForm groupMessageForm;
  private SettingsForm settingsForm;
  private OpenChatScreen openChatScreen;
  public MoveBuddyScreen moveBuddyScreen;
  private CreateGroupScreen createGroupScreen;
  private ThemeListScreen themeListScreen;
  private IgnoreListScreen ignoreListScreen;
  public ContactSearchScreen searchScreen;
  public ScreenManager display;
  static MenuItem exitButton;
  static MenuItem settingsButton;
  static Image[][] statusIcons=new Image[6][4];

  //main app controller
  //create the screen manager, load the status icons and build the screens
  private MainController(int fontSize) {
    // Set before the screens are built, so instance is non-null while their constructors run.
    instance=this;
    display=new ScreenManager(Main.instance);
    display.setFontSize(fontSize);
    ScreenManager.showDisplay();
    try {
      // statusIcons.getClass() only supplies a Class for loading the resource. The pack holds 24
      // images read row by row, 4 per row; on a read error the rest stay null and the stream is
      // not closed.
      InputStream is=statusIcons.getClass().getResourceAsStream("/res/img/r16/statusIcons.pak");
      RecordStoreIO ds=new RecordStoreIO(is);
      for(int i=0; i<6; i++)
        for(int j=0; j<4; j++)
          statusIcons[i][j]=ds.readImage();
      is.close();
    } catch(Exception e) { e.printStackTrace(); }
    exitButton=new MenuItem(display,Strings.get("mainCmdExit"));
    settingsButton=new MenuItem(display,Strings.get("mainCmdSettings"));
    display.setCommandListener(this);
    connectScreen=new ConnectScreen(display);
    settingsForm=new SettingsForm(display);
    moveBuddyScreen=new MoveBuddyScreen(display);
    statusScreen=new StatusScreen(display);
    themeListScreen=new ThemeListScreen(display);
    //the tabbed screen holding the roster and the chats
    contactList=new TabPanel(display);
    contactList.setPaddingX(0);
    contactList.setPaddingY(2);
    rosterController=new BuddyListScreen(this,contactList);
    searchScreen=new ContactSearchScreen(display);
    transferScreen=new FileTransferScreen(contactList);
    // The roster is always tab 0, so the tab loops below start at 1 to skip it.
    contactList.addTab(rosterController);
  }

  //create the single instance if needed
  public static void init(int fontSize) {
    // Later calls do nothing, so their fontSize is ignored.
    if(instance==null)
      instance=new MainController(fontSize);
  }

  //go to the buddy list
  public final void showRoster() {
    contactList.setSelectedTab(rosterController);
  }

  //show the status screen
  public final void showStatusScreen() {
    display.showScreen(statusScreen);
  }

  //show the connect screen
  public final void showConnectScreen() {
    display.showScreen(connectScreen);
  }

  //show the current list of contacts
  public final void showContactList() {
    display.showScreen(contactList);
  }

  //show dialog to add a buddy
  public final void showAddBuddy(Vector accountList,String group,int accountId) {
    AddBuddyForm screen=new AddBuddyForm(display);
    screen.show(accountList,group,accountId);
  }

  //show the list of groups that can be messaged
  public final void showGroupMessage(Vector groupList) {
    // Created on first use and reused afterwards.
    if(groupMessageForm==null)
      groupMessageForm=new GroupMessageForm(display);
    groupMessageForm.setGroups(groupList);
  }

  //show the screen for opening a chat
  public final void showOpenChat() {
    if(openChatScreen==null)
      openChatScreen=new OpenChatScreen(display);
    openChatScreen.show();
  }

  //show the create-group screen
  public final void showCreateGroup() {
    if(createGroupScreen==null)
      createGroupScreen=new CreateGroupScreen(display);
    createGroupScreen.show();
  }

  //show the move-contact screen
  public final void showMoveBuddy() {
    display.showScreen(moveBuddyScreen);
  }

  //show the transfers tab and set focus to it
  public final void showTransfers() {
    // The transfers tab is added only once; later calls just select it.
    if(!contactList.containsTab(transferScreen))
      contactList.addTab(transferScreen);
    contactList.setSelectedTab(transferScreen);
  }

  //show the theme list and request the themes
  public final void showThemes() {
    themeListScreen.clearItems();
    themeListScreen.show();
    ScreenManager.showMessage(fetchingThemesText);
    Main.session.requestThemes();
  }

  //show the search screen
  public final void showSearch() {
    // -1 in place of an account id; chosen contacts come back to contactChosen.
    searchScreen.showSearch(-1,this);
  }

  //show the search screen for the given account with the given listener
  public final void showAccountSearch(int accountId,ContactListener listener) {
    searchScreen.showSearch(accountId,listener);
  }

  //show the ignore list of the specified account
  public final void showIgnoreList(Account account) {
    if(ignoreListScreen==null)
      ignoreListScreen=new IgnoreListScreen(display);
    ignoreListScreen.show(account);
  }

  //apply a new theme from the data specified by the parameters
  public static void applyTheme(final byte[] data,int start,int length) {
    // Only length bytes from start are read.
    ThemeLoader.applyTheme(new ByteArrayInputStream(data,start,length));
  }

  //set whether the input items use canvas input
  public static void setCanvasInput(final boolean enabled) {
    InputItem.useCanvasInput=enabled;
  }

  //update the roster and connect screen once connected
  public final void onConnected() {
    rosterController.enableMenu();
    connectScreen.setConnected();
  }

  //reset the roster, search and connect screens once disconnected
  public final void onDisconnected() {
    rosterController.resetList();
    searchScreen.clearContacts();
    connectScreen.setDisconnected();
  }

  //refresh the screens for the specified account after it signed out
  public final void onAccountSignedOut(Account account) {
    ConnectScreen.refreshAccount(account);
    searchScreen.removeAccountContacts(account.id);
    rosterController.removeAccountGroups(account.id);
    rosterController.clearContactCommands(account);
  }

  //show the sign-in error and refresh the account
  public final void onSignInError(Account account,String message) {
    ScreenManager.showError(message);
    ConnectScreen.refreshAccount(account);
  }

  //set or clear the avatars of the open chat tabs
  public final void refreshAvatars(boolean showAvatars) {
    // Starts at 0, but the instanceof check skips the roster. Avatar keys are the account followed
    // by the jid: account 2 and jid "a@b" give "2a@b". Missing avatars are requested at 32x32.
    for(int i=0; i<contactList.getTabCount(); i++) {
      Panel item=contactList.getTab(i);
      if(item instanceof ChatWindow) {
        ChatWindow chat=(ChatWindow)item;
        if(showAvatars) {
          Contact contact=chat.getContact();
          if(contact==null) {
            // A chat with no contact is a conference; each member's avatar is set or requested.
            Conference conf=chat.getConference();
            Enumeration mem=conf.members.elements();
            while(mem.hasMoreElements()) {
              contact=(Contact)mem.nextElement();
              Object image=Main.instance.avatars.get(contact.account+contact.jid);
              if(image==null)
                Main.session.requestAvatar(contact.account,contact.jid,32,32);
              else
                chat.setAvatar(contact.jid,(Image)image);
            }
          } else {
            Object image=Main.instance.avatars.get(contact.account+contact.jid);
            if(image==null)
              Main.session.requestAvatar(contact.account,contact.jid,32,32);
            else
              chat.setAvatar(contact.jid,(Image)image);
          }
        } else
          chat.clearAvatar();
      }
    }
  }

  public final void setAvatar(Contact contact,Image avatar) {
    // Does nothing unless the imAvatars setting is exactly "true".
    if(!Main.settings.get("imAvatars").equals("true"))
      return;
    for(int i=0; i<contactList.getTabCount(); i++) {
      Panel item=contactList.getTab(i);
      if(item instanceof ChatWindow) {
        ChatWindow chat=(ChatWindow)item;
        //set the avatar if the item is a contact chat and the contacts match,
        //or if the item is a group chat containing the contact
        Contact chatContact=chat.getContact();
        if(chatContact!=null) {
          if(chatContact.sameAs(contact))
            chat.setAvatar(contact.jid,avatar);
        } else {
          Conference conf=chat.getConference();
          // A conference tab takes the avatar only when it is on the contact's account and has the
          // jid as a member key.
          if(conf.accountId==contact.account&&conf.members.containsKey(contact.jid))
            chat.setAvatar(contact.jid,avatar);
        }
      }
    }
  }

  //get the chat tab of the specified contact and set its avatar
  public final void updateAvatar(Contact contact,Image image) {
    ChatWindow contactItem=findContactItem(contact);
    if(contactItem!=null)
      contactItem.setAvatar(image);
  }

  //remove the cached avatars that no open chat tab uses
  public final void pruneAvatarCache() {
    // A contact key must match a chat as a whole; a conference key is the account id prefix plus a
    // member name. Example: account 3 and key "3alice" look up member "alice".
    for(Enumeration k=Main.instance.avatars.keys(); k.hasMoreElements(); ) {
      String key=(String)k.nextElement();
      boolean found=false;
      //check to see if this avatar is used
      for(int i=1; i<contactList.getTabCount(); i++) {
        Panel item=contactList.getTab(i);
        if(item instanceof ChatWindow) {
          ChatWindow chat=(ChatWindow)item;
          Contact contact=chat.getContact();
          if(contact!=null) {
            if(key.equals(contact.account+contact.jid)) {
              found=true;
              break;
            }
          } else {
            //the key is the conference's accountId followed by a member's name
            Conference conf=chat.getConference();
            String pid=String.valueOf(conf.accountId);
            if(key.startsWith(pid)&&conf.members.containsKey(key.substring(pid.length()))) {
              found=true;
              break;
            }
          }
        }
      }
      // Avatars not used by any chat tab are dropped from the cache.
      if(!found)
        Main.instance.avatars.remove(key);
    }
  }

  //get the chat tab for the specified contact, adding one if needed
  public final ChatWindow getOrCreateContactItem(Contact contact) {
    ChatWindow existingItem=findContactItem(contact);
    //if the tab exists
    if(existingItem!=null)
      return existingItem;
    ChatWindow newItem=new ChatWindow(contactList,contact,null,Main.getAccount(contact.account));
    // The title is the jid when the account has flag 32768, else the name.
    String displayText=Main.hasFlag(contact.account,32768)?contact.jid:contact.name;
    int status=contact.status;
    newItem.setTitle(displayText);
    contactList.addTab(newItem);
    // Status 1 shows "Offline" and asks for the away message only on accounts with flag 256; any
    // other status asks for the status text.
    if(status==1) {
      newItem.setStatus("Offline");
      if(Main.hasFlag(contact.account,256))
        Main.session.requestAwayMessage(contact.account,contact.jid);
    } else {
      newItem.setStatus(null);
      Main.session.requestStatusText(contact.account,contact.jid);
    }
    //request the contact's avatar if it is not cached
    if(Main.settings.get("imAvatars").equals("true"))
      if((Main.hasFlag(contact.account,64))&&(Main.instance.avatars.get(contact.account+contact.jid)==null))
        Main.session.requestAvatar(contact.account,contact.jid,32,32);
    //return the tab
    return newItem;
  }

  //get the conference chat tab matching the specified conference, adding one if needed
  public final ChatWindow getOrCreateRoomItem(Conference conference) {
    Conference current;
    ChatWindow chatWindow=null;
    //check the existing chat tabs
    for(int i=1; i<contactList.getTabCount(); i++) {
      Panel item=contactList.getTab(i);
      if(item instanceof ChatWindow) {
        chatWindow=(ChatWindow)item;
        if(chatWindow.getConference()==null) {
          chatWindow=null;
          continue;
        }
        current=chatWindow.getConference();
        // A room matches only on both account id and conference id.
        if(current.accountId==conference.accountId&&current.conferenceId.equals(conference.conferenceId))
          return chatWindow;
        chatWindow=null;
      }
    }
    if(chatWindow==null) {
      ChatWindow conferencePanel=new ChatWindow(contactList,null,conference,Main.getAccount(conference.accountId));
      conferencePanel.setTitle(conference.title);
      contactList.addTab(conferencePanel);
      return conferencePanel;
    }
    return chatWindow;
  }

  //return the chat window item matching the specified contact
  public final ChatWindow findContactItem(Contact contact) {
    ChatWindow window;
    //search the contact chat tabs
    for(int i=1; i<contactList.getTabCount(); i++) {
      Panel item=contactList.getTab(i);
      if(item instanceof ChatWindow) {
        window=(ChatWindow)item;
        // Conference tabs have a null contact and never match here.
        if(window.getContact()!=null&&window.getContact().sameAs(contact))
          return window;
      }
    }
    return null;
  }

  //update the roster and the chat tabs after the contact's status changed
  public final void onPresenceChanged(Contact contact,int status) {
    rosterController.updateItemStatus(contact,status);
    ChatWindow window=findContactItem(contact);
    if(window!=null) {
      if(contact.status==1) {
        window.setStatus("Offline");
        Main.session.requestAwayMessage(contact.account,contact.jid);
      } else
        Main.session.requestStatusText(contact.account,contact.jid);
    }
    //update the conference chat tabs to show the new status
    for(int i=1; i<contactList.getTabCount(); i++) {
      try {
        // Tabs that are not chat windows throw ClassCastException and are skipped.
        window=(ChatWindow)contactList.getTab(i);
      } catch(ClassCastException e) { continue; }
      // Every conference tab is redrawn, whether or not the contact is a member.
      if(window.getConference()!=null)
        window.refresh();
    }
  }

  //apply the named theme
  public static void setTheme(final String filename) {
    try {
      ThemeLoader.setTheme(filename);
    } catch(IOException e) { e.printStackTrace(); }
  }

  //add the received name/value pairs to the list
  public final void addThemes(int count,String[] list) {
    // Pairs start at index 1: item i uses list[1+2i] and list[2+2i], so list needs 2*count+1
    // entries and list[0] is never read. Example: count 2 reads indices 1 to 4.
    for(int i=0; i<count; i++)
      themeListScreen.addItem(new LabeledItem(list[1+i*2],list[1+i*2+1]),false);
    ScreenManager.clearAlert();
  }

  //exit the app, optionally after confirmation, or show the settings
  public final void onCommand(MenuItem command) {
    if(command.equals(exitButton)) {
      int choice=0;
      // choice stays 0 when confirmation is off, so exit is immediate; otherwise only answer 0
      // exits.
      if(Main.settings.get("confirmExit").equals("true"))
        choice=ScreenManager.askChoice(confirmExitText);
      if(choice==0) {
        try {
          Main.instance.destroyApp(true);
        } catch(Exception e) { e.printStackTrace(); }
      }
    } else if(command.equals(settingsButton))
      settingsForm.show();
  }

  //open the chat with the specified contact
  public final void contactChosen(Contact contact) {
    getOrCreateContactItem(contact).open();
    showContactList();
  }

  //return the short and long screen sides, three font heights and the pointer flag
  public final int[] getScreenInfo() {
    int width=display.getWidth();
    int height=display.getHeight();
    // Example: a 320x240 display gives 240 then 320, whatever the orientation.
    return new int[]{width<height?width:height,width>height?width:height,Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL).getHeight(),
      Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM).getHeight(),Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE).getHeight(),ScreenManager.hasPointer?1:0};
  }
}
