package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import shm.mobile.shmessenger.Main;

/**
 * Chat tab for a contact or a conference. Shows a header (the contact's
 * status line, or the conference members), the message bubbles and the
 * entry field for the next message.
 */
public final class ChatWindow extends ScrollContainer implements ContactListener, MenuCommandListener {
	private final static String sendText = Strings.get("imCmdSend");
	private final static String closeText = Strings.get("shGUICmdClose");
	private final static String buzzCommandText = Strings.get("imCmdBuzz");
	private final static String inviteText = Strings.get("imCmdInvite");
	private final static String smileysText = Strings.get("imCmdSmileys");
	private final static String pictureText = Strings.get("imCmdPicture");
	private final static String avatarShowText = Strings.get("imCmdAvatarShow");
	private final static String avatarHideText = Strings.get("imCmdAvatarHide");
	private final static String joinedText = Strings.get("msgConfJoined");
	private final static String leftText = Strings.get("msgConfLeft");

	/** Text codes of the smileys in the selector sheets, column by column. */
	private final static String[] smileyCodes = {
		":)", ":(", ";)", ":D", ":P", ":O", ":|", ":-/",
		":'(", ":*", ":$", ">:(", "B-)", ":S", "O:)", ">:)",
		"<3", "</3", ":))", "=))", "X(", ":-B", "I-)", "(Y)"
	};

	private final MenuItem sendCommand = new MenuItem(this, sendText);
	private final MenuItem closeCommand = new MenuItem(this, closeText);
	private final MenuItem buzzCommand = new MenuItem(this, buzzCommandText);
	private final MenuItem inviteCommand = new MenuItem(this, inviteText);
	private final MenuItem smileysCommand = new MenuItem(this, smileysText);
	private final MenuItem pictureCommand = new MenuItem(this, pictureText);
	private final MenuItem avatarCommand = new MenuItem(this, avatarShowText);

	private final Contact contact;
	private final Conference conference;
	private final Account account;

	/** The contact's big avatar, shown in the header. */
	public Image avatar;

	private Widget header;
	private LinkItem statusItem;
	private RichTextView memberView;
	private ScrollContainer history;
	private InputItem messageField;
	private SmileySelector smileySelector;
	private String status;
	private String statusInfo;

	/**
	 * A null conference means a one-to-one chat, and contact must then be set. Its account flags
	 * choose the extra commands, and refresh reads its status.
	 */
	public ChatWindow(TabPanel parent, Contact contact, Conference conference, Account account) {
		super(parent, new VerticalLayout(0));
		this.contact = contact;
		this.conference = conference;
		this.account = account;
		disableBackground(false, false);

		if (conference == null) {
			statusItem = new LinkItem(this);
			header = statusItem;
		} else {
			memberView = new RichTextView(this);
			memberView.setSelectable(false);
			header = memberView;
		}
		history = new ScrollContainer(this, new VerticalLayout());
		messageField = new InputItem(this, null, true, true);
		// The order of addChild is the top-to-bottom order in the vertical layout: header,
		// messages, entry field.
		addChild(header);
		addChild(history);
		addChild(messageField);
		// Focus starts in the entry field so typing goes straight into the message.
		select(messageField);

		addCommand(sendCommand);
		addCommand(smileysCommand);
		if (conference == null) {
			if (Main.snapshotSupported) addCommand(pictureCommand);
			// Buzz needs flag 16 and avatar requests need flag 64 on the contact's account.
			if (Main.hasFlag(contact.account, 16)) addCommand(buzzCommand);
			if (Main.hasFlag(contact.account, 64)) addCommand(avatarCommand);
		} else {
			addCommand(inviteCommand);
		}
		addCommand(closeCommand);
		setCommandListener(this);
		// Runs last because it needs statusItem or memberView to exist already.
		refresh();
	}

	/**
	 * Sizes the header and the entry field first, so that the message list
	 * gets the rest of the height.
	 */
	protected final void resize(int width, int height) {
		synchronized (Widget.lock) {
			// Header and field are sized first so that their heights are known below.
			header.resize(width - 2 * paddingX, height);
			messageField.resize(width - 2 * paddingX, height);
			// The history gets what is left. For example, height 200, padding 2, header 30 and
			// field 20 give 200 - 4 - 30 - 20 = 146.
			history.preferredHeight = height - 2 * padding - header.height - messageField.height;
			super.resize(width, height);
		}
	}

	private void relayout() {
		synchronized (Widget.lock) {
			// Before the first layout there are no sizes to reuse, so only a repaint is requested.
			if (laidOut) {
				resize(width, height);
				setPosition(left, top);
			}
		}
		requestRepaint();
	}

	/** Brings this chat tab to the front. */
	public final void open() {
		MainController.instance.contactList.setSelectedTab(this);
	}

	/**
	 * Adds a message of the contact (side 0) or of the own account (side 1).
	 *
	 * @param text Message text
	 * @param side 0 incoming, 1 outgoing
	 * @param color Text colour
	 * @param time Time stamp of the message, -1 for now
	 * @param flag not used
	 */
	public final void addMessage(String text, int side, int color, long time, boolean flag) {
		// Any side other than 0 is shown as the own account's message.
		if (side == 0) {
			addBubble(contact.jid, contact.name, text, side, color, time, getAvatar(contact.jid));
		} else {
			addBubble(account.userId, account.userId, text, side, color, time, getOwnAvatar());
		}
	}

