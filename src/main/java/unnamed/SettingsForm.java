/*
 * Settings screen that loads stored values from Main.settings into its widgets, lets the user edit
 * them and writes them back on save. show records the previous screen and baselines for connection
 * type, language and avatars. saveSettings compares against those baselines to decide whether to
 * reconnect, download a language pack or refresh avatars. The third connection type shows the
 * proxy fields, and moving the volume slider plays a preview through onTick.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

public final class SettingsForm extends ScrollContainer implements IntListener, MenuCommandListener, TimeListener {
	public final static String notConnectedText = Strings.get("themesErrNotConnected");
	private final MenuItem
	saveCommand = new MenuItem(this, Strings.get("settingsSet")),
				  cancelCommand = new MenuItem(this, Strings.get("shGUICmdCancel"));
	/**
	 * Values as loaded or last saved, compared on save to find real changes.
	 */
	private int savedConnType, savedLanguage;
	private boolean savedImAvatars;
	private OptionPicker connType, language, fontSize;
	private CheckItem vibration, backlight, imAvatars, confirmExit, virtualKeyboard, recentHistory, autoReconnect;
	private InputItem proxyHost, proxyPort;
	private ValueSlider volume;
	private MessageLabel themeAction;
	/**
	 * Screen to return to after save or cancel; show sets it, and a save that disconnects points
	 * it at the connect screen.
	 */
	private Widget previousScreen;

	public SettingsForm(ScreenManager owner) {
		super(owner, new VerticalLayout());

		setTitle(Strings.get("settingsTitle"));

		setCommandListener(this);
		addCommand(saveCommand);
		setDefaultCommand(cancelCommand);

		vibration = new CheckItem(this, Strings.get("settingsVibration"));
		backlight = new CheckItem(this, Strings.get("settingsBacklight"));
		imAvatars = new CheckItem(this, Strings.get("settingsImAvatars"));
		virtualKeyboard = new CheckItem(this, Strings.get("settingsUseVirtualKeyboard"));
		confirmExit = new CheckItem(this, Strings.get("settingsConfirmExit"));
		autoReconnect = new CheckItem(this, Strings.get("settingsAutoReconnect"));
		recentHistory = new CheckItem(this, Strings.get("settingsShowRecentHistory"));
		themeAction = new ThemeListAction(this, this, Strings.get("settingsSetTheme"));

		connType = new OptionPicker(this, Strings.get("settingsConnType"));
		connType.addItem(Strings.get("settingsConnDirect"));
		connType.addItem(Strings.get("settingsConnHTTP"));
		connType.addItem(Strings.get("settingsConnHTTPS"));
		connType.setListener(this);

		proxyHost = new InputItem(this, Strings.get("settingsProxyHost"));
		proxyPort = new InputItem(this, Strings.get("settingsProxyPort"));

		language = new OptionPicker(this, Strings.get("settingsLanguage"));
		// The entry order must match NetworkConstants.locales, since a picker index is used
		// directly as a locale index on save and load.
		language.addItem(Strings.get("settingsLang_ar-sy"));
		language.addItem(Strings.get("settingsLang_ar-iq"));
		language.addItem(Strings.get("settingsLang_es-sv"));
		language.addItem(Strings.get("settingsLang_fa"));
		language.addItem(Strings.get("settingsLang_en"));
		language.addItem(Strings.get("settingsLang_fr"));
		language.addItem(Strings.get("settingsLang_id"));
		language.addItem(Strings.get("settingsLang_mk"));
		language.addItem(Strings.get("settingsLang_ro"));
		language.addItem(Strings.get("settingsLang_vi"));
		language.addItem(Strings.get("settingsLang_zh-cn"));
		addChild(language);

		fontSize = new OptionPicker(this, Strings.get("settingsFontSize"));
		fontSize.addItem(Strings.get("settingsFontSizeAuto"));
		fontSize.addItem(Strings.get("settingsFontSizeSmall"));
		fontSize.addItem(Strings.get("settingsFontSizeMedium"));
		fontSize.addItem(Strings.get("settingsFontSizeLarge"));
		addChild(fontSize);

		volume = new ValueSlider(this, Strings.get("settingsVolume"));
		// The slider runs from 0 to 10, and each step is ten volume percent.
		volume.setMaximum(10L);
		addChild(volume);

		addChild(vibration);
		addChild(backlight);
		addChild(autoReconnect);
		addChild(imAvatars);
		addChild(recentHistory);
		addChild(virtualKeyboard);
		addChild(confirmExit);
		addChild(themeAction);
		// connType is the last child, so proxy fields added later appear after it.
		addChild(connType);
	}

	/**
	 * Returns false only when the user declines a connection type change, which keeps the form
	 * open.
	 */
	private boolean saveSettings() {
		Main.settings.put("vibration", "" + vibration.isChecked());
		Main.settings.put("backlight", "" + backlight.isChecked());
		Main.settings.put("imAvatars", "" + imAvatars.isChecked());
		Main.settings.put("confirmExit", "" + confirmExit.isChecked());
		Main.settings.put("fontSize", "" + fontSize.getSelectedIndex());
		Main.settings.put("virtualKeyboard", "" + virtualKeyboard.isChecked());
		Main.settings.put("recentHistory", "" + recentHistory.isChecked());
		Main.settings.put("autoReconnect", "" + autoReconnect.isChecked());
		InputItem.useCanvasInput = virtualKeyboard.isChecked();

		// check connection type
		if (Main.isConnected() && connType.getSelectedIndex() != savedConnType) {
			// Choice 0 accepts the change; any other answer restores the saved type and its proxy
			// fields.
			int selected = ScreenManager.askChoice(Strings.get("settingsMsgConnTypeConfirm"));
			if (0 != selected) {
				connType.setSelectedIndex(savedConnType);
				applyConnType(savedConnType);
				return false;
			}
			// After the disconnect, closing the form goes to the connect screen instead of the
			// screen shown before settings.
			previousScreen = MainController.instance.connectScreen;
			Main.instance.disconnect();
		}

		// attempt to download the selected language pack
		if (savedLanguage != language.getSelectedIndex()) {
			ScreenManager.showMessage(Strings.get("settingsMsgGetLang"));
			int desired = language.getSelectedIndex();
			try {
				Main.downloadLanguagePack(desired);
				// The new language is stored only when the download returns without an exception;
				// otherwise the picker goes back to the saved one.
				savedLanguage = language.getSelectedIndex();
				Main.settings.put("language", NetworkConstants.locales[savedLanguage] + "");
				ScreenManager.clearAlert();
				ScreenManager.showInfo(Strings.get("settingsMsgApplyLang"));
			} catch (Exception e) {
				language.setSelectedIndex(savedLanguage);
				ScreenManager.clearAlert();
				ScreenManager.showInfo(Strings.get("settingsErrLang"));
			}
		}

		// This point is reached only after any connection type change was accepted.
		savedConnType = connType.getSelectedIndex();
		Main.instance.setConnectionType(savedConnType);

		Main.settings.put("proxyHost", "" + proxyHost.getText());
		Main.settings.put("proxyPort", "" + proxyPort.getText());

		// Avatars are refreshed only when connected and when the checkbox differs from its
		// baseline.
		if (Main.isConnected() && imAvatars.isChecked() != savedImAvatars) MainController.instance.refreshAvatars(imAvatars.isChecked());
		savedImAvatars = imAvatars.isChecked();
		Widget.screenManager.setFontSize(fontSize.getSelectedIndex());
		Main.settings.put("sndVolume", "" + volume.getValue());
		// A slider value of 7 gives volume 70.
		ScreenManager.volume = (int) volume.getValue() * 10; // up to 100%

		return true;
	}

	private void applyConnType(int index) {
		// Index 2 is the third connection type option and the only one that shows the proxy
		// fields; the isAdded checks keep a field from being added or removed twice.
		if (index == 2) {
			if (!proxyHost.isAdded()) addChild(proxyHost);
			if (!proxyPort.isAdded()) addChild(proxyPort);
		} else {
			if (proxyPort.isAdded()) removeChild(proxyPort);
			if (proxyHost.isAdded()) removeChild(proxyHost);
		}
	}

	public final void show() {
		int connTypeIndex;

		this.previousScreen = Widget.screenManager.getCurrentScreen();
		Widget.screenManager.showScreen(this);

		// A missing avatar setting defaults to on for screens wider than 175 pixels.
		if (Main.settings.get("imAvatars") == null) Main.settings.put("imAvatars", ScreenManager.getInstance().getWidth() > 175 ? "true" : "false");
		// show expects vibration, backlight, confirmExit, virtualKeyboard, fontSize, sndVolume,
		// recentHistory and autoReconnect to be present in settings.
		vibration.setChecked(Main.settings.get("vibration").equals("true"));
		backlight.setChecked(Main.settings.get("backlight").equals("true"));
		imAvatars.setChecked(Main.settings.get("imAvatars").equals("true"));
		confirmExit.setChecked(Main.settings.get("confirmExit").equals("true"));
		virtualKeyboard.setChecked(Main.settings.get("virtualKeyboard").equals("true"));

		// Without a stored connection type the picker keeps its current selection.
		if (Main.settings.get("connType") != null) {
			connTypeIndex = Integer.parseInt(Main.settings.get("connType").toString());
			connType.setSelectedIndex(connTypeIndex);
			applyConnType(connTypeIndex);
		}

		String language = (String) Main.settings.get("language");

		// Selects the language whose locale code equals the stored one; with no match the picker
		// is left as it was.
		for (int i = 0; i < NetworkConstants.locales.length; i++) {
			if (!NetworkConstants.locales[i].equals(language)) continue;
			this.language.setSelectedIndex(i);
			break;
		}

		if (Main.settings.containsKey("proxyHost")) proxyHost.setText(Main.settings.get("proxyHost").toString());
		if (Main.settings.containsKey("proxyPort")) proxyPort.setText(Main.settings.get("proxyPort").toString());

		// Baselines are taken after the stored values are loaded, so they match what the widgets
		// show.
		savedConnType = connType.getSelectedIndex();
		savedLanguage = this.language.getSelectedIndex();
		savedImAvatars = imAvatars.isChecked();
		fontSize.setSelectedIndex(Integer.parseInt(Main.settings.get("fontSize").toString()));
		volume.setValue(Integer.parseInt(Main.settings.get("sndVolume").toString()));
		// From here on, slider changes call onTick to preview the volume.
		volume.listener = this; // play TimeListener
		recentHistory.setChecked(Main.settings.get("recentHistory").equals("true"));
		autoReconnect.setChecked(Main.settings.get("autoReconnect").equals("true"));
	}

	public final void onIndex(int index) {
		applyConnType(index);
	}

	public final void onTick(long value) {
		// Plays the preview at the slider's volume, then restores the global volume, so nothing
		// changes until save.
		int prevVolume = ScreenManager.volume;
		ScreenManager.volume = (int) value * 10; // up to 100%
		ScreenManager.playSound("/shm/mobile/shgui/res/snd/sndInfo.wav");
		ScreenManager.volume = prevVolume;
	}

	public final void onCommand(MenuItem c) {
		// Cancel returns without writing anything; save returns only when saveSettings succeeds.
		if (c.equals(cancelCommand)) Widget.screenManager.showScreen(previousScreen);
		else if (c.equals(saveCommand) && saveSettings()) Widget.screenManager.showScreen(previousScreen);
	}
}
