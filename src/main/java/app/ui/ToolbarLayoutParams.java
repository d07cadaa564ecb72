package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.R;

public class ToolbarLayoutParams extends ViewGroup.MarginLayoutParams {
    public float weight;
    /** Toolbar.LayoutParams.mViewType (package-private there): 2 marks views kept while an item is expanded. */
    public int viewType;
    public int gravity;

    public ToolbarLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        // -1 is the value used when no gravity is given.
        gravity = -1;
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutCompat_Layout);
        // Indices are positions in R.styleable.LinearLayoutCompat_Layout; reordering that array means changing
        // them here.
        weight = a.getFloat(3, 0.0f);
        gravity = a.getInt(0, -1);
        a.recycle();
    }

    public ToolbarLayoutParams(int width, int height) {
        super(width, height);
        gravity = -1;
        weight = 0.0f;
    }

    public ToolbarLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
        // weight keeps its field default of 0.
        gravity = -1;
    }

    public ToolbarLayoutParams() {
        // Zero width, height MATCH_PARENT (-1) and weight 1.
        super(0, -1);
        gravity = -1;
        weight = 1.0f;
    }
}
