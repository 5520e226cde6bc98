/**
 * Opens menu state 3 if a wake flagged it, clears the flag, then unpauses.
 */
final class MenuResumeThread extends Thread {
	MenuResumeThread(GameCanvas whichCanvas) {}

	public final void run() {
		if (Game.midlet.start_menu_when_awake) {
			Game.midlet.start_menu_when_awake = false;
			Game.gameState = 3;
			Game.canvas.enterState(true, false, false);
		}

		Game.paused = false;
	}
}
