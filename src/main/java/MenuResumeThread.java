/**
 * Opens the menu in state 3 if the wake thread asked for it, then clears the pending flag.
 */
final class MenuResumeThread extends Thread {
	MenuResumeThread(GameCanvas whichCanvas) {}

	public final void run() {
		if (Game.canvas.start_menu_when_awake) {
			Game.canvas.start_menu_when_awake = false;
			Game.menuState = 3;
			Game.menu.enterState(true, false, false);
		}

		Game.wakePending = false;
	}
}
