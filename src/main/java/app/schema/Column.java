/*
 * Mutable declaration flags read by ExpansionIndex's statement builders; toString gives just the
 * name.
 */
package app.schema;

/** A column of a table descriptor (app.net.ExpansionIndex): its name and how it is declared. */
public final class Column {
    public final String name;
    public String sqlType;
    public boolean primaryKey;
    public boolean indexed;

    public Column(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
