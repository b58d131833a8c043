/*
 * Implements BackupService by turning each call into one transaction object, sending it and
 * reading the server's short text answer. Many methods treat the exact answer "1" as success and
 * anything else as a logged failure. getAccountQuota instead parses a CRLF-separated answer: a
 * result code, two quota figures, then one three-line record per device. Most methods catch
 * TransactionException and return null or false, but deleteWorkstation, checkAccountValid,
 * checkAccountNotSuspended, reportStatus and getBackupAlerts let it reach the caller. The two JSON
 * getters fall back to constants from BackendProtocol.LicenseConstants on any exception.
 */
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.TimeZone;

import com.securitycoverage.model.AccountQuota;
import com.securitycoverage.model.DeviceInformation;
import com.securitycoverage.model.RemoteBackupSettings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BackupServiceClient implements BackupService {
  private static final Logger LOGGER = LogManager.getLogger(BackupServiceClient.class);
  /**
   * Number of answer lines before the device data: the result code, the used quota and the account
   * quota.
   */
  private static final int headerLineCount = 3;
  /**
   * Lines per device record in the quota answer: device name, backup size and last backup
   * timestamp.
   */
  private static final int deviceFieldCount = 3;


	/**
	 * Sends a get-quota transaction and builds an AccountQuota from its answer. Every
	 * TransactionException is logged and turned into a null return, including the ones raised
	 * below for malformed line counts or unparsable numbers, so callers see null for both server
	 * errors and bad answers.
	 */
	@Override
	public AccountQuota getAccountQuota(final String accountKey, final String accountUsername) {
    final GetQuotaTransaction getQuota = new GetQuotaTransaction(accountKey, accountUsername);
    AccountQuota quotaAccountInformation;
    try {
      String answerString = getQuota.sendForString();
      // An answer made only of CRLF separators splits into no lines at all, because split drops
      // trailing empty strings.
      String[] lines = answerString.split(GetQuotaTransaction.CRLF);
      if(lines.length == 0) {
        throw new TransactionException("No lines in answer string", null);
      }

      String answerCode = lines[0];
      GetQuotaTransaction.QuotaResultCode answer = GetQuotaTransaction.QuotaResultCode.fromCode(answerCode);

      // Only the SUCCESSFUL code carries data; every other code becomes a TransactionException
      // carrying the code's message, which the outer catch turns into null.
      switch(answer) {
        case SUCCESSFUL:
          quotaAccountInformation = new AccountQuota();

          // The lines after the header must come in whole device records. For example, 9 lines
          // leave 6 device lines, which is two devices, while 8 lines leave (8 - 3) % 3 = 2 and
          // are rejected. Checking this before the loop keeps lines[i + 1] and lines[i + 2] in
          // range.
          if(lines.length < headerLineCount) {
            throw new TransactionException("Answer does not contain at least success code, used and available quota", null);
          } else if((lines.length - headerLineCount) % deviceFieldCount != 0) {
            throw new TransactionException("Answer does not contain name, used quota and last backup for each device", null);
          }

          String usedQuota = lines[1];
          String accountQuota = lines[2];

          try {
            quotaAccountInformation.setUsedQuota(Long.parseLong(usedQuota));
          } catch(NumberFormatException ex) {
            throw new TransactionException("Used quota " + usedQuota + " could not be parsed", ex);
          }

          try {
            // The used quota is stored exactly as received, while the account quota first goes
            // through SizeUtils.convertQuota.
            quotaAccountInformation.setAccountQuota(SizeUtils.convertQuota(Long.parseLong(accountQuota)));
          } catch(NumberFormatException ex) {
            throw new TransactionException("Account quota " + accountQuota + " could not be parsed", ex);
          }

          // Steps through the device lines three at a time, with i pointing at each record's name
          // line.
          for(int i = headerLineCount; i < lines.length; i += deviceFieldCount) {
            DeviceInformation deviceInformation = new DeviceInformation();
            String deviceBackupSize = lines[i + 1];
            String deviceLastBackupTimestamp = lines[i + 2];

            deviceInformation.setDeviceName(lines[i]);

            try {
              deviceInformation.setBackupSize(Long.parseLong(deviceBackupSize));
            } catch(NumberFormatException ex) {
              throw new TransactionException("Device backup size " + deviceBackupSize + " could not be parsed", ex);
            }

            // The text is parsed as if it were UTC, then the raw offset of UTC-5 (-18,000,000 ms)
            // is subtracted, which adds five hours: a reading of 10:00 becomes 15:00 UTC in epoch
            // milliseconds. A fixed offset has no daylight saving, so the shift is always five
            // hours.
            try {
              // The server reports timestamps in UTC-5
              deviceInformation.setLastBackupTimestamp(LocalDateTime.parse(deviceLastBackupTimestamp, GetQuotaTransaction.TIMESTAMP_FORMAT).toInstant(ZoneOffset.UTC).toEpochMilli() - TimeZone.getTimeZone(ZoneId.of("UTC-5").normalized()).getRawOffset());
            } catch(DateTimeParseException ex) {
              throw new TransactionException("Device last backup timestamp " + deviceLastBackupTimestamp + " could not be parsed", ex);
            }

            quotaAccountInformation.getDevices().add(deviceInformation);
          }
        break;
        default:
          throw new TransactionException("Answer Code: " + answerCode + " Message: " + answer.getMessage(), null);
      }
    } catch (TransactionException ex) {
      LOGGER.error("Failed retriving quota information", ex);
      return null;
    }

    return quotaAccountInformation;
  }

  /**
   * Returns true only when the answer is exactly "1". Any other answer, and any
   * TransactionException, is logged and gives false.
   */
  @Override
  public boolean setAccountQuota(final String accountKey, final String accountUsername, final String currentMachineIdentifier, final String machineName, final long machineQuota) {
    SetQuotaTransaction setQuota = new SetQuotaTransaction(accountKey, accountUsername, currentMachineIdentifier, machineName, machineQuota);
    try {
      String answer = setQuota.sendForString();
      if("1".equals(answer)) {
        return true;
      } else {
        LOGGER.error("Failed to set quota " + machineQuota + "for " + machineName + " unexpected answer: " + answer);
        return false;
      }
    } catch(TransactionException ex) {
      LOGGER.error("Failed to set quota " + machineQuota + "for " + machineName, ex);
      return false;
    }
  }

  /**
   * Uses the same answer rule as setAccountQuota: exactly "1" is success, and any other answer or
   * a transaction failure gives false.
   */
  @Override
  public boolean setLastBackupTime(final String accountKey, final String accountUsername, final String currentMachineIdentifier, final String machineName) {
    SetLastBackupTimeTransaction setLastBackupTime = new SetLastBackupTimeTransaction(accountKey, accountUsername, currentMachineIdentifier, machineName);
    try {
      String answer = setLastBackupTime.sendForString();
      if("1".equals(answer)) {
        return true;
      } else {
        LOGGER.error("Failed to set last backup timestamp for " + machineName + " unexpected answer: " + answer);
        return false;
      }
    } catch(TransactionException ex) {
      LOGGER.error("Failed to set quota last backup timestamp for " + machineName, ex);
      return false;
    }
  }

  /**
   * Downloads into a new temporary file in the configured temporary directory and returns it,
   * leaving the caller responsible for that file. If the download fails, the partly written file
   * is deleted and null is returned; null is also returned when the file cannot be created.
   */
  @Override
  public File downloadSettingsFile(final String accountKey, final String accountUsername, final String machineName, final String fileName) {
    DownloadSettingsTransaction downloadFileTransaction = new DownloadSettingsTransaction(accountKey, accountUsername, machineName, fileName);
    File temporaryFile;
    try {
      temporaryFile = File.createTempFile(fileName + "...", ".settings", AppConfig.instance.paths.temporaryDirectory);
    } catch (IOException ex) {
      LOGGER.error("Could not create temporary file.", ex);
      return null;
    }

    try {
      downloadFileTransaction.downloadTo(temporaryFile);
      return temporaryFile;
    } catch (TransactionException ex) {
      FileUtils.deleteTemporaryFile(temporaryFile);
      LOGGER.warn("Could not download settings file " + fileName + ", from machine " + machineName, ex);
      return null;
    }
  }

  /**
   * Uploads from a file with progress reporting. uploadSettingsContents sends a string through the
   * other UploadSettingsTransaction constructor and uses the same "1"-means-success rule.
   */
  @Override
  public boolean uploadSettingsFile(final String accountKey, final String accountUsername, final String currentMachineIdentifier, final String targetMachineName,
    final String fileName, final File file, final ProgressMonitor monitor) {
    UploadSettingsTransaction uploadSettingsFile = new UploadSettingsTransaction(accountKey, accountUsername, currentMachineIdentifier, targetMachineName, fileName, file, monitor);
    try {
      String answer = uploadSettingsFile.sendForString();
      if("1".equals(answer)) {
        return true;
      } else {
        LOGGER.warn("Could not upload settings file " + fileName + ". Unexpected answer: " + answer);
        return false;
      }
    } catch (TransactionException ex) {
      LOGGER.warn("Could not upload settings file contents: " + fileName, ex);
      return false;
    }
  }

  /**
   * Reads the remote settings file straight into a string without a temporary file; null means the
   * download failed.
   */
  @Override
  public String downloadSettingsContents(final String accountKey, final String accountUsername, final String machineName, final String fileName) {
    DownloadSettingsTransaction downloadFileTransaction = new DownloadSettingsTransaction(accountKey, accountUsername, machineName, fileName);
    try {
      return downloadFileTransaction.readContents();
    } catch (TransactionException ex) {
      LOGGER.warn("Could not download settings file " + fileName + ", from machine " + machineName, ex);
      return null;
    }
  }

  @Override
  public boolean uploadSettingsContents(final String accountKey, final String accountUsername, final String currentMachineIdentifier, final String targetMachineName,
    final String fileName, final String fileContents) {
    UploadSettingsTransaction uploadSettingsFile = new UploadSettingsTransaction(accountKey, accountUsername, currentMachineIdentifier, targetMachineName, fileName, fileContents);
    try {
      String answer = uploadSettingsFile.sendForString();
      if("1".equals(answer)) {
        return true;
      } else {
        LOGGER.warn("Could not upload settings file " + fileName + ". Unexpected answer: " + answer);
        return false;
      }
    } catch (TransactionException ex) {
      LOGGER.warn("Could not upload settings file contents: " + fileName, ex);
      return false;
    }
  }

  /**
   * Unlike the upload methods, this one does not catch TransactionException, so it reaches the
   * caller. Only a received answer other than "1" turns into false.
   */
  @Override
  public boolean deleteWorkstation(final String accountKey, final String accountUsername, final String currentMachineIdentifier, final String workstation) throws TransactionException {
    DeleteWorkstationTransaction deleteWorkstation = new DeleteWorkstationTransaction(accountKey, accountUsername, currentMachineIdentifier, workstation);
    String answer = deleteWorkstation.sendForString();
    if("1".equals(answer)) {
      return true;
    }

    LOGGER.warn("Could not delete workstation " + workstation + ". Unexpected answer: " + answer);
    return false;
  }

  /**
   * Only the answer "1" marks the account valid. Other answers are logged as the code and give
   * false, while transport failures propagate as TransactionException.
   */
  @Override
  public boolean checkAccountValid(final String accountKey, final String accountUsername, final String currentMachineIdentifier, final String version) throws TransactionException {
    AccountLoginCheckTransaction checkAccount = new AccountLoginCheckTransaction(accountKey, accountUsername, currentMachineIdentifier, version);
    String answer = checkAccount.sendForString();
    if("1".equals(answer)) {
      return true;
    }

    LOGGER.warn("Account invalid. Code: " + answer);
    return false;
  }

  /**
   * Treats only the answer "3" as suspended. Every other answer, including unexpected ones, counts
   * as not suspended and returns true.
   */
  @Override
  public boolean checkAccountNotSuspended(final String accountKey) throws TransactionException {
    CheckAccountStatusTransaction checkAccount = new CheckAccountStatusTransaction(accountKey);
    String answer = checkAccount.sendForString();
    if("3".equals(answer)) {
      LOGGER.warn("Account suspended. Code: " + answer);
      return false;
    }
    return true;
  }

  /**
   * The server's answer is discarded, so only a TransactionException tells the caller that the
   * report failed.
   */
  @Override
  public void reportStatus(final String accountUsername, final String accountKey, final String machineIdentifier, final String machineName, final String oldVersion, final String newVersion, final String errorMessage, final String errorDetails) throws TransactionException {
    ReportUpdateStatusTransaction reportStatus = new ReportUpdateStatusTransaction(accountKey, accountUsername, machineIdentifier, machineName, oldVersion, newVersion, errorMessage, errorDetails);
    reportStatus.sendForString();
  }

  /**
   * Registers a deserializer for RemoteBackupSettings, fetches the JSON string and parses it. Any
   * exception is caught, such as a failed transaction, invalid JSON, or a missing delayInterval or
   * excludedExtensions field, and the trial license settings are returned instead.
   */
  @Override
  public RemoteBackupSettings getRemoteBackupSettings() {
    try {
      Gson gson = new GsonBuilder().
        registerTypeAdapter(RemoteBackupSettings.class, (JsonDeserializer<RemoteBackupSettings>) (json, typeOfT, context) -> {
        JsonObject remoteBackupSettingsJson = json.getAsJsonObject();
        // delayInterval is read as a long, and each element of the excludedExtensions array is
        // then added as a string to the settings' extension list.
        RemoteBackupSettings parsedSettings = new RemoteBackupSettings(Collections.emptyList(), remoteBackupSettingsJson.get("delayInterval").getAsLong(), true);

        remoteBackupSettingsJson.get("excludedExtensions").getAsJsonArray().forEach((final JsonElement excludedExtensionJSon) -> {
          parsedSettings.getExcludedExtensions().add(excludedExtensionJSon.getAsString());
        });

        return parsedSettings;
      }).create();

      NoParametersStringTransaction getRemoteBackupSettings = new NoParametersStringTransaction();
      RemoteBackupSettings remoteBackupSettings = gson.fromJson(getRemoteBackupSettings.getString(), RemoteBackupSettings.class);
      LOGGER.trace("Retrieved remote backup settings: {}", remoteBackupSettings);
      return remoteBackupSettings;
    } catch (Exception ex) {
      LOGGER.warn("Failed to retrieve remote backup settings. Using Default: " + BackendProtocol.LicenseConstants.TRIAL_LICENSE, ex);
      return BackendProtocol.LicenseConstants.TRIAL_LICENSE;
    }
  }

  /**
   * The deserializer is registered for Long and expects a JSON object, reading its
   * failedUpdateDelayInterval field so that the whole answer maps to one number. On any exception
   * the method returns BackendProtocol.LicenseConstants.TRIAL_QUOTA.
   */
  @Override
  public long getRetryIntervalOnFailedUpdate() {
    try {
      Gson gson = new GsonBuilder().
        registerTypeAdapter(Long.class, (JsonDeserializer<Long>) (json, typeOfT, context) -> {
        JsonObject delayIntervalOnFailedUpdateJSon = json.getAsJsonObject();
        return delayIntervalOnFailedUpdateJSon.get("failedUpdateDelayInterval").getAsLong();
      }).create();

      NoParametersTransaction getDelayIntervalOnFailedUpdate = new NoParametersTransaction();
      // Assigning to a primitive long unboxes the result, so a null from fromJson fails here; the
      // catch below handles that case too.
      long retryIntervalOnFailedUpdate = gson.fromJson(getDelayIntervalOnFailedUpdate.getString(), Long.class);
      LOGGER.trace("Retrieved retry interval on failed updates: {}", retryIntervalOnFailedUpdate);
      return retryIntervalOnFailedUpdate;
    } catch (Exception ex) {
      LOGGER.warn("Failed to retrieve retry interval on failed updates. Using Default: " + BackendProtocol.LicenseConstants.TRIAL_QUOTA, ex);
      return BackendProtocol.LicenseConstants.TRIAL_QUOTA;
    }
  }

  /**
   * A TransactionException is only logged here. The answer then stays null and reaches the false
   * return, so exceptions and unexpected answers end the same way.
   */
  @Override
  public boolean setBackupAlerts(final String accountKey, final String accountUsername, final boolean shouldBeSent) {
    SetBackupAlertsSettingTransaction setSetting = new SetBackupAlertsSettingTransaction(accountKey, accountUsername, shouldBeSent);
    String answer = null;

    try {
      answer = setSetting.sendForString();
    } catch(TransactionException ex) {
      LOGGER.warn("Error while setting Backup Alerts setting.", ex);
    }

    if("1".equals(answer)) {
      return true;
    }

    LOGGER.warn("Backup Alerts new value could not be confirmed: " + answer);
    return false;
  }

   /**
    * Maps "1" to true and "0" to false. Any other answer is logged and raised as a
    * TransactionException, so callers never get a default value.
    */
   @Override
  public boolean getBackupAlerts(final String accountKey, final String accountUsername) throws TransactionException {
    GetBackupAlertsSettingTransaction getSetting = new GetBackupAlertsSettingTransaction(accountKey, accountUsername);
    String answer = getSetting.sendForString();
    if("1".equals(answer)) {
      return true;
    } else if("0".equals(answer)) {
      return false;
    } else {
      LOGGER.warn("Could not retrieve Backup Alerts value: " + answer);
      throw new TransactionException("Authentication Failed", null);
    }
  }
}
