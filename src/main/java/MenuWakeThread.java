/**
 * Marks a wake as pending. If the game sits in menu state 2 unstarted, it resumes and flags the
 * menu to open once awake.
 */
final class MenuWakeThread extends Thread {
	MenuWakeThread(GameCanvas whichCanvas) {}

	public final void run() {
		Game.canvas.start_menu_when_awake = false;
		Game.wakePending = true;
		if (Game.menuState == 2 && !Game.screen.started) {
			Game.screen.resume(false, false);
			Game.canvas.start_menu_when_awake = true;
		}

		Game.refreshState();
	}
}
