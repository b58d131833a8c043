/**
 * The client's fixed settings.
 */
public final class Settings {

    private Settings() {
    }

    public static final class Storage {

        private Storage() {
        }

        /**
         * The unit in which the service counts an account's quota.
         */
        public enum SizeUnit {
            /**
             * 1024 × 1024 × 1024 = 1,073,741,824 bytes.
             */
            UNIT(1024L * 1024L * 1024L);

            private final long bytes;

            private SizeUnit(long bytes) {
                this.bytes = bytes;
            }

            public long getBytes() {
                return bytes;
            }
        }
    }

    public static final class Backup {

        private Backup() {
        }

        public enum QuotaSize {
            /**
             * 5 × 1,073,741,824 = 5,368,709,120 bytes, past the int range, so the multiplication
             * must stay in long.
             */
            BASE(5L * Storage.SizeUnit.UNIT.getBytes());

            private final long size;

            private QuotaSize(long size) {
                this.size = size;
            }

            public long getSize() {
                return size;
            }
        }
    }

    public static final class Group {

        private Group() {
        }

        public enum Key {
            /**
             * Milliseconds that a request may take.
             */
            TRANSACTION_TIMEOUT(60L * 1000L);

            private final long value;

            private Key(long value) {
                this.value = value;
            }

            /**
             * TRANSACTION_TIMEOUT gives 60 × 1000 = 60,000, one minute.
             */
            public long longValue() {
                return value;
            }
        }
    }
}
