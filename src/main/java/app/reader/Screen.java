/*
 * Screens of the app that a MenuAction can belong to.
 */
package app.reader;

public enum Screen {
	
	HOME,
	PARTS,
	DETAIL,
	PAGE;
	
}
