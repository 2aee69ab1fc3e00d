/*
 * Password screen with three modes chosen by screenId: a negative id signs in by name and password
 * over the network, while 118 and 119 check the typed password against the stored profile of
 * customerId and then either switch to that profile or move on to screen 104. The confirm button
 * runs confirm, which checks the fields in order and then either posts a request or decides
 * locally. While a request runs, pending holds its id and the button stays disabled. The
 * RequestListener callbacks and the back action each end the request through cancelRequest, which
 * re-enables the button.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

/**
 * Tela de senha da área online. 118: pede a senha do perfil guardado e, se confere, passa a usá-lo;
 * 119: pede a senha e, se confere, abre o formulário editável (104); 105 (screenId -1): entra numa
 * conta que não está no aparelho, por nome e senha, e a guarda na lista de perfis.
 */
public final class ProfileScreen extends MenuScreen implements RequestListener
{
    // id da requisição pendente
    private int pending = -1;
    private final int customerId;
    private final int screenId;
    // campo do nome, só na entrada numa conta (105)
    private final EditableField name;
    private final EditableField password;
    private final Button btAction;

    public ProfileScreen(final int customerId, final int screenId, final int returnId) {
        super(5);
        this.customerId = customerId;
        this.screenId = screenId;
        // 118 chega sem tela de retorno: volta ao perfil (103)
        setBackScreenId(returnId >= 0 ? returnId : 103);
        // A null name field marks the stored-profile modes; confirm relies on this to skip the
        // name check.
        if (screenId < 0) {
            name = GameApp.createFieldText(0, 12, (byte)0, GameApp.getString(11));
            name.setListener(this);
            addItem(name);
        }
        else {
            name = null;
            addItem(new Caption(GameApp.getFont(2), GameApp.getString(68) + ": " + GameApp.findProfile(customerId).getName()));
        }
        password = GameApp.createFieldText(8, 12, (byte)3, GameApp.getString(23));
        password.setListener(this);
        password.setMaskChar('*');
        addItem(password);
        // Kept in a field so it can be disabled while a request is pending; id 11 routes to
        // confirm, and the next item, id 14, acts as back.
        btAction = GameApp.createMenuItem(4, 11, this);
        addItem(btAction);
        addItem(GameApp.createMenuItem(2, 14, this));
    }

    public final void handleEvent(final Event event) {
        switch (event.type) {
            case 2:
                switch (((Integer)event.data).intValue()) {
                    case 16711682:
                    case 16711683:
                    case 16711685:
                        activateSelected();
                        break;
                }
                break;
            case 7:
                switch (event.source.getId()) {
                    case 11:
                        confirm();
                        break;
                    case 14:
                        activateSelected();
                        event.consume();
                        break;
                }
                break;
        }
    }

    private final void confirm() {
        if (name != null && name.getText().length() == 0) {
            showError(name, 90);
        }
        else if (password.getText().length() == 0) {
            showError(password, 100);
        }
        else if (screenId < 0) {
            try {
                // customers/refresh sem id: o servidor procura a conta pelo nome e senha
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final DataOutputStream dos = new DataOutputStream(bytes);
                // The body is the save data written with -1, then the name after tag byte 0, the
                // password after tag byte 6, and a closing byte 8.
                GameApp.writeSaveData(dos, -1);
                dos.writeByte(0);
                dos.writeUTF(name.getText());
                dos.writeByte(6);
                dos.writeUTF(password.getText());
                dos.writeByte(8);
                dos.flush();
                // Network.post returns at once; the stored id lets onEvent and onChange ignore
                // callbacks from any other request.
                pending = Network.post("https://service.example/customers/refresh", bytes.toByteArray(), this, false);
                btAction.setEnabled(false);
            }
            catch (Exception e) {}
        }
        else if (!password.getText().equals(GameApp.findProfile(customerId).getPassword())) {
            showError(password, 101);
        }
        else if (screenId == 118) {
            // In mode 118, the matching stored profile becomes the current one before screen 102
            // is shown.
            GameApp.selectProfileById(customerId);
            GameApp.navigate(102);
        }
        else {
            GameApp.navigateIfIdle(104, 103);
        }
    }

    private final void showError(final EditableField field, final int messageId) {
        field.getStyle().applyState(4);
        GameApp.getDisplay().setCurrentItem(field);
        GameApp.getTitleBar().showStatusCode(messageId);
    }

    public final void onBytes(final int id, final byte[] response) {
        // Clearing pending before parsing makes the activateSelected call in case 0 go back
        // through super instead of cancelling. A parse error skips the status handling, but the
        // title bar still receives the response.
        cancelRequest(false);
        try {
            final Hashtable save = GameApp.parseSave(response);
            // The status is a Short stored under key -124; for 0, the account record under key
            // -121 is saved to the profile list.
            switch (((Short)save.get(new Byte((byte)-124))).shortValue()) {
                case 0:
                    final CustomerRecord cr = new CustomerRecord();
                    cr.load((byte[])save.get(new Byte((byte)-121)));
                    GameApp.saveProfile(cr);
                    activateSelected();
                    break;
                case -2:
                    showError(password, 105);
                    break;
                case -3:
                    GameApp.getTitleBar().showStatusCode(112);
                    break;
                default:
                    GameApp.getTitleBar().showStatusCode(111);
                    break;
            }
        }
        catch (Exception e) {}
        GameApp.getTitleBar().onBytes(id, response);
    }

    public final void onEvent(final int id, final int event, final Object message) {
        if (id == pending) {
            GameApp.getTitleBar().onEvent(id, event, message);
        }
    }

    public final void onChange(final int id, final int status, final Object message) {
        if (id == pending) {
            // There is no Network.cancel here, because Network has already removed the failed
            // request before calling back.
            cancelRequest(false);
            GameApp.getTitleBar().onChange(id, status, message);
        }
    }

    /** Voltar com uma requisição pendente só a cancela. */
    protected final void activateSelected() {
        if (pending >= 0) {
            cancelRequest(true);
        }
        else {
            super.activateSelected();
        }
    }

    /**
     * Only the back path passes true; the callback paths pass false because their request has
     * already finished.
     */
    private final void cancelRequest(final boolean doCancel) {
        if (doCancel) {
            Network.cancel(pending);
        }
        pending = -1;
        btAction.setEnabled(true);
    }
}
