/*
 * Declares the per-account storage calls, keyed by account key and user name; many also take the
 * calling machine's identifier and a target machine name. Only deleteWorkstation,
 * checkAccountValid, checkAccountNotSuspended, reportStatus and getBackupAlerts declare
 * TransactionException. The others report failure through their boolean, or through what they
 * return.
 */
import java.io.File;

import com.securitycoverage.model.AccountQuota;
import com.securitycoverage.model.RemoteBackupSettings;

/**
 * The account's storage calls: quota, settings files, workstations, status and alerts.
 */
public interface BackupService {

    /**
     * Example prints the returned used and total quota as bytes; SizeUtils.convertQuota turns a
     * quota counted in SizeUnit units into bytes.
     */
    AccountQuota getAccountQuota(String accountKey, String accountUsername);

    boolean setAccountQuota(String accountKey, String accountUsername, String currentMachineIdentifier, String machineName, long machineQuota);

    boolean setLastBackupTime(String accountKey, String accountUsername, String currentMachineIdentifier, String machineName);

    File downloadSettingsFile(String accountKey, String accountUsername, String machineName, String fileName);

    /**
     * The File variant reports progress to a monitor; uploadSettingsContents sends a string
     * instead.
     */
    boolean uploadSettingsFile(String accountKey, String accountUsername, String currentMachineIdentifier, String targetMachineName,
            String fileName, File file, ProgressMonitor monitor);

    String downloadSettingsContents(String accountKey, String accountUsername, String machineName, String fileName);

    boolean uploadSettingsContents(String accountKey, String accountUsername, String currentMachineIdentifier, String targetMachineName,
            String fileName, String fileContents);

    boolean deleteWorkstation(String accountKey, String accountUsername, String currentMachineIdentifier, String workstation) throws TransactionException;

    boolean checkAccountValid(String accountKey, String accountUsername, String currentMachineIdentifier, String version) throws TransactionException;

    boolean checkAccountNotSuspended(String accountKey) throws TransactionException;

    /**
     * Takes the user name before the account key, the reverse of the other calls, so arguments
     * must not be passed in the usual order.
     */
    void reportStatus(String accountUsername, String accountKey, String machineIdentifier, String machineName, String oldVersion, String newVersion,
            String errorMessage, String errorDetails) throws TransactionException;

    RemoteBackupSettings getRemoteBackupSettings();

    long getRetryIntervalOnFailedUpdate();

    boolean setBackupAlerts(String accountKey, String accountUsername, boolean shouldBeSent);

    /**
     * Unlike setBackupAlerts, which answers with a boolean, this reports failure as an exception.
     */
    boolean getBackupAlerts(String accountKey, String accountUsername) throws TransactionException;
}
