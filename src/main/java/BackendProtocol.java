/*
 * Groups the fixed strings, flags and codes shared by the gateway request code: command text and
 * separators, keys read from JSON responses, folder and license constants, and two enums. The
 * enums map each gateway action and each request parameter to the exact string sent on the wire.
 * RequestParts reads the enums through getBackendValue when adding form parts, RegularBackend
 * reads the response keys, and AbstractBackend splits director answers on COLON. Several constants
 * are computed at interface initialisation from FileUtils and Settings, so the platform check,
 * home directory and sizes are fixed for the life of the JVM.
 */
import java.io.File;
import java.util.Arrays;

import com.securitycoverage.model.RemoteBackupSettings;

/**
 * Contains constants for all currently supported backend protocols.
 *
 */
public interface BackendProtocol {

    /**
     * The character encoding used when sending requests and parsing the
     * answers.
     */
    public static final String CHARSET_NAME = "utf-8";

    public interface ProtocolCommands {
        /**
         * 64 KiB, that is 65536 bytes.
         */
        public static final int BUFFER_SIZE = 1024 * 64;
        public static final String CRLF = "\r\n";
        /**
         * Command prefixes end with a space so an argument can be appended directly after them.
         */
        public static final String LS = "ne_lsc ";
        public static final String SET_CURRENT_MACHINE_COMMAND = "set_current_machine ";
        public static final String FIND_COMMAND = "find ";
        public static final String GET_TREE_CONTENTS_COMMAND = "get_tree_contents ";
        /**
         * Resolves to ".\r\n", a line holding a single dot.
         */
        public static final String END_OF_RESPONSE = "." + CRLF;
        public static final String SLASH = "/";
        /**
         * Separator between host and port in the director answer that
         * AbstractBackend.fetchBackendInfo parses.
         */
        public static final String COLON = ":";
    }

    /**
     * Mostly JSON field names read by RegularBackend.parseAccountResponse. It walks allow, then
     * info.register_status, then info.registered with email, skey, optional ekey and cid, and
     * finally reinstall_info.pcdescr, whose entries each hold PID and pcdescription.
     */
    public static interface ResponseKeys {

        /**
         * Evaluated once when the interface is initialised. Any platform that FileUtils does not
         * report as Windows gets "mac" here and "osx" below.
         */
        public static final String OS_NAME_WIN_OR_MAC
                = FileUtils.Platform.IS_WINDOWS ? "win" : "mac";

        public static final String OS_NAME_WIN_OR_OSX
                = FileUtils.Platform.IS_WINDOWS ? "win" : "osx";

        public static final String PRODUCT_NAME = "ifolder";
        public static final String ALLOW_KEY = "allow";
        public static final String INFO_KEY = "info";
        public static final String REGISTER_STATUS_KEY = "register_status";
        public static final String REGISTERED_VALUE = "registered";
        public static final String EMAIL_KEY = "email";
        public static final String OPEN_ID_KEY = "open_id";
        public static final String ERROR_MSG_KEY = "error_msg";
        public static final String SKEY_KEY = "skey";
        public static final String EKEY_KEY = "ekey";
        public static final String CLIENT_ID_KEY = "cid";
        public static final String REINSTALL_INFO_KEY = "reinstall_info";
        public static final String PC_DESCRIPTION_KEY = "pcdescr";
        public static final String PID_KEY = "PID";
        public static final String PC_DESCRIPTION_FIELD_KEY = "pcdescription";

        public static final String RESPONSE_KEY = "response";
        public static final String ONE_VALUE = "1";

        public static final int ONE_CODE = 1;

        public static final int ONE_CODE_ALT = 1;
        public static final int ONE_CODE_ALT2 = 1;
        public static final int ZERO_CODE = 0;

        /**
         * Absolute file under the user's home directory, resolved once at initialisation. A later
         * change to the home directory is not picked up.
         */
        public static final File RESTORE_FILE
                = new File(FileUtils.getHomeDirectory(), "FileHopper Plus Restore").getAbsoluteFile();
    }

    public static interface FolderConstants {

