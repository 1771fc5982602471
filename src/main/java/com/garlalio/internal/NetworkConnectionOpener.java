/*
 * Opens HTTP connections for a scheduled job, sending them over the network the system assigned to
 * the job when there is one. The variant chosen at construction picks a switch branch, but both
 * branches open the connection the same way.
 */
package com.garlalio.internal;

import android.app.job.JobParameters;
import android.net.Network;

import com.garlalio.youtube.DiagnosticUploadJob;
import com.garlalio.youtube.LauncherIntegrityUploadJob;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkConnectionOpener implements ConnectionFactory {
    /**
     * Selects the branch in openConnection2; 0 takes the first case and every other value takes
     * the default.
     */
    public final int variant;
    public final JobParameters params;

    public NetworkConnectionOpener(JobParameters jobParameters, int type) {
        this.variant = type;
        this.params = jobParameters;
    }

    @Override // com.garlalio.internal.ConnectionFactory
    public final HttpURLConnection openConnection2(URL url) throws IOException {
        Network network;
        switch (this.variant) {
            case 0:
                // getNetwork returns null when the job was not scheduled with a network
                // requirement, so the code falls back to the process default network.
                network = this.params.getNetwork();
                return (HttpURLConnection) (network == null ? url.openConnection() : network.openConnection(url));
            default:
                int i2 = LauncherIntegrityUploadJob.defaultCode;
                network = this.params.getNetwork();
                return (HttpURLConnection) (network == null ? url.openConnection() : network.openConnection(url));
        }
    }
}
