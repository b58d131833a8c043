import java.security.SecureRandom;
import java.util.HexFormat;

/**
 * Makes the random values that the client registers with the service.
 */
public final class Generators {

    /**
     * One SecureRandom shared by all types.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private Generators() {
    }

    public enum Type {
        MACHINE_IDENTIFIER(16),
        ENCRYPTION_KEY(32);

        private final int length;

        private Type(int length) {
            this.length = length;
        }

        /**
         * @return a new random hex string of this type's length in bytes
         */
        public String generate(Object[] arguments) {
            // length counts bytes and hex doubles it: MACHINE_IDENTIFIER gives 32 characters,
            // ENCRYPTION_KEY gives 64.
            byte[] bytes = new byte[length];
            RANDOM.nextBytes(bytes);
            return HexFormat.of().formatHex(bytes);
        }
    }
}