	/**
	 * Adds a conference message.
	 *
	 * @param fromJid Sender's id
	 * @param fromName Sender's name
	 * @param text Message text
	 * @param side 0 incoming, 1 outgoing
	 * @param color Text colour
	 * @param time Time stamp of the message, -1 for now
	 * @param flag not used
	 */
	public final void addMessage(String fromJid, String fromName, String text, int side, int color, long time, boolean flag) {
		addBubble(fromJid, fromName, text, side, color, time, side == 0 ? getAvatar(fromJid) : getOwnAvatar());
	}

	/**
	 * Shows a buzz of the contact (side 0) or of the own account (side 1).
	 *
	 * @param side 0 incoming, 1 outgoing
	 */
	public final void showAttention(int side) {
		String name = side == 0 ? contact.name : account.userId;
		// A buzz is a bubble with only a hint and no text, and its time is always now.
		TextBoxItem item = new TextBoxItem(history, name + " (" + formatTime(-1L) + ")", side);
		item.setHint(side == 0 ? Strings.format(MainController.buzzText, new String[]{name}) : buzzCommandText);
		addItem(item, side == 0 ? contact.jid : account.userId, side == 0 ? getAvatar(contact.jid) : getOwnAvatar());
	}

	private void addBubble(String jid, String name, String text, int side, int color, long time, Image icon) {
		TextBoxItem item = new TextBoxItem(history, name + " (" + formatTime(time) + ")", side);
		item.appendText(text, color);
		addItem(item, jid, icon);
	}

	private void addItem(TextBoxItem item, String jid, Image icon) {
		if (icon != null) {
			item.setAvatar(icon);
		}
		// The sender id stored as user data lets setAvatar(String, Image) find this sender's
		// bubbles later.
		item.setUserData(jid);
		history.addChild(item);
		history.select(item);
		// Each new item is selected and scrolled to, so the newest entry stays in view.
		history.scrollToEnd();
	}

	private void addNotice(String text) {
		LinkItem item = new LinkItem(history);
		item.setText(text);
		history.addChild(item);
		history.select(item);
		history.scrollToEnd();
	}

