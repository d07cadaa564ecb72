package app.license;

import app.download.DownloadInfo;
import app.download.LicenseActivityHost;
import app.ui.DispatchTask;
import progress.DownloadStatus;

/**
 * Stand-in for the downloader library's licence callback (Google's downloader library is not
 * served here): owner is the DispatchTask (kind 4) whose target is the download service, value
 * the policy. Every outcome clears the service's checking flag.
 */
public final class LicenseCheckerCallback {
	public final Object owner;
	public final Object value;

	public LicenseCheckerCallback(Object owner, Object value) {
		this.owner = owner;
		this.value = value;
	}

	private LicenseActivityHost host() {
		return (LicenseActivityHost) ((DispatchTask) owner).target;
	}

	/** Licensed: downloads the expansion files the licensed answer names that are not in place yet. */
	public void allow() {
		LicenseActivityHost host = host();
		try {
			boolean started = false;
			for (String[] expansion : ((LicenseValidator) value).expansions) {
				long size = Long.parseLong(expansion[2]);
				if (!DownloadStatus.isFileValid(host, expansion[1], size, true)) {
					host.download(new DownloadInfo((int) size, expansion[0], expansion[1]));
					started = true;
				}
			}
			if (!started) {
				host.stateListener.onStatusChanged(5);
			}
		} finally {
			LicenseActivityHost.setChecking(false);
		}
	}

	/** Refused (16 when the check could not be made, 15 when the answer was "not licensed"). */
	public void dontAllow(int reason) {
		try {
			host().stateListener.onStatusChanged(reason == LicenseValidator.RETRY ? 16 : 15);
		} finally {
			LicenseActivityHost.setChecking(false);
		}
	}
}
