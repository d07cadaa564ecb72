/*
 * Component factory that builds a LinkEditorView, passing it the column, and sends every other
 * class to the parent's factory.
 */
package app.reader;

import android.content.Context;

import app.ui.entity.Column;
import app.ui.entity.EditorWidget;

/**
 * Component factory that also creates link editors.
 */
public final class DefaultFactory extends LicenseResultPolicy {

    public DefaultFactory() {
        // The int constructor of the parent has an empty body.
        super(0);
    }

    @Override
    public final EditorWidget createComponent(Class componentClass, Context context, Column column) {
        if(componentClass.equals(LinkEditorView.class)) {
            return new LinkEditorView(context, column);
        }
        return super.createComponent(componentClass, context, column);
    }

}
