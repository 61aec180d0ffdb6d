package signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Google account sign-in (no Google account service here). It signs in the account
 * that the Java system properties coffee.google.name, coffee.google.email, coffee.google.picture
 * (a picture URL) and coffee.google.birthdate (yyyy-MM-dd) describe, and reports cancelled when
 * neither a name nor an e-mail is set. The account's id is derived from its e-mail (else its name).
 */
public class GoogleAccountService {

    public interface Listener {
        void onSignedIn(Account account);

        void onCancelled();
    }

    public static class Account {
        private final String id;
        private final String name;
        private final String email;
        private final String pictureUrl;
        private final String birthDate;

        Account(String id, String name, String email, String pictureUrl, String birthDate) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.pictureUrl = pictureUrl;
            this.birthDate = birthDate;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public String getBirthDate() {
            return birthDate;
        }
    }

    public void signIn(Listener listener) {
        String name = System.getProperty("coffee.google.name");
        String email = System.getProperty("coffee.google.email");
        if (name == null && email == null) {
            listener.onCancelled();
            return;
        }
        String key = email != null ? email : name;
        String id = UUID.nameUUIDFromBytes(("google:" + key).getBytes(StandardCharsets.UTF_8)).toString();
        listener.onSignedIn(new Account(id, name, email,
                System.getProperty("coffee.google.picture"), System.getProperty("coffee.google.birthdate")));
    }
}
