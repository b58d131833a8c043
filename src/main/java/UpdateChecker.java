/*
 * Implements UpdateService over backend transactions. fetchUpdateDetails sends a check-updates
 * request and parses the JSON into UpdateDetails. The other two methods take that result and try
 * its release-notes or download URLs in list order until one succeeds. Transaction failures in all
 * three are logged, and null is returned instead of an exception.
 */
import com.securitycoverage.model.UpdateDetails;

import java.io.File;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateChecker implements UpdateService {
    private static final Logger LOGGER = LogManager.getLogger(UpdateChecker.class);
    /**
     * Status "1" means an update exists and "0" means none. Any other status marks the answer as
     * an error.
     */
    private static final String STATUS_OK = "1";
    private static final String STATUS_NO_UPDATE = "0";

    @Override
    public UpdateDetails fetchUpdateDetails(String productCode, boolean isWin, String osName, boolean isX32, String clientVersion, String currentMachineIdentifier, String accountKey) {
        CheckUpdatesTransaction getUpdateDetails = new CheckUpdatesTransaction(productCode, isWin, osName, isX32, clientVersion, currentMachineIdentifier, accountKey);
        try {
            String result = getUpdateDetails.sendForString();
            return parseUpdateDetails(result);
        } catch (TransactionException ex) {
            LOGGER.trace("Error while querying for update details. ", ex);
            return null;
        }
    }

    @Override
    public String fetchReleaseNotes(UpdateDetails updateDetails) {
        String releaseNotes;
        // The URLs are tried in the order the server listed them. An empty or null body moves on
        // to the next URL, and null is returned when none yields text.
        for (String potentialUrl : updateDetails.getReleaseNotesUrl()) {
            ReleaseNotesTransaction getReleaseNotes = new ReleaseNotesTransaction(potentialUrl);
            try {
                releaseNotes = getReleaseNotes.getString();
                if ((releaseNotes != null) && !releaseNotes.isEmpty()) {
                    return releaseNotes;
                }
            } catch (TransactionException ex) {
                LOGGER.warn("Could not retrieve release notes from " + potentialUrl, ex);
                continue;
            }
            // Get releaseNotes from next url
        }
        return null;
    }

    @Override
    public File downloadUpdate(UpdateDetails updateDetails, ProgressMonitor monitor) {
        File updater;
        for (String potentialUrl : updateDetails.getUpdateUrl()) {
            UpdaterDownloadTransaction getUpdater = new UpdaterDownloadTransaction(potentialUrl, monitor);
            try {
                updater = getUpdater.downloadToTempFile();
                // The size string is parsed on each attempt; a non-numeric size throws
                // NumberFormatException, which is not caught here. For example, with an expected
                // size of 1048576 and a 1048575-byte file, the file is deleted and the next URL is
                // tried.
                if (updater.length() != Long.parseLong(updateDetails.getUpdateSize())) {
                    LOGGER.warn("Expected size: {}; Downloaded size: {}", updateDetails.getUpdateSize(), updater.length());
                    // If deletion fails now, the file is scheduled for removal when the JVM exits,
                    // so a rejected download is not returned.
                    if (!updater.delete()) {
                        updater.deleteOnExit();
                    }

                } else {
                    return updater;
                }
            } catch (TransactionException ex) {
                LOGGER.warn("Could not retrieve release notes from " + potentialUrl, ex);
                // Try getting the update from another url
            }
        }

        // Reached when every URL failed or produced a file of the wrong size.
        return null;
    }

    /**
     * Parses rawUpdateDetails json string into an object.
     * @param rawUpdateDetails repo checkUpdates request answer
     * @return parsed update details; when no update is available only the check interval is filled in.
     */
    private UpdateDetails parseUpdateDetails(String rawUpdateDetails) throws TransactionException {
        // Null or empty text is rejected before any JSON parsing.
        if ((rawUpdateDetails == null) || rawUpdateDetails.isEmpty()) {
            throw new TransactionException("Communication error: invalid(empty) result on check for updates.", null);
        }

        // Every failure inside, including JSONException for a missing key or wrong type, is
        // rethrown as TransactionException with the raw answer in its message.
        try {
            UpdateDetails updateDetails = new UpdateDetails();
            JSONObject answerJSon = new JSONObject(rawUpdateDetails);
            // toString() lets both a numeric 1 and a string "1" compare equal to the status
            // constants.
            String answerCode = answerJSon.get("status").toString();
            // Validate answer
            updateDetails.setValid(STATUS_OK.equals(answerCode) || STATUS_NO_UPDATE.equals(answerCode));
            // For example, status 2 is not valid, so error.code and error.message are read and the
            // object is returned without any update fields.
            if (!updateDetails.isValid()) {
                JSONObject errorObject = answerJSon.getJSONObject("error");
                updateDetails.setErrorCode( errorObject.get("code").toString());
                updateDetails.setErrorMessage( errorObject.getString("message"));
                return updateDetails;
            }

            updateDetails.setUpdateAvailable(STATUS_OK.equals(answerCode));
            // Status "0" fills in only the check interval; the URL lists, CRC, size and version
            // stay unset.
            if(!updateDetails.isUpdateAvailable()){
                updateDetails.setDelayCheck(answerJSon.getString("check_interval"));
                return updateDetails;
            }
            // Read release notes
            JSONArray releaseNotesJSon = answerJSon.getJSONArray("description_url");
            updateDetails.setReleaseNotesUrl(new ArrayList<>());
            for (int index = 0; index < releaseNotesJSon.length(); index++) {
                updateDetails.getReleaseNotesUrl().add(releaseNotesJSon.getString(index));
            }

            // Read urls
            JSONArray updateUrlJSon = answerJSon.getJSONArray("url");
            updateDetails.setUpdateUrl(new ArrayList<>());
            for (int index = 0; index < updateUrlJSon.length(); index++) {
                updateDetails.getUpdateUrl().add(updateUrlJSon.getString(index));
            }

            updateDetails.setUpdateCrc(answerJSon.getString("crc"));
            // The size is stored as text through toString(), so a JSON number or string both work;
            // downloadUpdate later parses it as a long.
            updateDetails.setUpdateSize(answerJSon.get("size").toString());
            // The latest version is read from the nested "update" object, not from the top level.
            updateDetails.setUpdateVersion(answerJSon.getJSONObject("update").getString("latest_version"));

            return updateDetails;

        } catch (Exception ex) {
            throw new TransactionException("Unknown json format on: " + rawUpdateDetails, ex);
        }

    }

}