        public static final String NEWLINE = "\n";
        /**
         * Remote path prefix. ROOT_FOLDER is its last segment on its own, still ending in a slash.
         */
        public static final String FOLDER_ROOT_PREFIX = "/iFolder/root/";
        public static final String ROOT_FOLDER = "root/";
        public static final String ROOT_FOLDER_ALT = "root/";
        public static final String CHUNK_FLAG = "1";
        public static final String FILE_FLAG = "1";
        public static final String FOLDER_FLAG = "1";
        public static final String LOCK_FLAG = "1";
        public static final String QUOTA_EXCEEDED = "1020";
        /**
         * Twenty times the byte size of Settings.Storage.SizeUnit.UNIT. The 20L operand forces
         * long multiplication, so the product cannot wrap at int range even if getBytes returns an
         * int.
         */
        public static final long DEFAULT_QUOTA_BYTES
                = Settings.Storage.SizeUnit.UNIT.getBytes() * 20L;
    }

    public static interface LicenseConstants {

        public static final String STATUS_ONE = "1";
        public static final String STATUS_ZERO = "0";
        public static final String TRIAL_FLAG = "1";
        public static final String DUMMY_PASSWORD_FLAG = "1";
        public static final String LOCK_TYPE_CODE = "3";
        public static final String DELETE_FLAG = "1";
        public static final String QUOTA_FLAG = "1";
        public static final String TRIAL_VALUE = "1";
        /**
         * Trial settings built from the list ["pst", "ost"], a quota of twice the BASE quota size,
         * and true as the third argument. The quota is the same value as TRIAL_QUOTA below, which
         * is held as a separate constant.
         */
        public static final RemoteBackupSettings TRIAL_LICENSE = new RemoteBackupSettings(Arrays.asList("pst", "ost"), 2L * Settings.Backup.QuotaSize.BASE.getSize(), true);
        public static final long TRIAL_QUOTA = 2L * Settings.Backup.QuotaSize.BASE.getSize();
    }

    /**
     * Each constant carries the action name the gateway expects. It is sent as a parameter value
     * through RequestParts.createPart(RequestParameter, ApiAction, Map). Renaming a constant
     * changes nothing on the wire, but changing its string changes what is sent.
     */
    public static enum ApiAction {
        COMPANION_LOGIN("authenticate"),
        ADD_DEVICE("registerMobileAccount"),
        CHECK_ACTIVATION_CODE("checkActivationCode"),
        REGISTER("registerCode"),
        GET_LICENSE_DETAILS("getLicense"),
        CHECK_REGISTRATION_TYPE("checkRegistrationType"),
        RESET_PASSWORD("forgotpassword"),
        ADD_NEW_MACHINE("installNewDevice"),
        REPLACE_MACHINE("reinstallDevicePreSUD"),
        FIRE_WEB_LOGIN("obfireweblogin"),
        LIST_SHARES("oblistshare"),
        CHECK_ACCOUNT_LOGIN_DATA("login"),
        CHECK_ACCOUNT_STATUS("getkeystatus"),
        GET_BACKUP_ALERTS_SETTING("obgetusernotificationstatus"),
        SET_BACKUP_ALERTS_SETTING("obsetusernotificationstatus"),
        GET_QUOTA("obquota"),
        DELETE_WORKSTATION("obdelworkstation"),
        SET_QUOTA("obsetquota"),
        SET_LAST_BACKUP_TIME("obsetlbktime"),
        DOWNLOAD_SETTINGS_FILE("downloadsettings"),
        UPLOAD_SETTINGS_FILE("uploadsettings"),
        DOWNLOAD_FILE("obgetfile"),
        LOCK("obmyaquirelock"),
        UNLOCK("obmyreleaselock"),
        RETRIEVE_FILESYSTEM("obfilelayoutraw"),
        DELETE_FILE("obdelfile"),
        DELETE_FOLDER_FROM_SYNC("obmydeletefolder"),
        DELETE_EMPTY_FOLDER_FROM_BACKUP("obrememptyfolderfrombackup"),
        UPLOAD_FILE_CHUNK("obupload"),
        GET_NUMBER_OF_UPLOADED_CHUNKS("obpartsuploaded"),
        QUERY_UPDATES("update_query"),
        REPORT_UPDATE_STATUS("reportUpdateStatus");

        private final String backendValue;

        private ApiAction(String backendValue) {
            this.backendValue = backendValue;
        }

        /**
         * The string that reaches the request. RequestParts still maps a null result to an empty
         * string.
         */
        public String getBackendValue() {
            return backendValue;
        }
    }

