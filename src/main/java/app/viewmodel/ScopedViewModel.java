package app.viewmodel;

import app.collection.IntKeyedArray;
import app.util.ExpansionUtils;

import androidx.lifecycle.h_2;

public final class ScopedViewModel extends h_2 {

    public final IntKeyedArray pending = new IntKeyedArray();

    @Override
    public final void a() {
        IntKeyedArray requests = this.pending;
        int activeCount = requests.size();
        if (activeCount > 0) {
            Object request = requests.valueAt(0);
            ExpansionUtils.checkNotNull(request);
            throw new NullPointerException();
        }
        // Clears every used slot so stored values are released, then resets count and the dirty
        // flag.
        int base = requests.count;
        Object[] buffer = requests.values;
        for (int i = 0; i < base; ++i) {
            buffer[i] = null;
        }
        requests.count = 0;
        requests.dirty = false;
    }
}
