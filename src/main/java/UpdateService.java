/*
 * fetchUpdateDetails returns an UpdateDetails for the given platform and client facts. The other
 * two calls take that object to fetch release notes or to download the update with a progress
 * monitor.
 */
import java.io.File;

import com.securitycoverage.model.UpdateDetails;

/**
 * Looks for, describes and downloads updates of the client.
 */
public interface UpdateService {

    UpdateDetails fetchUpdateDetails(String productCode, boolean isWin, String osName, boolean isX32, String clientVersion,
            String currentMachineIdentifier, String accountKey);

    String fetchReleaseNotes(UpdateDetails updateDetails);

    File downloadUpdate(UpdateDetails updateDetails, ProgressMonitor monitor);
}