	/**
	 * -1 means now and prints only HH:mm. Other stamps get day and month first; for example, 5
	 * March 09:07 gives "5.3. 09:07".
	 */
	private static String formatTime(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time == -1L ? System.currentTimeMillis() : time));
		StringBuffer sb = new StringBuffer();
		if (time != -1L) {
			// Calendar.MONTH counts from 0, hence the + 1.
			sb.append(calendar.get(Calendar.DAY_OF_MONTH)).append('.').append(calendar.get(Calendar.MONTH) + 1).append(". ");
		}
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		return sb.append(hour < 10 ? "0" : "").append(hour).append(':').append(minute < 10 ? "0" : "").append(minute).toString();
	}

	private Image getAvatar(String jid) {
		// Avatars stay off unless the imAvatars setting is exactly "true".
		if (!Main.settings.get("imAvatars").equals("true")) {
			return null;
		}
		// The cache key is the account id followed by the jid. For example, id 17 and jid a@b give
		// "17a@b".
		return (Image) Main.instance.avatars.get(account.id + jid);
	}

	private Image getOwnAvatar() {
		if (!Main.settings.get("imAvatars").equals("true")) {
			return null;
		}
		return account.avatar;
	}

	/**
	 * Sets the contact's status line: "Offline", null when online, or the
	 * contact's status text.
	 *
	 * @param s Status to show
	 */
	public final void setStatus(String s) {
		status = s;
		// A new status drops the old away text, so setAwayText has to follow if one should show.
		statusInfo = null;
		refresh();
	}

	/**
	 * Sets the away message of the contact.
	 *
	 * @param s Away message
	 */
	public final void setAwayText(String s) {
		statusInfo = s;
		refresh();
	}

	/**
	 * Sets the contact's big avatar and shows it in the header.
	 *
	 * @param image The avatar
	 */
	public final void setAvatar(Image image) {
		avatar = image;
		// Only for one-to-one chats, since statusItem is null in a conference. The header is fixed
		// to the image height.
		statusItem.setPreferredHeight(image.getHeight());
		avatarCommand.label = avatarHideText;
		refresh();
		relayout();
	}

	/**
	 * Sets the small avatar on the messages of the given id.
	 *
	 * @param jid Id of the sender
	 * @param image The avatar
	 */
	public final void setAvatar(String jid, Image image) {
		Vector items = history.getChildren();
		for (int i = 0; i < items.size(); i++) {
			Object obj;
			if ((obj = items.elementAt(i)) instanceof TextBoxItem && jid.equals(((TextBoxItem) obj).getUserData())) {
				((TextBoxItem) obj).setAvatar(image);
				((TextBoxItem) obj).setIconVisible(true);
			}
		}
		// The own avatar is applied too when another sender's arrives. The jid check keeps this to
		// a single extra call.
		if (!jid.equals(account.userId) && account.avatar != null) {
			setAvatar(account.userId, account.avatar);
		}
	}

	/** Hides the small avatars of all messages. */
	public final void clearAvatar() {
		Vector items = history.getChildren();
		for (int i = 0; i < items.size(); i++) {
			Object obj;
			if ((obj = items.elementAt(i)) instanceof TextBoxItem) {
				((TextBoxItem) obj).setIconVisible(false);
			}
		}
	}

	public final Contact getContact() {
		return contact;
	}

	public final Conference getConference() {
		return conference;
	}

	/**
	 * Shows that a member joined (change == 0) or left the conference.
	 *
	 * @param member The member
	 * @param change 0 joined, else left
	 */
	public final void setMember(Contact member, int change) {
		addNotice(Strings.format(change == 0 ? joinedText : leftText, new String[]{member.name}));
		refresh();
	}

	/**
	 * Rebuilds the header: the contact's status line, or the conference
	 * members with their status icons.
	 */
	public final void refresh() {
		if (conference == null) {
			// A big avatar replaces the status icon. The icon row is account >> 4; for example,
			// account 33 uses row 2.
			statusItem.setIcon(avatar != null ? avatar : MainController.statusIcons[contact.account >> 4][contact.status]);
			// Status and away text are joined as "status - info". Either one alone is shown as is,
			// and neither gives an empty line.
			statusItem.setText(status == null ? (statusInfo == null ? "" : statusInfo)
					: (statusInfo == null ? status : status + " - " + statusInfo));
			// The status line keeps its size here. setAvatar and the avatar command do their own
			// relayout.
			return;
		}
		// The member line is rebuilt from scratch in Hashtable enumeration order, which is
		// unspecified.
		memberView.setText("");
		for (Enumeration e = conference.members.elements(); e.hasMoreElements();) {
			Contact member = (Contact) e.nextElement();
			memberView.addImage(MainController.statusIcons[member.account >> 4][member.status], member.name);
			memberView.append(" " + member.name + "  ");
		}
		relayout();
	}

	/**
	 * Inserts the smiley chosen in the selector into the typed text.
	 *
	 * @param index Index of the smiley in the sheet
	 */
	public final void insertSmiley(int index) {
		// An index past the known codes inserts nothing but still returns focus to the field.
		if (index < smileyCodes.length) {
			messageField.insertText(smileyCodes[index]);
		}
		select(messageField);
	}

	/**
	 * Invites the contact chosen in the search screen to the conference.
	 *
	 * @param invitee The contact
	 */
	public final void contactChosen(Contact invitee) {
		// Only reached from a conference chat, because the invite command is added only then.
		Main.session.inviteToConference(conference.accountId, conference.conferenceId, invitee.jid);
		MainController.instance.showContactList();
	}

	public final void onCommand(MenuItem command) {
		if (command == sendCommand) {
			String text = messageField.getText();
			// Empty text is not sent. Sent text is echoed locally with time -1, meaning now.
			if (text.length() > 0) {
				if (conference == null) {
					Main.session.sendMessage(contact.account, contact.jid, text);
					addMessage(text, 1, ThemeLoader.outgoingMessageColor, -1L, false);
				} else {
					Main.session.sendConferenceMessage(conference.accountId, conference.conferenceId, text);
					addMessage(account.userId, account.userId, text, 1, ThemeLoader.outgoingMessageColor, -1L, false);
				}
				messageField.setText("");
			}
		} else if (command == closeCommand) {
			// Closing removes the tab and prunes avatars. For a conference, it also tells Main
			// that the conference was left.
			MainController.instance.contactList.removeTab(this);
			MainController.instance.pruneAvatarCache();
			if (conference != null) {
				Main.instance.onConferenceLeft(conference.accountId, conference.conferenceId);
			}
		} else if (command == buzzCommand) {
			Main.session.sendAttention(contact.account, contact.jid);
			showAttention(1);
		} else if (command == inviteCommand) {
			MainController.instance.showAccountSearch(conference.accountId, this);
		} else if (command == smileysCommand) {
			if (smileySelector == null) {
				smileySelector = new SmileySelector(Widget.screenManager);
				smileySelector.setListener(this);
			}
			// The smiley sheet shown depends on account.id >> 4.
			smileySelector.showSelector(account.id >> 4);
		} else if (command == pictureCommand) {
			new CameraCapture(pictureText).start(new ChatSnapshotSender(this));
		} else if (command == avatarCommand && avatar == null) {
			// Screens under 208 pixels high ask for a 64x64 avatar, others for 96x96.
			int size = ScreenManager.getInstance().getHeight() < 208 ? 64 : 96;
			Main.session.requestAvatar(contact.account, contact.jid, size, size);
		} else if (command == avatarCommand) {
			avatar = null;
			// Undoes the header height that setAvatar fixed to the image height.
			statusItem.preferredHeight = -1;
			avatarCommand.label = avatarShowText;
			refresh();
			relayout();
		}
	}
}
