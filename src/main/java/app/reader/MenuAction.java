/*
 * Menu actions, each tied to the Screen it belongs to.
 */
package app.reader;

public enum MenuAction {
	
	LAST_READ (Screen.HOME, true),
	TABS (Screen.HOME, false),

	OPEN_PART (Screen.PARTS, false),
	OPEN_PART_DETAILS (Screen.PARTS, false),
	
	READ_RATING(Screen.DETAIL, false),
	READ_COUNT(Screen.DETAIL, false),
	TAG_MGR (Screen.DETAIL, true),

	SCROLL_PAGE (Screen.PAGE, false),
	ACTIONS(Screen.PAGE, true);
	
	/**
	 * The screen this action is grouped under: HOME, PARTS, DETAIL or PAGE.
	 */
	public final Screen screen;

	private MenuAction (Screen screen, boolean clickable) {
		this.screen = screen;
	}
}
