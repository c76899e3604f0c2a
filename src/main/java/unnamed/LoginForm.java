/*
 * Lets the user edit an account's id, password and, for some accounts, an invisible-login
 * checkbox, in a panel anchored to the bottom of the screen. loadAccount fills the fields from an
 * Account and pushes the form. onCommand then either discards the edits or writes the fields back,
 * and pops the form. resize and setPosition together keep the form's height equal to its content
 * and its top edge at the bottom minus that height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import shm.mobile.shmessenger.Main;

/**
 * Scrollable login form for an account.
 */
public final class LoginForm extends ScrollContainer implements FocusListener, MenuCommandListener {

    private final String serverLabel = Strings.get("srvDefine"),
                         invisibleLabel = Strings.get("loginInvisible");
    private InputItem idField;
    private MaskedTextField passwordField;
    private CheckItem invisibleField;
    private Account account;
    private final MenuItem okCommand = new MenuItem(this, Strings.get("loginCmdSet")),
                           cancelCommand = new MenuItem(this, Strings.get("shGUICmdCancel"));
    private boolean isNewAccount;

    public LoginForm(ConnectScreen parent) {
        // create controls
        super(parent, new VerticalLayout());
        LoginForm form = this;
        form.setPaddingX(5);
        form.setPaddingY(5);
        form.idField = new InputItem(form);
        form.passwordField = new MaskedTextField(form);
        form.invisibleField = new CheckItem(form, invisibleLabel);

        form.addChild(idField);
        form.addChild(passwordField);

        form.addChild(invisibleField);

        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(this);
    }

    /**
     * The y argument is ignored; the form stays at the top computed by resize.
     */
    protected final void setPosition(int x, int y) {
        super.setPosition(x, top);
    }

    protected final void resize(int w, int h) {
        super.resize(w, h);
        // Example: with h 320 and contentHeight 100, the form is 100 high with top 220, so it sits
        // flush with the bottom.
        height = contentHeight;
        top = h - height;
    }

    public final void loadAccount(Account account, boolean isNew) {
        this.account = account;
        this.isNewAccount = isNew;
        // Removed first and re-added only when the flag test passes, so the checkbox appears at
        // most once and always after the password field.
        removeChild(invisibleField);

        // customize form
        if (Main.hasFlag(account.id, 0x00080000)) {
            addChild(invisibleField);
        }


        // The bits above the low four of account.id select the label pair; values other than 0 to
        // 5 keep the previous labels.
        switch (account.id >> 4) {
            case 0:
                idField.setLabel(Strings.get(""));
                passwordField.setLabel(Strings.get("loginYmsgPasswd"));
                break;
            case 1:
                idField.setLabel(Strings.get(""));
                passwordField.setLabel(Strings.get("loginMSNPasswd"));
                break;
            case 2:
                idField.setLabel(Strings.get("loginGTalkId"));
                passwordField.setLabel(Strings.get("loginGTalkPasswd"));
                break;
            case 3:
                idField.setLabel(Strings.get(""));
                passwordField.setLabel(Strings.get("loginAIMPasswd"));
                break;
            case 4:
                idField.setLabel(Strings.get(""));
                passwordField.setLabel(Strings.get("loginICQPasswd"));
                break;
            case 5:
                idField.setLabel(Strings.get("loginFacebookId"));
                passwordField.setLabel(Strings.get("loginFacebookPasswd"));
                break;
        }
        idField.setText(account.userId);
        passwordField.setText(account.password);
        invisibleField.setChecked(account.invisible);

        select(idField);
        screenManager.pushScreen(this);
    }

    protected final void paintContent(Graphics g) {
        ScreenManager.drawPanel(g, ThemeLoader.infoPanelImage, left, top, width, contentHeight);
    }

    public final void paint(Graphics g, boolean focused) {
        super.paint(g, focused);
        screenManager.paintCommands(g, focused);
    }

    /**
     * Any command other than cancelCommand is treated as the OK command.
     */
    public final void onCommand(MenuItem cmd) {
        if (cmd == cancelCommand) {
            // A cancelled new account is dropped from the connect screen; an existing one keeps
            // its old values.
            if (isNewAccount) {
                MainController.instance.connectScreen.removeAccount(account);
            }
            screenManager.popScreen(this);
            return;
        }

        // settings
        account.userId = idField.getText();
        // For accounts whose upper bits are 0, an id ending in the tested suffix is cut at its
        // first '@'.
        if (account.id >> 4 == 0 && account.userId.endsWith("@yahoo.com")) {
            account.userId = account.userId.substring(0, account.userId.indexOf('@'));
        }
        account.password = passwordField.getText();

        // An empty id or password removes the account even when it already existed, and nothing
        // else is saved.
        if (account.userId.length() == 0 || account.password.length() == 0) {
            MainController.instance.connectScreen.removeAccount(account);
            screenManager.popScreen(this);
            return;
        }
        account.invisible = invisibleField.isChecked();
        account.checkItem.setText((account.userId.length() > 0) ? account.userId : serverLabel);
        account.checkItem.setChecked(true);
        account.enabled = true;

        screenManager.popScreen(this);
        // Connects only when the connection state equals the value tested here, after the form has
        // been popped.
        if (Main.getConnectionState() == 6) {
            Main.instance.connect(false);
        }
    }
}
