/*
 * Shows a searchable list of contacts: a list container above a text input, where each edit of the
 * input filters the list by a name or JID substring and, optionally, by account. Contacts are
 * added and removed through onContactAdded, onContactRemoved and removeAccountContacts, and each
 * Contact is wrapped in an IconItem. showSearch must run before a contact can be picked, because
 * it stores the account filter and the callback that onSelected hands the chosen contact to.
 * Letter and digit keys pressed while the list has focus are redirected into the search field, and
 * the list's default command is Clear only while the field holds text.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

public final class ContactSearchScreen extends ScrollContainer implements IndexCallback, StringListener, MenuCommandListener, InputHandler {
   /**
    * Looked up once, in the static initializer at the bottom of the class.
    */
   private static final String searchTitle;
   private ListContainer contactList;
   private InputItem searchField;
   private final MenuItem closeCmd;
   private final MenuItem clearCmd;
   /**
    * A value of -1 lets contacts of every account through the filter in onTextChanged; any other
    * value keeps only contacts whose account equals it.
    */
   private int accountFilter;
   /**
    * Stays null until showSearch is called, so onSelected depends on showSearch having run first.
    */
   private ContactListener resultCallback;

   public ContactSearchScreen(Panel parent) {
      super(parent, new VerticalLayout(0));
      this.closeCmd = new MenuItem(this, Strings.get("shGUICmdClose"));
      this.clearCmd = new MenuItem(this, Strings.get("shGUICmdClear"));
      this.setTitle(searchTitle);
      this.enableWrap(true);
      this.setPaddingY(0);
      this.disableBackground(false, false);
      this.contactList = new ListContainer(this);
      this.contactList.setCyclic(false);
      this.contactList.setInputHandler(this);
      this.contactList.setSelectionListener(this);
      this.contactList.setCyclic(true);
      this.searchField = new InputItem(this);
      // The list is added before the field, so the vertical layout places the list above the
      // search field.
      this.addChild(this.contactList);
      this.addChild(this.searchField);
      this.searchField.setTextListener(this);
      this.select(this.searchField);
      this.addCommand(this.closeCmd);
      this.setCommandListener(this);
   }

   protected final void layoutItems() {
      // The list gets whatever height the field leaves. For example, a 320 pixel high screen with
      // a 30 pixel field gives the list 290 pixels.
      this.contactList.setSize(-1, this.height - this.searchField.getHeight());
   }

   public final void onContactAdded(Contact contact) {
      IconItem node = new IconItem(contact);
      this.contactList.appendItem(node);
   }

   /**
    * Compares with sameAs rather than by reference, and removes only the first matching entry
    * because of the break.
    */
   public final void onContactRemoved(Contact contact) {
      for(int index = 0; index < this.contactList.getItemCount(); ++index) {
         IconItem item;
         if ((item = (IconItem)this.contactList.getItem(index)).contact.sameAs(contact)) {
            this.contactList.removeItem(item, true);
            break;
         }
      }

   }

   public final void removeAccountContacts(int code) {
      // Walks backwards so that removing an item does not shift the indices still to be visited;
      // each removal passes false, and the single repaint comes after the loop.
      for(int i = this.contactList.getItemCount() - 1; i >= 0; --i) {
         IconItem item;
         if ((item = (IconItem)this.contactList.getItem(i)).contact.account == code) {
            this.contactList.removeItem(item, false);
         }
      }

      this.requestRepaint();
   }

   public final void clearContacts() {
      this.contactList.clearItems();
   }

   // typed characters and delete keys move the focus to the search field; the right soft key is the list's Clear
   public final boolean handleKey(int keyCode) {
      // This range covers the ASCII characters '0' to 'z'. Focus moves to the field first, so the
      // key lands in the search text.
      if (keyCode >= 48 && keyCode <= 122) {
         this.select(this.searchField);
         KeyTextInput.handleKey(keyCode);
         return true;
      } else if (keyCode != 8 && keyCode != -8 && keyCode != 127) {
         return false;
      } else {
         this.select(this.searchField);
         return true;
      }
   }

   /**
    * Works like handleKey but forwards characters through KeyTextInput.onKeyInput, and it also
    * consumes -7.
    */
   public final boolean handleEvent(Object source, int keyCode) {
      if (keyCode >= 48 && keyCode <= 122) {
         this.select(this.searchField);
         KeyTextInput.onKeyInput(keyCode);
         return true;
      } else if (keyCode != 8 && keyCode != -8 && keyCode != 127 && keyCode != -7) {
         return false;
      } else {
         this.select(this.searchField);
         return true;
      }
   }

   public final void onTextChanged(String text) {
      if (text.length() == 0) {
         this.contactList.setDefaultCommand(null);
      } else if (this.contactList.getDefaultCommand() == null) {
         this.contactList.setDefaultCommand(this.clearCmd);
      }

      // Both the query and each contact's name and JID are lowercased, so matching ignores case.
      // For example, "An" matches the name "Joanna".
      text = text.toLowerCase();
      boolean foundAny = false;
      IconItem item;

      for(int index = 0; index < this.contactList.getItemCount(); ++index) {
         item = (IconItem)this.contactList.getItem(index);
         // An empty query matches every item because indexOf("") returns 0, so clearing the text
         // shows every contact that passes the account filter.
         if ((this.accountFilter == -1 || item.contact.account == this.accountFilter) && (item.contact.name.toLowerCase().indexOf(text) != -1 || item.contact.jid.toLowerCase().indexOf(text) != -1)) {
            this.contactList.showItem(item);
            foundAny = true;
         } else {
            this.contactList.hideItem(item);
         }
      }

      // When something matched, focus goes to index 0 of the list; when nothing matched, the list
      // is only repainted.
      if (foundAny) {
         this.contactList.focusIndex(0);
      } else {
         this.contactList.requestRepaint();
      }

   }

   public final void onSelected(int index) {
      // Ignores the passed index and reads the list's current selection instead.
      Contact contact = ((IconItem)this.contactList.getSelectedItem()).contact;
      this.resultCallback.contactChosen(contact);
   }

   public final void onCommand(MenuItem item) {
      if (item == this.closeCmd) {
         Main.screen.showContactList();
      } else if (item == this.clearCmd) {
         // The Clear command empties the search field; Close returns to the main contact list.
         this.searchField.setText("");
      }

   }

   public final void showSearch(int accountCode, ContactListener callback) {
      // A new search replaces both the filter and the callback, and it resets the query so the
      // previous text does not carry over.
      this.accountFilter = accountCode;
      this.resultCallback = callback;
      this.searchField.setText("");
      this.select(this.searchField);
      Widget.screenManager.showScreen(this);
   }

   static {
      searchTitle = Strings.get("searchContactsTitle");
   }
}
