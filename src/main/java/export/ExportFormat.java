/*
 * Each format fixes the separator character written between exported fields.
 */
package export;

/** The CSV flavours offered for export: separated by semicolon, comma or tab. */
public enum ExportFormat {
    CSV_DOTCOMA(';'),
    CSV_COMMA(','),
    CSV_TAB('\t');

    public final char separator;

    ExportFormat(char separator) {
        this.separator = separator;
    }
}
