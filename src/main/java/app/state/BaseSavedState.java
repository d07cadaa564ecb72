/*
 * Base for saved view state that wraps a parent Parcelable. In memory AbsSavedState.EMPTY_STATE is
 * turned into null, and a null read back from a Parcel is turned into EMPTY_STATE.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public abstract class BaseSavedState implements Parcelable {
    public static final AbsSavedState EMPTY_STATE = AbsSavedState.EMPTY_STATE;
    public static final Parcelable.Creator<BaseSavedState> CREATOR = (Parcelable.Creator) AbsSavedState.CREATOR;
    public final Parcelable superState;

    /**
     * The no-argument form leaves superState null.
     */
    public BaseSavedState() {
        this.superState = null;
    }

    public BaseSavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        } else {
            // EMPTY_STATE stands for no parent state, so it is stored as null, and writeToParcel
            // then writes null.
            this.superState = superState != EMPTY_STATE ? superState : null;
        }
    }

    public BaseSavedState(Parcel in, ClassLoader loader) {
        Parcelable superState = in.readParcelable(loader);
        // The reverse of the wrapping constructor: a null parent read from the parcel becomes
        // EMPTY_STATE, so superState is never null here.
        this.superState = superState != null ? superState : EMPTY_STATE;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.superState, flags);
    }
}
