package progress;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the downloader library's progress record (Google's downloader library is not
 * served here): bytes in total and done, milliseconds left, average speed in bytes per ms.
 */
public final class Progress implements Parcelable {
	public final long overallTotal;
	public final long overallProgress;
	public final long timeRemaining;
	public final float averageSpeed;

	public Progress(long overallTotal, long overallProgress, long timeRemaining, float averageSpeed) {
		this.overallTotal = overallTotal;
		this.overallProgress = overallProgress;
		this.timeRemaining = timeRemaining;
		this.averageSpeed = averageSpeed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(overallTotal);
		out.writeLong(overallProgress);
		out.writeLong(timeRemaining);
		out.writeFloat(averageSpeed);
	}

	public static final Parcelable.Creator<Progress> CREATOR = new Parcelable.Creator<Progress>() {
		@Override
		public Progress createFromParcel(Parcel in) {
			return new Progress(in.readLong(), in.readLong(), in.readLong(), in.readFloat());
		}

		@Override
		public Progress[] newArray(int size) {
			return new Progress[size];
		}
	};
}
