package app.viewmodel;

import androidx.collection.SparseArrayCompat;
import app.util.ExpansionUtils;

import androidx.lifecycle.ViewModel;

public final class ScopedViewModel extends ViewModel {

    public final SparseArrayCompat pending = new SparseArrayCompat();

    @Override
    public final void onCleared() {
        SparseArrayCompat requests = this.pending;
        int activeCount = requests.size();
        for (int index = 0; index < activeCount; index++) {
            Object request = requests.valueAt(index);
            ExpansionUtils.checkNotNull(request);
        }
        // Clears every used slot so stored values are released, then resets count and the dirty
        // flag (SparseArrayCompat keeps them private; clear() does exactly this).
        requests.clear();
    }
}
