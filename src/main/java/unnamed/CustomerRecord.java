package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Cadastro de um cliente (perfil do jogador): os dados enviados ao servidor, o id e o tempo que o
 * servidor atribui, o bloqueio e o prazo de confirmação do e-mail. Gravado na lista de perfis do
 * record store "no".
 */
public final class CustomerRecord implements Storable
{
    private int id;
    private String name;
    private String email;
    private String phone;
    private String city;
    private String postalCode;
    private String password;
    // lembrar a senha
    private boolean remember;
    private long birthTime;
    private char gender;
    private long serverTime;
    private boolean blocked;
    // prazo para confirmar o e-mail
    private long confirmDeadline;

    /**
     * -1 marks a record with no account and an unset birth date. Empty strings keep writeUTF from
     * failing on null.
     */
    public CustomerRecord() {
        id = -1;
        name = "";
        email = "";
        phone = "";
        city = "";
        postalCode = "";
        password = "";
        birthTime = -1;
        gender = 'n';
    }

    public final int getId() {
        return id;
    }

    /**
     * The id comes only from the server, so a record without one was never registered.
     */
    public final boolean hasServerId() {
        return id >= 0;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final boolean hasName() {
        return name.length() > 0;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(final String email) {
        this.email = email;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setPhone(final String phone) {
        this.phone = phone;
    }

    public final String getCity() {
        return city;
    }

    public final void setCity(final String city) {
        this.city = city;
    }

    public final String getPostalCode() {
        return postalCode;
    }

    public final void setPostalCode(final String postalCode) {
        this.postalCode = postalCode;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(final String password) {
        this.password = password;
    }

    /**
     * Whether the password is remembered, so the profile can be used without asking it.
     */
    public final boolean isRemembered() {
        return remember;
    }

    public final void setRemember(final boolean remember) {
        this.remember = remember;
    }

    public final long getBirthTime() {
        return birthTime;
    }

    public final void setBirthTime(final long birthTime) {
        this.birthTime = birthTime;
    }

    /**
     * 'f', 'm' or 'n' (not told).
     */
    public final char getGender() {
        return gender;
    }

    public final void setGender(final char gender) {
        this.gender = gender;
    }

    public final long getServerTime() {
        return serverTime;
    }

    public final void setServerTime(final long serverTime) {
        this.serverTime = serverTime;
    }

    public final boolean isBlocked() {
        return blocked;
    }

    /**
     * The deadline for confirming the e-mail address, 0 when there is none.
     */
    public final long getConfirmDeadline() {
        return confirmDeadline;
    }

    public final boolean isExpired() {
        return confirmDeadline > 0 && confirmDeadline < System.currentTimeMillis();
    }

    /**
     * Reads the customer block sent by the server, tag and value pairs up to tag 8. The fields sent
     * replace the current ones; a tag with no case reads no value.
     */
    public final void load(final byte[] customerData) throws IOException {
        final DataInputStream input = new DataInputStream(new ByteArrayInputStream(customerData));
        byte tag;
        do {
            tag = input.readByte();
            switch (tag) {
                case 0:
                    name = input.readUTF();
                    break;
                case 1:
                    phone = input.readUTF();
                    break;
                case 2:
                    city = input.readUTF();
                    break;
                case 3:
                    postalCode = input.readUTF();
                    break;
                case 4:
                    email = input.readUTF();
                    break;
                case 5:
                    blocked = input.readBoolean();
                    break;
                case 6:
                    password = input.readUTF();
                    break;
                case 7:
                    confirmDeadline = input.readLong();
                    break;
                case 9:
                    gender = input.readChar();
                    break;
                case 10:
                    birthTime = input.readLong();
                    break;
                case 11:
                    id = input.readInt();
                    break;
                case 12:
                    serverTime = input.readLong();
                    break;
            }
        } while (tag != 8);
    }

    /**
     * Field order must match read().
     */
    public final void write(final DataOutputStream output) throws IOException {
        output.writeInt(id);
        output.writeUTF(name);
        output.writeUTF(email);
        output.writeUTF(phone);
        output.writeUTF(city);
        output.writeUTF(postalCode);
        output.writeUTF(password);
        output.writeBoolean(remember);
        output.writeLong(birthTime);
        output.writeChar(gender);
        output.writeLong(serverTime);
        output.writeBoolean(blocked);
        output.writeLong(confirmDeadline);
    }

    /**
     * No checked exception is declared, yet an IOException from the stream is rethrown unchanged
     * through sneakyThrow.
     */
    public final void read(final DataInputStream input) {
        try {
            id = input.readInt();
            name = input.readUTF();
            email = input.readUTF();
            phone = input.readUTF();
            city = input.readUTF();
            postalCode = input.readUTF();
            password = input.readUTF();
            remember = input.readBoolean();
            birthTime = input.readLong();
            gender = input.readChar();
            serverTime = input.readLong();
            blocked = input.readBoolean();
            confirmDeadline = input.readLong();
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
