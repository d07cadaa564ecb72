/*
 * Adapts an existing column iterator to this type, passing hasNext and next straight through, so
 * it keeps that iterator's order and its end.
 */
package property;

import app.ui.entity.Column;

import java.util.Iterator;

/** Iterates the columns of an entity. */
public final class PropertyIterator implements Iterator<Column> {
    private final Iterator<Column> columns;

    public PropertyIterator(Iterator<Column> columns) {
        this.columns = columns;
    }

    @Override
    public boolean hasNext() {
        return columns.hasNext();
    }

    @Override
    public Column next() {
        return columns.next();
    }
}