    /**
     * Form field names sent to the gateway, grouped by prefix: UPDATES_, DIRECTOR_, REGISTRATION_
     * (including the REGISTATION_ spellings), and REGULAR_, whose values all start with obg_.
     * Several constants share one string, such as UPDATES_PRODUCT and REGISTRATION_PRODUCT both
     * mapping to "product". A request using both would keep only the later value in BaseRequest's
     * parameter map, because put overwrites an existing key.
     */
    public static enum RequestParameter {
        UPDATES_PROTOCOL("protocol"),
        UPDATES_PRODUCT("product"),
        UPDATES_PLATFORM("platform"),
        UPDATES_CURRENT_VERSION("currentVersion"),
        UPDATES_CHANNEL("channel"),
        UPDATES_CLIENT_INFO("clientInfo"),
        DIRECTOR_ACCOUNT_KEY("skey"),
        DIRECTOR_FILE_SYSTEM_BROWSER("fsbrowser"),
        REGISTRATION_TRANSACTION_NAME("transaction"),
        REGISTATION_MACHINE_IDENTIFIER("pid"),
        REGISTRATION_REPLACED_MACHINE_IDENTIFIER("replace_pid"),
        REGISTATION_MACHINE_NAME("pc_description"),
        REGISTATION_ENCRYPTION_KEY("ekey"),
        REGISTRATION_PRODUCT("product"),
        REGISTRATION_OS("platform"),
        REGISTRATION_VERSION_TYPE("software_version"),
        REGISTRATION_VERSION_NUMBER("vers"),
        REGISTRATION_OS_TYPE("os_type"),
        REGISTRATION_EMAIL("email"),
        REGISTRATION_PASSWORD("password"),
        REGISTRATION_ACCOUNT_TYPE("open_id"),
        REGISTRATION_ACTIVATION_CODE("activation_code"),
        REGULAR_TRANSACTION_NAME("obg_transaction"),
        REGULAR_INSTALLATION_VERSION("obg_version"),
        REGULAR_OS_NAME("os_name"),
        REGULAR_OS_ARCHITECTURE("os_architecture"),
        REGULAR_ACCOUNT_KEY("obg_key"),
        REGULAR_CURRENT_MACHINE_IDENTIFIER("obg_pid"),
        REGULAR_ACCOUNT_USERNAME("obg_username"),
        REGULAR_PASSWORD("obg_password"),
        REGULAR_ACCOUNT_TYPE("obg_open_id"),
        REGULAR_OS_TYPE("obg_os_type"),
        REGULAR_CLENT_TYPE("obg_client"),
        REGULAR_ACCOUNT_EMAIL("obg_email"),
        REGULAR_FILE_NAME("obg_filename"),
        REGULAR_FILE("obg_file"),
        REGULAR_FILE_PATH("obg_path"),
        REGULAR_FOLDER_PATH("obg_folderlist"),
        REGULAR_MACHINE_NAME("obg_pcdescription"),
        REGULAR_TARGET_MACHINE_NAME("obg_workstation"),
        REGULAR_FILE_TIMESTAMP("obg_lastmodified"),
        REGULAR_FILE_SIZE("obg_filesize"),
        REGULAR_CHECK_TRIAL("obg_check_trial"),
        REGULAR_CHECK_DUMMY_PASSWORD("obg_check_dummy_password"),
        REGULAR_LOCK_TYPE("obg_locktype"),
        REGULAR_LOCKED_FILENAME("obg_filepath"),
        REGULAR_DELETE_FILE_FLAG("obg_del"),
        REGULAR_SUBSTRACT_QUOTA_FLAG("obg_qsubstract"),
        REGULAR_QUOTA("obg_quota"),
        REGULAR_BACKUP_ALERTS_SETTING_VALUE("obg_status"),
        REGULAR_CHUNK_INDEX("obg_partno"),
        REGULAR_CHUNK_COUNT("obg_partcount"),
        UPDATES_TRANSACTION_NAME("transaction"),
        UPDATES_OLD_VERSION("obg_version_before_update"),
        UPDATES_NEW_VERSION("obg_version_after_update"),
        UPDATES_ERROR_MESSAGE("obg_error_message"),
        UPDATES_ERROR_DETAILS("obg_error_details");

        private final String backendValue;

        private RequestParameter(String backendValue) {
            this.backendValue = backendValue;
        }

        public String getBackendValue() {
            return backendValue;
        }
    }

}
