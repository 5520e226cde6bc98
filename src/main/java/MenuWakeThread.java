/**
 * Marks a wake as pending. If a level is playing (state 2), it stops it and flags the pause menu
 * to open once awake; then the options are saved.
 */
final class MenuWakeThread extends Thread {
	MenuWakeThread(GameCanvas whichCanvas) {}

	public final void run() {
		Game.midlet.start_menu_when_awake = false;
		Game.paused = true;
		if (Game.gameState == 2 && !Game.screen.stopRequested) {
			Game.screen.exitLevel(false, false);
			Game.midlet.start_menu_when_awake = true;
		}

		Game.saveState();
	}
}
