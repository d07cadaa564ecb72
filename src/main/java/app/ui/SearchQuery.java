/*
 * Holds the parts of a query as plain fields, filled by callers before the query runs.
 */
package app.ui;

/**
 * A query by example: the non-null columns of entity make the WHERE clause; selection,
 * groupBy, orderBy, limit and offset are added to it.
 */
public final class SearchQuery {
    public Object entity;
    public String selection;
    public Object limit;
    public Object offset;
    public String groupBy;
    public String orderBy;
}
