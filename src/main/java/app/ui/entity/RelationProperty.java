/*
 * A relation column that remembers which column of this entity links to which column of the target
 * entity.
 */
package app.ui.entity;

/**
 * A one-to-many relation: the rows of targetClass whose targetColumn holds this entity's
 * sourceColumn value.
 */
public final class RelationProperty extends Column {
    public final Column sourceColumn;
    public final Column targetColumn;
    public final Class targetClass;

    public RelationProperty(Column source, Column target) {
        // The super call gets the target entity's class, the same class kept in targetClass.
        super(target.table.getClass(), false);
        sourceColumn = source;
        targetColumn = target;
        targetClass = target.table.getClass();
        // Target sort order 2 gives 1002, which orders relations after ordinary sort orders.
        sortOrder = 1000 + target.sortOrder;
    }
}
